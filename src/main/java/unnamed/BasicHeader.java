/*
 * Holds one header line as its raw character buffer. The constructor splits off the trimmed name
 * before the first colon and remembers where the value starts. The value and its parsed elements
 * are rebuilt from the text after that colon on every call.
 */
package unnamed;

import java.io.Serializable;

public class BasicHeader implements Header, Cloneable, Serializable {
    private static final long serialVersionUID = -2768352615787625448L;
    public final CharArrayBuffer buffer;
    public final String name;
    public final int valuePos;

    public BasicHeader(final CharArrayBuffer buffer) {
        super();
        Args.notNull(buffer, "Char array buffer");
        // Only the first colon splits the line, so "Host: a:80" gives the name "Host" and the
        // value "a:80".
        final int colon = buffer.indexOf(':');
        if (colon == -1) {
            throw new ParseException("Invalid header: " + buffer.toString());
        }
        final String s = buffer.substringTrimmed(0, colon);
        // A line with no colon is rejected, and so is one like ": x" whose name trims to nothing.
        if (s.isEmpty()) {
            throw new ParseException("Invalid header: " + buffer.toString());
        }
        this.buffer = buffer;
        this.name = s;
        this.valuePos = colon + 1;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public CharArrayBuffer getBuffer() {
        return this.buffer;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.buffer.substringTrimmed(this.valuePos, this.buffer.length());
    }


    @Override
    public NameValuePair[] getElements() {
        final ParserCursor cursor = new ParserCursor(0, this.buffer.length());
        // The cursor starts just after the colon, so the parser reads only the value part.
        cursor.updatePos(this.valuePos);
        return BasicHeaderValueParser.INSTANCE.parseElements(this.buffer, cursor);
    }

    @Override
    public String toString() {
        return this.buffer.toString();
    }

}

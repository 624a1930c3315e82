package unnamed;

import java.io.Serializable;

/**
 * HTTP status line. This class is immutable and thread safe.
 */
public class BasicStatusLine implements ItemInfo, Cloneable, Serializable {

    private static final long serialVersionUID = -2443303766890459269L;
    /** The HTTP-version tokens. */
    public final ProtocolVersion version;
    /** The status code. */
    public final int statusCode;
    /** The reason phrase. */
    public final String reasonPhrase;

    /**
     * Creates a new basic status line.
     *
     * @param version       the HTTP-version. Must not be {@code null}.
     * @param statusCode    the HTTP status code.
     * @param reasonPhrase  the reason phrase to the status code, or
     *                      {@code null}
     */
    public BasicStatusLine(final ProtocolVersion version,
                           final int statusCode,
                           final String reasonPhrase) {
        super();
        Args.notNull(version, "Version");
        this.version = version;
        Args.notNegative(statusCode, "Status code");
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    @Override
    public ProtocolVersion getConfig() {
        return this.version;
    }

    @Override
    public int getType() {
        return this.statusCode;
    }

    @Override
    public String getName() {
        return this.reasonPhrase;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return BasicLineFormatter.INSTANCE.formatStatusLine(null, this).toString();
    }

}

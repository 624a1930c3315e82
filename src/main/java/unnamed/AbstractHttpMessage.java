/*
 * Keeps an HTTP message's headers in one HeaderList and answers each BaseRequest header call by
 * delegating to it. The name-based add and set calls reject a null name, then wrap the name and
 * value in a BasicHeader. Removal walks the list's own iterator and drops every header whose name
 * matches, ignoring case.
 */
package unnamed;

public abstract class AbstractHttpMessage implements BaseRequest {

	public HeaderList headers;

	@Deprecated
	public AbstractHttpMessage(HttpParams params) {
		super();
		this.headers = new HeaderList();
	}
	
	public AbstractHttpMessage() {
		// Chains to the deprecated constructor with null, so both constructors end up creating a
		// fresh HeaderList.
		this(null);
	}
	
	@Override
	public boolean containsHeader(String name) {
		return this.headers.containsHeader(name);
	}

	@Override
	public HeaderHolder[] getHeaders(String name) {
		return this.headers.getHeaders(name);
	}

	@Override
	public HeaderHolder getFirstHeader(String name) {
		return this.headers.getHeader(name);
	}

	@Override
	public void addHeader(String name, String value) {
		Args.notNull(name, "Header name");
		this.headers.add(new BasicHeader(name, value));
	}

	@Override
	public void setHeader(String name, String value) {
		Args.notNull(name, "Header name");
		this.headers.setHeader(new BasicHeader(name, value));
	}
	
	@Override
	public void setHeaders(HeaderHolder[] hs) {
		this.headers.setHeaders(hs);
	}

	@Override
	public void addHeader(HeaderHolder header) {
		this.headers.add(header);
	}

	@Override
	public void removeHeaders(String name) {
		// A null name removes nothing, instead of failing inside equalsIgnoreCase.
		if (name == null) {
			return;
		}
		HeaderIterator i = this.headers.iterator();
		while (i.hasNext()) {
			HeaderHolder header = i.nextHeader();
			if (name.equalsIgnoreCase(header.getName())) {
				i.remove();
			}
		}
	}

	@Override
	public HeaderIterator headerIterator() {
		return this.headers.iterator();
	}

	@Override
	public HeaderIterator headerIterator(String name) {
		return this.headers.iterator(name);
	}

}

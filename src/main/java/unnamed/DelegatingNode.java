/*
 * Stores the given ResponseFactory and returns it as the delegate that ForwardingBase asks for.
 */
package unnamed;

public class DelegatingNode extends ForwardingBase {
    public ResponseFactory delegate;
 
    public DelegatingNode(final ResponseFactory delegate) {
        super();
 
        this.delegate = delegate;
    }
 
    @Override
    public ResponseFactory getDelegate() {
        return delegate;
    }
}

/*
 * Immutable holder of an error, a payload and metadata. None of them is checked, so any may be
 * null.
 */
package unnamed;

public final class ResultHolder {
    public final Throwable error;
    public final Object payload;
    public final Object metadata;

    public ResultHolder(EventBus bus, Throwable error, Object payload, Object metadata) {
        this.error = error;
        this.payload = payload;
        this.metadata = metadata;
    }

}

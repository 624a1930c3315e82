package unnamed;

/**
 * Names HTTP versions, keeping shared instances for 0.9, 1.0 and 1.1 so forVersion can hand them
 * back instead of building new objects.
 */
public final class HttpVersion extends ProtocolVersion {
    private static final long serialVersionUID = -5856653513894415344L;
    public static final HttpVersion HTTP_0_9 = new HttpVersion(0, 9);

    public static final HttpVersion HTTP_1_0 = new HttpVersion(1, 0);

    public static final HttpVersion HTTP_1_1 = new HttpVersion(1, 1);

    public HttpVersion(int major, int minor)
    {
        super("HTTP", major, minor);
    }

    // Reuses the shared instances for the common versions
    @Override
    public ProtocolVersion forVersion(int major, int minor)
    {
        // Trace: HTTP_1_1.forVersion(1, 1) returns itself, forVersion(1, 0) returns HTTP_1_0, and
        // forVersion(2, 0) builds a new instance.
        if ((major == this.major) && (minor == this.minor)) {
            return this;
        }
        if (major == 1)
        {
            if (minor == 0) {
                return HTTP_1_0;
            }
            if (minor == 1) {
                return HTTP_1_1;
            }
        }
        if ((major == 0) && (minor == 9)) {
            return HTTP_0_9;
        }
        return new HttpVersion(major, minor);
    }
}

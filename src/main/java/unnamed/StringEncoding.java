package unnamed;

public final class StringEncoding {

    /**
     * The argument goes through Args.f first, then is encoded with Charsets.b.
     */
    public static byte[] toBytes(final String string) {
        Args.f(string, "Input");
        return string.getBytes(Charsets.b);
    }
}

package unnamed;

public final class StringEncoding {

    /**
     * The argument goes through Args.notNull first, then is encoded as ASCII.
     */
    public static byte[] toBytes(final String string) {
        Args.notNull(string, "Input");
        return string.getBytes(Consts.ASCII);
    }
}

/*
 * Gets a message's size from a wrapped SizeCalculator and rejects the message with a
 * ProcessingException when that calculator returns -1.
 */
package unnamed;

/**
 * Wraps another {@link SizeCalculator} and rejects messages for which it returns -1.
 **/
public class IdentityTransfer implements SizeCalculator {
    public static final IdentityTransfer IDENTITY =
            new IdentityTransfer(new FixedSizeCalculator(0));

    public final SizeCalculator delegate;

    public IdentityTransfer(final SizeCalculator delegate) {
        this.delegate = delegate;
    }

    @Override
    public long computeSize(final BaseRequest message) throws ProcessingException {
        long calculateSize = delegate.computeSize(message);
        // Every other value, including 0 or other negative numbers, is returned unchanged.
        if (calculateSize == -1) {
            throw new ProcessingException("Identity transfer encoding cannot be used");
        }
        return calculateSize;
    }
}

/*
 * Formats the message pattern with its arguments and hands the text to TransferException through
 * BaseException.fromMessage.
 */
package unnamed;

public class FormattedException extends TransferException {
    private static final long serialVersionUID = -23506263930279460L;

    public FormattedException(String message, Object... arguments) {
        super(BaseException.fromMessage(String.format(message, arguments)));
    }
}

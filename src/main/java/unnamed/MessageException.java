/*
 * An exception that carries only a message, which it hands to BaseException.
 */
package unnamed;

public class MessageException extends BaseException {

    private static final long serialVersionUID = 3365359036840171201L;

    public MessageException(String message) {
        super(message);
    }
}

/*
 * Character coding exception with a caller-supplied message.
 */
package unnamed;

import java.nio.charset.CharacterCodingException;

/**
 * Character coding exception that carries its own message.
 */
public class MessageCodingException extends CharacterCodingException {

    private static final long serialVersionUID = 6077207720446368695L;

    public final String message;

    /**
     * The message is stored in a field, and getMessage is overridden to return it.
     */
    public MessageCodingException(final String message) {
        super();
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

}

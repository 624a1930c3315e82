/*
 * An IOException thrown for transfer failures; it carries only a message.
 */
package unnamed;

import java.io.IOException;

public class TransferException extends IOException {

    private static final long serialVersionUID = 2158560246948994524L;

    public TransferException(String message) {
        super(message);
    }
}

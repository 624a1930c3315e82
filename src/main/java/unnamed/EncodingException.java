package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Signals an encoding error
 */
public class EncodingException extends RuntimeException {

    /**
     * Creates a new {@code EncodingException}.
     *
     * @param ex the encoding error; must not be {@code null}
     * @throws IllegalArgumentException if ex is {@code null}
     */
    public EncodingException(UnsupportedEncodingException ex) {
        super(ex);
        if (ex == null) {
            throw new IllegalArgumentException();
        }
    }
}

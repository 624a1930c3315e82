/*
 * Computes a long size for a request, or throws ProcessingException.
 */
package unnamed;

public interface SizeCalculator {
    long computeSize(BaseRequest baseRequest) throws ProcessingException;
}

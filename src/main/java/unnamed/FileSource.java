/*
 * Request type that also exposes a Resource.
 */
package unnamed;

public interface FileSource extends BaseRequest {
    Resource getSource();
}

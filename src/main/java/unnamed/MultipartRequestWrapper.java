/*
 * Wraps a request together with its parsed multipart files and form fields. These are stored as
 * new LinkedMultiValueMap instances built from unmodifiable views of the given maps. getFile and
 * getParameter return the first value stored for a name. getParameter falls back to the wrapped
 * request when the multipart value is null or empty.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Map;

public class MultipartRequestWrapper extends RequestWrapper implements HttpRequest {


    public HttpServerRequest request;

    /**
     * Holds all the body parts organized by their names.
     */
    public MultiValueMap<String, MultipartFile> filesByName;

    /**
     * Holds all the parameters as strings organized by their names.
     */
    public MultiValueMap<String, String> paramsByName;

    public MultipartRequestWrapper(@NonNull final HttpServerRequest request,
                                   @NonNull final MultiValueMap<String, MultipartFile> filesByName,
                                   @NonNull final MultiValueMap<String, String> params,
                                   @NonNull final Map<String, String> queryParams) {
        super(request);
        this.request = request;
        this.filesByName = new LinkedMultiValueMap<>(Collections.unmodifiableMap(filesByName));
        this.paramsByName = new LinkedMultiValueMap<>(Collections.unmodifiableMap(params));
        Collections.unmodifiableMap(queryParams);

    }


    @Nullable
    @Override
    public MultipartFile getFile(String name) {
        // Returns the first file uploaded under the name, or whatever getFirst yields when the
        // name has no files.
        return filesByName.getFirst(name);
    }

    @Override
    @NonNull
    public MultiValueMap<String, MultipartFile> getFiles() {
        return filesByName;
    }

    @Override
    @Nullable
    public String getParameter(@NonNull String name) {
        String value = paramsByName.getFirst(name);
        // A blank multipart field does not hide other sources. For example, if the form sends
        // name="" and the wrapped request has name=bob, this returns "bob".
        return StringUtils.isEmpty(value) ? request.getParameter(name) : value;
    }
}

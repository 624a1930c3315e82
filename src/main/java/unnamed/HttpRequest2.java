/*
 * Gives access to an incoming HTTP request: path, method, optional body and content type,
 * parameters, uploaded files, headers, cookies and accepted media types. It also exposes
 * per-request attributes and the server's context.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface HttpRequest2 extends AttributeStore {

    @NonNull
    String getPath();

    @NonNull
    RequestMethod getMethod();

    @Nullable
    ContentSource2 getBody();

    @Nullable
    CacheEntry getContentType();


    /**
     * 请求相关的上下文环境  Http Server
     */
    AttributeStore getContext();


    /**
     * @param name 请求name对应的值
     */
    @Nullable
    String getParameter(@NonNull String name);

    /**
     * Annotated never null, so callers need no null check when the parameter is missing.
     */
    @NonNull
    List<String> getParameterValues(@NonNull String name);

    @Nullable
    FormFile getFile(@NonNull String name);


    @Nullable
    String getHeader(@NonNull String name);

    long getDateHeader(@NonNull String name);

    @Nullable
    String getCookie(@NonNull String name);

    @NonNull
    List<CacheEntry> getAcceptTypes();
}

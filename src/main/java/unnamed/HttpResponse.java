package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface HttpResponse {
    @Nullable
    String getHeader(@NonNull String name);

    void setHeader(@NonNull String name, @NonNull String value);

    void setDateHeader(@NonNull String name, long date);

    void setBody(DataSource body);

    void setCookie(@NonNull final Cookie cookie);

    void setStatus(int code);
}

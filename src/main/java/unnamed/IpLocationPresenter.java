package unnamed;

import com.mm.switchphone.base.BasePresenterImpl;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.IOException;

import org.json.JSONObject;

public class IpLocationPresenter extends BasePresenterImpl<IpLocationView> {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public IpLocationPresenter(IpLocationView iview) {
        attachView(iview);
    }

    /**
     * Looks up the public IP and city and passes the IP to the view. Network failures are ignored,
     * so the view gets no call at all.
     */
    public void fetchIpLocation() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .k("http://ip-api.com/json/?fields=query,city")
                .d()
                .b();
        client.u(request).k(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Any parse error, including a missing "query" or "city" key, is caught here and
                // nothing is shown.
                try {
                    ResponseBody body = response.a();
                    if (body == null) {
                        return;
                    }
                    String data = body.r();
                    JSONObject jsonData = new JSONObject(data);
                    String ip = jsonData.getString("query");
                    String location = jsonData.getString("city");
                    String[] result = {ip,location};
                    // Posted to the main looper because the view must be updated on the UI thread.
                    mainHandler.post(() -> {
                        showIp(result);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void showIp(String[] result) {
                view.showIpAddress(result[0]);
            }
        });
    }
}

/*
 * Looks up the device's public IP address and city from a JSON web service and passes the IP to
 * the attached view. fetchIpLocation sends an asynchronous GET with OkHttp. The response callback
 * parses the query and city fields and posts the result to the main thread through mainHandler. A
 * network failure, an empty body or a parse error leaves the view unchanged.
 */
package unnamed;

import com.mm.switchphone.base.BasePresenterImpl;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.IOException;

import org.json.JSONObject;

import com.mm.switchphone.modules.main.view.MyView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class IpLocationPresenter extends BasePresenterImpl<MyView> {
    /**
     * Main-thread handler that delivers the lookup result to the view.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public IpLocationPresenter(MyView iview) {
        attachView(iview);
    }

    public void fetchIpLocation() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                // The lookup service; the system property switchphone.iplookup points it elsewhere.
                .url(System.getProperty("switchphone.iplookup", "http://ip-api.com") + "/json/?fields=query,city")
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        return;
                    }
                    // body.string() reads the whole response. getString throws if either field is
                    // missing, which ends in the catch below.
                    String data = body.string();
                    JSONObject jsonData = new JSONObject(data);
                    String ip = jsonData.getString("query");
                    String location = jsonData.getString("city");
                    String[] result = {ip,location};
                    // OkHttp calls onResponse off the main thread, so the view update is posted to
                    // the main looper.
                    mainHandler.post(() -> {
                        showIp(result);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void showIp(String[] result) {
                view.setIp(result[0]);
            }
        });
    }
}

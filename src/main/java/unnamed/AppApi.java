/*
 * Sends form POSTs to a vendor HTTP API with OkHttp and hands the outcome to a caller's Callback
 * on the main thread. Each request method builds its own OkHttpClient and form body, enqueues the
 * call asynchronously, and parses the JSON reply on OkHttp's worker thread. Every callback is
 * posted through the shared main-looper Handler, so UI code may run directly inside it.
 * checkUpdate and reportImei add a timestamp and an MD5 signature over their fields plus KEY;
 * setServerIp sends its fields unsigned. Each onError call in this class passes null instead of an
 * exception.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mm.switchphone.modules.my.model.ADApp;
import com.mm.switchphone.modules.my.model.CheckUpdateBean;

import com.mm.switchphone.utils.Misc;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AppApi {
    // 创建一个主线程的Handler
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Used only as the last key= pair inside the signed strings; it is never sent as a form field
     * itself.
     */
    private static final String KEY = "YOUR_SIGN_KEY";

    // The vendor API; the system property switchphone.api points it elsewhere (read at each call).
    private static String host() {
        return System.getProperty("switchphone.api", "https://api.example");
    }

    /**
     * onSuccess may receive null, as reportImei does. onError receives null in every path here, so
     * callers cannot inspect the cause.
     */
    public interface Callback<T> {
        void onSuccess(T result);
        void onError(IOException e);
    }

    // 检查更新方法
    public static void checkUpdate(String appName, Callback<CheckUpdateBean> callback) {
        // Unix time in whole seconds, as a decimal string. The same string goes into both the
        // signature and the form, so the two always agree.
        String timestamp = System.currentTimeMillis() / 1000 + "";

        // 生成签名
        String signString = "name=" + appName + "&timestamp=" + timestamp + "&key=" + KEY;
        // The digest depends on the exact order and spelling of the pairs; reordering them or
        // adding a field changes the sign value.
        String sign = Misc.md5(signString);

        // 构建请求
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder body = new FormBody.Builder()
                .add("name", appName)
                .add("timestamp", timestamp)
                .add("sign", sign);

        Request request = new Request.Builder()
                .url(host() + "/api/versions")
                .post(body.build())
                .build();

        // 发送请求
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the string is kept and parsed twice: by
                // org.json to read message, then by Gson into the bean.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when message is absent, which sends control
                    // to the catch below.
                    String message = jsonObject.getString("message");
                    // Only the message field is checked. Success passes the parsed answer to
                    // onSuccess; every failure passes null to onError.
                    if (message.equals("ok")) {
                        // 获取成功
                        CheckUpdateBean bean = new Gson().fromJson(result, CheckUpdateBean.class);
                        getMainHandler().post(() -> callback.onSuccess(bean));
                    } else {
                        // 获取失败
                        getMainHandler().post(() -> callback.onError(null));
                    }
                } catch (JSONException e) {
                    // Reached for malformed JSON or a reply without a message field.
                    getMainHandler().post(() -> callback.onError(null));
                }
            }

            // Reached for network failures such as a timeout or an unreachable host; the
            // IOException is not passed on.
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                getMainHandler().post(() -> callback.onError(null));
            }
        });
    }

    /**
     * Returns one manifest meta-data entry as text, or "1000" when context is null, metaKey is
     * empty, the package manager or meta-data bundle is missing, or the package lookup fails. A
     * key that is absent from the bundle gives the string "null", not the default.
     */
    public static String getMetaDataValue(Context context, String metaKey) {
        String value = "1000";
        if (context == null || TextUtils.isEmpty(metaKey)) {
            return value;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return value;
            }
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            if (applicationInfo == null || applicationInfo.metaData == null) {
                return value;
            }
            // Bundle.get returns an Object, so an integer entry comes back as its decimal text.
            value = String.valueOf(applicationInfo.metaData.get(metaKey));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static void reportImei(Context context,String imei, Callback<List<ADApp.Data>> callback) {
        // context must be non-null. getMetaDataValue tolerates null, but getPackageName on the
        // next line does not.
        String channel=getMetaDataValue(context,"BaiduMobAd_CHANNEL");
        String appName =context.getPackageName();

        String timestamp = System.currentTimeMillis() / 1000 + "";

        // 生成签名
        String signString = "appname=" + appName + "&channel=" + channel + "&imei=" + imei + "&timestamp=" + timestamp + "&key=" + KEY;
        // The pairs are signed in alphabetical order of name, with key last. The form lists the
        // same fields in a different order, but only the order of the signed string affects the
        // digest.
        String sign = Misc.md5(signString);

        // 构建请求
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder body = new FormBody.Builder()
                .add("imei", imei)
                .add("channel", channel)
                .add("appname", appName)
                .add("timestamp", timestamp)
                .add("sign", sign);

        Request request = new Request.Builder()
                .url(host() + "/api/other/imei")
                .post(body.build())
                .build();

        // 发送请求
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.getString("message");
                    // On success the callback gets null, not a list.
                    if (message.equals("ok")) {
                        // 上报成功
                        getMainHandler().post(() -> callback.onSuccess(null));
                    } else {
                        // 上报失败
                        getMainHandler().post(() -> callback.onError(null));
                    }
                } catch (JSONException e) {
                    getMainHandler().post(() -> callback.onError(null));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                getMainHandler().post(() -> callback.onError(null));
            }
        });
    }

    /**
     * Success requires error to equal "0" and data.result to equal "ok". Any other reply, or any
     * exception while reading or parsing the body, gives onError(null).
     */
    public static void setServerIp(Context context,String code, String ip,String port, Callback<Boolean> callback) {
        // 构建请求
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder body = new FormBody.Builder()
                .add("code", code)
                .add("ip", ip)
                .add("port", port);

        Request request = new Request.Builder()
                .url(host() + "/api/sc/setip")
                .post(body.build())
                .build();

        // 发送请求
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    // This local code shadows the code parameter of setServerIp inside the
                    // anonymous class.
                    String code = jsonObject.getString("error");
                    if (code.equals("0")) {
                        // 成功
                        String answer = jsonObject.getJSONObject("data").getString("result");
                        if(answer.equals("ok")){
                            getMainHandler().post(() -> callback.onSuccess(true));
                        }else{
                            getMainHandler().post(() -> callback.onError(null));
                        }
                    } else {
                        getMainHandler().post(() -> callback.onError(null));
                    }
                }catch (Exception e) {
                    getMainHandler().post(() -> callback.onError(null));
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                getMainHandler().post(() -> callback.onError(null));
            }
        });
    }
}

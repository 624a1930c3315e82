/*
 * Presenter that looks up the device's public IP address through a public JSON service and shows
 * it on the view. The request runs asynchronously and its callback arrives on an OkHttp thread, so
 * the result is posted through mainHandler because view updates must happen on the main thread. A
 * network failure, an empty body or a malformed reply leaves the view as it was.
 */
package com.mm.switchphone.modules.main.presenter;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.main.view.MyView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class MyPresenter extends BasePresenterImpl<MyView> {
    public MyPresenter(MyView myView) {
        super.attachView(myView);
    }

    /**
     * Bound to the main looper so that posted work runs on the UI thread, whichever thread posts
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void getOuterNetIp() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://ip-api.com/json/?fields=query,city")
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {}

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    ResponseBody body = response.body();
                    if (null == body){
                        return;
                    }
                    String data = body.string();
                    // If the query or city field is missing, getString throws; the exception is
                    // printed and the view is not updated.
                    JSONObject json = new JSONObject(data);
                    String[] ipCityArray = new String[]{json.getString("query"),json.getString("city")};
                    mainHandler.post(()->{
                        view.setIp(ipCityArray[0]);
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}

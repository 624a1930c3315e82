package com.mm.switchphone.utils.webServer;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.yanzhenjie.andserver.framework.body.StreamBody;
import com.yanzhenjie.andserver.framework.body.StringBody;
import com.yanzhenjie.andserver.http.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ResponseUtil {

    /**
     * A new Gson with default settings is made per call, so null fields are left out of the JSON.
     */
    public static void responseStringBody(HttpResponse response, Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        response.setBody(new StringBody(json));

    }

    public static void responseBitmapBody(HttpResponse response, Bitmap bitmap) {
        // A null bitmap leaves the body unchanged.
        if (bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapBytes = bos.toByteArray();
            InputStream inputStream = new ByteArrayInputStream(bitmapBytes);
            // The length is known up front because the PNG is fully encoded in memory first.
            response.setBody(new StreamBody(inputStream, bitmapBytes.length));
        }
    }
}

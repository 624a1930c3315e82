/*
 * Presenter for the feedback screen. choosePicture opens an image picker whose result returns to
 * the activity, and sendFeedBack posts the message, the optional contact and any chosen images as
 * a signed multipart form. The signature is an MD5 hash over the form values plus a key, so the
 * signed values and the sent parts must stay in step. The server's reply is parsed on the main
 * thread and reported to the view as success, or as failure with a message that is empty when no
 * specific text applies.
 */
package com.mm.switchphone.modules.my.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.mm.switchphone.R;
import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.my.view.FeedBackView;
import com.mm.switchphone.utils.Misc;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackPresenter extends BasePresenterImpl<FeedBackView> {
    public FeedBackPresenter(FeedBackView feedBackView) {
        super.attachView(feedBackView);
    }

    /**
     * Configures a gallery that allows exactly one image, with cropping off and compression on for
     * images of 100 KB or more.
     */
    public void choosePicture() {
        PictureSelector.create(view.getActivity())
                .openGallery(PictureConfig.TYPE_IMAGE)// 图片
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .imageFormat(".png")// 拍照保存图片格式后缀
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .cropCompressQuality(80)// 裁剪压缩质量 默认为100
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .videoMaxSecond(15)
                .videoMinSecond(10)
                .isDragFrame(false)// 是否可拖动裁剪框(固定)
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult
    }

    /**
     * Handler on the main looper; OkHttp callbacks run on a background thread, so every view call
     * below is posted through it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void sendFeedBack(String userId, String message, List<String> uriList, String contact) {
        // Seconds since the epoch as text, so 1234567 ms gives "1234"; the same string is both
        // signed and sent.
        String timestamp = System.currentTimeMillis() / 1000 + "";

        boolean hasContact = !TextUtils.isEmpty(contact);
        // Fields appear in key order and the secret key comes last. Contact is signed only when
        // non-empty. For message "hi", userId "7", timestamp "1234" and no contact, the signed
        // text is "message=hi&timestamp=1234&typeid=1&userid=7&key=…". Changing any sent value
        // means changing this string too.
        String sign = Misc.md5((hasContact ? "contact=" + contact + "&" : "") + "message=" + message + "&timestamp=" + timestamp + "&typeid=1&userid=" + userId + "&key=" + "YOUR_FEEDBACK_SIGN_KEY");

        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // Each path becomes one part typed as PNG and named pic[0], pic[1] and so on in list
        // order, and an empty list sends no picture parts; the picture parts are not covered by
        // the signature.
        for (int i = 0; i < uriList.size(); i++) {
            File file = new File(uriList.get(i));
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
            multipartBuilder.addFormDataPart("pic[" + i + "]", file.getName(), fileBody);
        }

        // contact is added as a part even when it is empty, although the signature covers it only
        // when it is not empty.
        multipartBuilder
                .addFormDataPart("userid", userId)
                .addFormDataPart("message", message)
                .addFormDataPart("typeid", "1")
                .addFormDataPart("contact", contact)
                .addFormDataPart("timestamp", timestamp)
                .addFormDataPart("sign", sign);

        Request request = new Request.Builder()
                .url("https://tiny.feedback.example/api/other/feedback")
                .post(multipartBuilder.build())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure passes the exception's message to the view.
                mainHandler.post(() -> {
                    view.onFeeBackFail(e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread because reading it blocks; only the
                // parsing and the view calls move to the main thread. The HTTP status is not
                // checked, so every body is parsed the same way.
                String data = response.body().string();

                mainHandler.post(() -> {
                    try {
                        JSONObject json = new JSONObject(data);
                        int error = json.getInt("error");
                        // An error of 0 means success and 6002 maps to the too-frequent text; any
                        // other code gives an empty message, as does a body that is not valid JSON
                        // or has no "error" field.
                        if (error == 0) {
                            view.onFeedBackSucess();
                        } else {
                            String message = "";
                            if (error == 6002) {
                                message = view.getActivity().getString(R.string.feedback_is_too_frequent);
                            }
                            view.onFeeBackFail(message);
                        }
                    } catch (JSONException e) {
                        view.onFeeBackFail("");
                    }
                });
            }
        });
    }
}

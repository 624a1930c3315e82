/*
 * Presenter for a feedback screen: it opens an image picker and posts a feedback form, with
 * optional pictures, reporting back through the attached ActivityHost view. submitFeedback signs
 * the text fields with Misc.md5 and sends a multipart POST through OkHttp. It then moves back to
 * the main thread through mainHandler before calling onFeedbackSent or showToast. The constructor
 * attaches the view, which both public methods use.
 */
package unnamed;

import com.mm.switchphone.base.BasePresenterImpl;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.mm.switchphone.R;
import com.mm.switchphone.utils.Misc;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FeedbackPresenter extends BasePresenterImpl<ActivityHost> {

    /**
     * Bound to the main looper: OkHttp runs its callbacks on worker threads, so every view call
     * below is posted here to run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FeedbackPresenter(ActivityHost view) {
        attachView(view);
    }

    /**
     * 选择图片
     */
    public void openGalleryPicker() {
        // The picker hands its selection to the activity's onActivityResult under request code
        // 188. Nothing here reads that result, so the code that receives it must check for 188.
        PictureSelector.create(view.getActivity())
                .openGallery(1)
                .imageEngine(new GlideImageEngine())
                .maxSelectNum(1)//最大图片选择数量
                .minSelectNum(1)//最小选择数量
                .imageSpanCount(4)//每行显示个数
                .selectionMode(2)//多选 or 单选
                .previewImage(true)//是否可预览图片
                .previewVideo(true)//是否可预览视频
                .imageFormat(".png")//拍照保存图片格式后缀
                .isZoomAnim(true)//图片列表点击 缩放效果
                .enableCrop(false)//是否裁剪
                .compress(true)//是否压缩
                .isGif(false)//是否显示gif图片
                .freeStyleCropEnabled(true)//裁剪框是否可拖拽
                .circleDimmedLayer(false)//是否圆形裁剪
                .showCropFrame(false)//是否显示裁剪矩形边框
                .showCropGrid(false)//是否显示裁剪矩形网格
                .openClickSound(false)//是否开启点击声音
                .cropCompressQuality(80)//裁剪压缩质量
                .minimumCompressSize(100)//最小压缩大小
                .synOrAsy(true)//同步true或异步false 压缩
                .videoMaxSecond(15)//视频最大秒数
                .videoMinSecond(10)//视频最小秒数
                .isDragFrame(false)//是否可拖动裁剪框(固定)
                .forResult(188);//结果回调onActivityResult code
    }

    public void submitFeedback(final String userId, final String content, List<String> imgPath, String phone) {

        // Seconds since the epoch, as a string; the same value goes into the signed string and the
        // timestamp form field, so the two agree.
        final String timestamp = "" + System.currentTimeMillis() / 1000;

        String contactPart = !TextUtils.isEmpty(phone) ? "contact=" + phone + "&" : "";
        String rest = "message=" + content
                + "&timestamp=" + timestamp
                + "&typeid=1" + "&userid="
                + userId + "&key=" + "YOUR_SIGN_KEY";
        // The signed string lists fields by name in alphabetical order, with the key last. With
        // phone "123", content "hi", timestamp 1000 and userId "7", it reads
        // contact=123&message=hi&timestamp=1000&typeid=1&userid=7&key= followed by the key. The
        // key is hashed but not sent as a form field.
        String signString = contactPart + rest;
        String sign = Misc.md5(signString);

        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        // Each path becomes a part named pic[0], pic[1] and so on, all typed image/png; imgPath
        // must not be null, and an empty list sends only the text fields.
        for (int i = 0; i < imgPath.size(); i++) {
            File f = new File(imgPath.get(i));
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), f);
            multipartBuilder.addFormDataPart("pic[" + i + "]", f.getName(), fileBody);
        }

        multipartBuilder.addFormDataPart("userid", userId);
        multipartBuilder.addFormDataPart("message", content);
        multipartBuilder.addFormDataPart("typeid", "1");
        multipartBuilder.addFormDataPart("contact", phone);
        multipartBuilder.addFormDataPart("timestamp", timestamp);
        multipartBuilder.addFormDataPart("sign", sign);

        MultipartBody requestBody = multipartBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        // The vendor API; the system property switchphone.api points it elsewhere.
        requestBuilder.url(System.getProperty("switchphone.api", "https://api.example") + "/api/other/feedback");
        requestBuilder.post(requestBody);
        // enqueue returns at once, and later OkHttp calls one of the two callbacks on its own
        // thread.
        okHttpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body is read here, off the main thread. Any HTTP status arrives in
                // onResponse, and a body that is not JSON, or has no error field that getInt can
                // read, ends in the JSONException branch with an empty toast.
                final String data = response.body().string();

                mainHandler.post(() -> {
                    try {
                        final JSONObject json = new JSONObject(data);
                        int error = json.getInt("error");

                        String msg = "";
                        // Error 0 calls onFeedbackSent. 6002 shows a resource string, and any other
                        // code shows an empty toast.
                        if (error == 0) {
                            view.onFeedbackSent();
                        } else {
                            if (error == 6002) {
                                msg = view.getActivity().getString(R.string.feedback_is_too_frequent);
                            }
                            view.showToast(msg);
                        }
                    } catch (JSONException e) {
                        view.showToast("");
                    }
                });
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                // Transport failures, such as no connection or a timeout, show the exception's
                // message as the toast text.
                mainHandler.post(() -> view.showToast(e.getMessage()));
            }
        });
    }

    /**
     * PictureSelector 2.7 draws its thumbnails through an ImageEngine and refuses to open without
     * one: Glide does it.
     */
    public static class GlideImageEngine implements ImageEngine {
        /**
         * Each overload loads url into imageView through Glide bound to the given context; the
         * overload that also takes a SubsamplingScaleImageView and a callback draws into imageView
         * too.
         */
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }
    }
}

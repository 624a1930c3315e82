/*
 * Declares the screen callbacks that switch-phone logic uses to show paths, exchange requests,
 * file lists, transfer progress, Wi-Fi details, an avatar and a loading indicator, and to obtain
 * the Context and activity.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;

import java.util.ArrayList;

public interface SwitchPhoneView {
    void setPaths(String[] keys);

    //换机申请
    void isExchange(DivDirInfo[] dirs);

    //在这里展示文件路径列表
    void showFileList(ArrayList<FileInfoMini> lists);

    //进度可以自行进行展示
    void updateProgress(long percent, long transferred, String fileName, String time, int fileType, long receivedSize);

    /**
     * The error, SSID and password arrive together in one call.
     */
    void showWifiInfo(String error, String ssid, String pwd);

    void showAvatar(Bitmap bitmap);

    void showLoading();

    void hideLoading();

    Context getContext();

    AppCompatActivity getActivity();


}

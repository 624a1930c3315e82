/*
 * The send screen as a sink for TransferPresenter's results: contact and file lists with an info
 * text, the total size as text and as bytes, device info, progress and the finish time.
 */
package unnamed;

import android.content.Context;

import com.mm.switchphone.modules.switchPhone.bean.PhoneBook;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The send screen as TransferPresenter drives it.
 */
public interface TransferView {
    void onContactsLoaded(ArrayList<PhoneBook> phoneBooks, String infoText);

    void onFileListLoaded(ArrayList<FileInfo> fileList, String infoText, int fileType);

    void onTotalSizeText(String totalSize);

    /**
     * Only this and getContext return values that the presenter reads back.
     */
    boolean isClientMode();

    void onFilesAdded(List<FileInfo> files);

    void onTotalSizeReady(long totalSize);

    void onDeviceInfo(String[] deviceInfo);

    void disconnect();

    Context getContext();

    void onTransferFinished(String time);

    void progress(long progress);

    void hideProgress();
}

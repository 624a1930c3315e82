/*
 * Callbacks a file-listing screen implements to show files of a given type and to toggle a loading
 * indicator.
 */
package unnamed;

import android.content.Context;

import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.util.List;

public interface TransmitView {
    void showFiles(List<FileInfo> files, int fileType);

    void showLoading();

    void hideLoading();

    Context getContext();
}

/*
 * Streams a chosen set of device files to the HTTP client as one zip archive built while writing,
 * and posts EventBus events so the app can show this PC download and its progress. writeTo keeps
 * only the paths ServerUtil.isShared accepts and sums their lengths as the progress total. It then
 * posts a start event and lets ZipUtils.zipFiles write into the response stream, reporting
 * percentages through onZipProgress.
 */
package com.mm.switchphone.utils.webServer;

import com.mm.switchphone.event.DownByPcFile;
import com.mm.switchphone.event.FileDownByPcProgress;
import com.yanzhenjie.andserver.http.ResponseBody;
import com.yanzhenjie.andserver.util.MediaType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import org.greenrobot.eventbus.EventBus;
import unnamed.ZipUtils;

public final class DownMutiFilesBody implements ResponseBody {
    private final List<String> mList;
    public DownMutiFilesBody(List<String> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        this.mList=list;
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        Intrinsics.checkNotNullParameter(output, "output");
        long size=0;
        List<File> files=new ArrayList<>();
        for (String s : mList) {
            File file=new File(s);
            // Unshared paths are dropped without error, so they are neither zipped nor counted in
            // size; three paths with one unshared give a two-entry archive.
            if (!ServerUtil.isShared(file)) continue;
            files.add(file);
            size+=file.length();
        }
        EventBus.getDefault().post(new DownByPcFile("打包下載.zip", 0));
        ZipUtils.zipFiles(files,output,size,i -> onZipProgress(i));
    }
    private static final void onZipProgress(int percent) {
        EventBus.getDefault().post(new FileDownByPcProgress(percent));
    }
    @Override
    public long contentLength() {
        return -1;
    }
    @Override
    public MediaType contentType() {
        return MediaType.APPLICATION_OCTET_STREAM;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }
}

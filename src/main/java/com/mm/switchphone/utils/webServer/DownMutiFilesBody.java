package com.mm.switchphone.utils.webServer;

import com.mm.switchphone.model.DownByPC;
import com.mm.switchphone.utils.ZipUtils;
import com.yanzhenjie.andserver.http.ResponseBody;
import com.yanzhenjie.andserver.util.MediaType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.Checks;
import org.greenrobot.eventbus.EventBus;

public final class DownMutiFilesBody implements ResponseBody {
    private final List<String> mList;
    public DownMutiFilesBody(List<String> list) {
        Checks.checkNotNull(list, "list");
        this.mList=list;
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        Checks.checkNotNull(output, "output");
        long size=0;
        List<File> files=new ArrayList<>();
        for (String s : mList) {
            File file=new File(s);
            files.add(file);
            size=file.length();
        }
        EventBus.getDefault().post(new DownByPC("打包下載.zip"));
        ZipUtils.zipFiles(files,output,size,i -> onZipProgress(i));
    }
    private static final void onZipProgress(int i) {}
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

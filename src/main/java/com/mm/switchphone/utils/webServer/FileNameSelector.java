package com.mm.switchphone.utils.webServer;

import com.mm.switchphone.utils.webServer.model.FileInfo;

import unnamed.Function1;
import unnamed.Lambda;
import unnamed.Preconditions;

final class FileNameSelector extends Lambda<Comparable<?>>     implements Function1<FileInfo, Comparable<?>>  {
    public final static FileNameSelector INSTANCE = new FileNameSelector();

    public FileNameSelector() {
        super(1);
    }

    @Override
    public final Comparable<?> invoke(FileInfo it) {
        Preconditions.checkNotNullParameter(it, "it");
        return it.filename;
    }

}

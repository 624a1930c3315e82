/*
 * Gives listDir's sort its first key: it returns a FileInfo's isDirectory flag as a Comparable
 * Boolean, and since false orders before true, plain files come ahead of folders.
 */
package com.mm.switchphone.utils.webServer;

import com.mm.switchphone.utils.webServer.model.FileInfo;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class IsDirectorySelector extends Lambda<Comparable<?>>     implements Function1<FileInfo, Comparable<?>>  {
    public final static IsDirectorySelector INSTANCE = new IsDirectorySelector();

    public IsDirectorySelector() {
        super(1);
    }

    @Override
    public final Comparable<?> invoke(FileInfo it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.isDirectory;
    }

}

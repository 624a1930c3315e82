/*
 * Sort key from isDirectory; ascending order puts files (false) before directories.
 */
package unnamed

import com.mm.switchphone.utils.webServer.model.FileInfo

/**
 * 主要应对文件夹与文件排序
 */
object IsDirectorySelector : Function1<FileInfo, Comparable<*>> {
    override fun invoke(info: FileInfo): Comparable<*> =
        info.isDirectory
}

/*
 * Maps a FileInfo to its filename, used as a comparator sort key.
 */
package unnamed

import com.mm.switchphone.utils.webServer.model.FileInfo

object FileNameSelector : Function1<FileInfo, Comparable<*>> {
    override fun invoke(info: FileInfo): Comparable<*> =
        info.filename
}

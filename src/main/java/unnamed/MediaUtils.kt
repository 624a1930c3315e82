/*
 * Reads Android's MediaStore and the file system to build listings of photos, videos, audio,
 * documents, user-installed apps and directory contents. Each row or file becomes a MediaData,
 * AudioData or FileInfo whose path fields point at relative /thumbnail/... URLs. Each list method
 * takes a zero-based page and a pageSize and has a matching count method, though some counts use
 * broader queries than their lists and can be larger. Photos and videos page by moving the cursor,
 * while audio and documents put a limit clause into the sort order. listInstalledApps also fills
 * the shared appLabelsByPath map.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.util.ArrayMap
import com.mm.switchphone.utils.webServer.model.AudioData
import com.mm.switchphone.utils.webServer.model.FileInfo
import com.mm.switchphone.utils.webServer.model.MediaData
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import kotlin.math.min

object MediaUtils {
    /**
     * Maps an APK's sourceDir path to its app label; listInstalledApps clears and refills it, and
     * ArrayMap is not synchronized.
     */
    @JvmField
    var appLabelsByPath: MutableMap<String, String> = ArrayMap<String, String>()

    /**
     * Counts MediaStore file rows whose mime type is one of the eight in documentMimeTypes, the
     * same filter listDocuments uses; returns 0 when the query yields no cursor.
     */
    @JvmStatic
    fun documentCount(context: Context): Int {
        val uri = MediaStore.Files.getContentUri("external")
        val projection = arrayOf(MediaStore.Files.FileColumns.TITLE)

        val cursor = context.contentResolver.query(uri, projection, documentSelection, documentMimeTypes, null)
            ?: return 0
        val count = cursor.count
        cursor.close()
        return count
    }


    /**
     * 已安装的app list
     */
    @SuppressLint("NewApi")
    @JvmStatic
    fun listInstalledApps(context: Context): List<MediaData> {
        // Clear the cached app names.
        appLabelsByPath.clear()

        val packageManager = context.packageManager
        val installedPackages =
            packageManager.getInstalledPackages(0)
        val list: MutableList<MediaData> = ArrayList()
        for (i in installedPackages.indices) {
            val packageInfo = installedPackages[i]
            // Keeps only packages whose FLAG_SYSTEM bit is clear, i.e. user-installed apps.
            if ((packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                val data = MediaData()
                // The item is added first and filled afterwards; the list holds the same object,
                // so later field writes still show up.
                list.add(data)

                val appName = packageInfo.applicationInfo.loadLabel(packageManager).toString()
                data.filename = (appName)
                val apkSource = packageInfo.applicationInfo.sourceDir
                // Records the label under the APK path so later lookups by path can name the app;
                // a repeated path keeps the last label.
                appLabelsByPath[apkSource] = appName
                // Single-argument URLEncoder.encode uses the platform default charset; for example
                // /data/app/x/base.apk becomes %2Fdata%2Fapp%2Fx%2Fbase.apk, so the path fits in
                // the query string.
                val encodedApkSource = URLEncoder.encode(apkSource)
                data.filePath = "/thumbnail/app?filePath=$encodedApkSource"
                data.bigfilePath = ""
                data.originalfilepath = (encodedApkSource)
                data.packageName = (packageInfo.applicationInfo.packageName)
                // File.length returns 0 when the APK cannot be read, and formatBytes then formats
                // that 0.
                data.size = (FileUtils.formatBytes(File(apkSource).length()))
                data.ext = ("")
            }
        }
        return list
    }

    /**
     * 媒体库扫描
     */
    @JvmStatic
    fun countPhotos(context: Context): Int {
        // Counts every image row without the existence, empty-file and HEIC checks listPhotos
        // applies, so it can exceed the number of items actually listed.
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val projection = arrayOf(MediaStore.Images.Media._ID)

        // use closes the cursor even though the count is returned from inside the lambda.
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            return cursor.count
        }

        return 0
    }

    /**
     * Returns one zero-based page of photos, newest DATE_MODIFIED first, skipping missing, empty
     * and HEIC files.
     */
    @JvmStatic
    fun listPhotos(context: Context, page: Int, pageSize: Int): MutableList<MediaData> {
        val list: MutableList<MediaData> = ArrayList()

        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val projection = arrayOf<String>(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.MIME_TYPE
        )

        val selection = null
        val selectionArgs = null
        val sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc "
        context.contentResolver.query(
            uri,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )?.use { cursor ->
            cursor.moveToPosition(page * pageSize - 1)
            // moveToPosition(page * pageSize - 1) parks the cursor just before the page's first
            // row, so moveToNext lands on it, and the position check stops after the page's last
            // row. With page 2 and pageSize 10, rows 20 to 29 are visited; page 0 starts from -1,
            // before the first row. Rows rejected below still use up their slot, so a page can
            // hold fewer than pageSize items.
            while (cursor.moveToNext() && cursor.position < (page + 1) * pageSize) {
                val IDX = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                val blob = cursor.getBlob(IDX)
                // Decodes the DATA bytes as UTF-8, leaving out the final byte.
                val filePath =
                    String(blob, 0, blob.size - 1, Charsets.UTF_8)
                val imgFile = File(filePath)
                //HEIC 格式图片不显示
                val mimeType =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE))
                if (imgFile.exists() && imgFile.length() > 0 && (mimeType != "image/heic")) {
                    val data: MediaData = MediaData()

                    data.filename = (imgFile.name)

                    data.ext = ("")

                    data.filePath = "/thumbnail/photo?big=false&filePath=$filePath"

                    data.bigfilePath = "/thumbnail/photo?big=true&filePath=$filePath"

                    data.originalfilepath = (filePath)

                    // Size is the raw byte count as a string, not formatted by
                    // FileUtils.formatBytes.
                    data.size = ("" + imgFile.length())

                    // Kept as MediaStore provides it, seconds since the epoch, with no
                    // reformatting.
                    data.lastModified =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))

                    list.add(data)
                }
            }

            return list
        }

        return list
    }

    @SuppressLint("NewApi")
    @JvmStatic
    fun loadScaledBitmap(filePath: String?, maxWidth: Int, maxHeight: Int): Bitmap? {
        // decodeFile returns null when the file cannot be decoded, and this method then returns
        // null too.
        val original = BitmapFactory.decodeFile(filePath) ?: return null
        return scaleBitmap(original, maxWidth, maxHeight)
    }

    /**
     * Scales the bitmap so both sides fit within maxWidth x maxHeight, keeping the aspect ratio by
     * taking the smaller of the two ratios. A 4000x3000 image with limits 400x400 gives ratios 0.1
     * and 0.133, so it becomes 400x300; a 200x1000 image gives 2.0 and 0.4 and becomes 80x400.
     */
    @JvmStatic
    fun scaleBitmap(bm: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        // Scaling runs when either side reaches its limit; a 400x300 image with 400x400 limits is
        // therefore copied at factor 1.
        if (maxWidth <= width || maxHeight <= height) {
            val widthScale = maxWidth.toFloat() / width.toFloat()
            val heightScale = maxHeight.toFloat() / height.toFloat()

            val scalingFactor = min(widthScale, heightScale)

            val matrix = Matrix()
            matrix.postScale(scalingFactor, scalingFactor)

            // createBitmap applies the matrix with filtering on and returns a new bitmap; the
            // original is not recycled here.
            val scaledBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true)
            return scaledBitmap
        } else {
            // When both sides are below their limits, the input bitmap itself is returned.
            return bm
        }
    }

    /**
     * 图片 帧
     */
    @JvmStatic
    fun getVideoFrame(videoPath: String): Bitmap? {
        // getFrameAtTime takes microseconds, so 1 asks for a frame at the very start; only
        // IllegalArgumentException is caught, and finally releases the retriever in every case.
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoPath)
            return retriever.getFrameAtTime(1)
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        } finally {
            retriever.release()
        }
        return null
    }

    /**
     * Returns one zero-based page of videos of nine common mime types, newest DATE_ADDED first,
     * skipping rows with zero size, missing files or no positive duration.
     */
    @JvmStatic
    fun listVideos(context: Context, page: Int, pageSize: Int): MutableList<MediaData> {
        val list: MutableList<MediaData> = mutableListOf()
        val projection = arrayOf(
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.DATE_MODIFIED


        )

        //过滤一些常见格式的视频
        val mimeType = arrayOf(
            "video/mp4",
            "video/3gpp",
            "video/avi",
            "video/rmvb",
            "video/vob",
            "video/x-flv",
            "video/x-matroska",
            "video/quicktime",
            "video/mpeg"
        )

        // Nine OR-joined placeholders bind positionally to the nine entries of mimeType; adding a
        // type means extending both.
        val selection =
            MediaStore.Video.VideoColumns.MIME_TYPE + "=? or " + MediaStore.Video.VideoColumns.MIME_TYPE + "=? or " + MediaStore.Video.VideoColumns.MIME_TYPE + "=? or " + MediaStore.Video.VideoColumns.MIME_TYPE + "=? or " + MediaStore.Video.VideoColumns.MIME_TYPE + "=?" + " or " + MediaStore.Video.VideoColumns.MIME_TYPE + "=? or " + MediaStore.Video.VideoColumns.MIME_TYPE + "=? or " + MediaStore.Video.VideoColumns.MIME_TYPE + "=? or " + MediaStore.Video.VideoColumns.MIME_TYPE + "=?" //要文件类型

        val cursor = context.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            mimeType,
            MediaStore.Video.Media.DATE_ADDED + " desc "
        )
        if (cursor == null) {
            return list
        }
        try {
            // Uses the same cursor paging as listPhotos: page 1 with pageSize 20 visits positions
            // 20 to 39, and skipped rows still consume positions.
            cursor.moveToPosition(page * pageSize - 1)
            while (cursor.moveToNext() && cursor.position < (page + 1) * pageSize) {
                var filesize = cursor.getLong(
                    cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)
                )

                // 获取mediaStore到的文件如果为0则过滤
                if (filesize <= 0) {
                    continue
                }

                val filepath = cursor.getString(
                    cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)
                )
                val videoFile = File(filepath)

                // Opens each video to read its duration, so every row costs a file open; finally
                // releases the retriever whether or not reading succeeded.
                val retriever = MediaMetadataRetriever()
                val time = try {
                    retriever.setDataSource(videoFile.absolutePath)
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                } catch (e: RuntimeException) {
                    // an unreadable or deleted video is left out, the others are still listed
                    e.printStackTrace()
                    null
                } finally {
                    retriever.release()
                }
                var duration: Long = 0
                // Duration comes back as milliseconds text; a null or unparsable value leaves 0,
                // which the next check rejects.
                if (time != null) {
                    try {
                        duration = time.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
                // 视频时间如果为0则过滤
                if (!videoFile.exists() || duration <= 0) {
                    continue
                }

                val data: MediaData = MediaData()

                //获取多媒体文件名，包含扩展名
                val index =
                    cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME)
                data.filename = (cursor.getString(index))

                // The path is URL-encoded for the query string, as it is for apps.
                data.filePath = "/thumbnail/video?filePath=" + URLEncoder.encode(filepath)

                data.bigfilePath = ""

                data.originalfilepath = (filepath)

                data.size = (""+videoFile.length())

                data.ext = ("")

                data.lastModified = (
                    cursor.getString(
                        cursor.getColumnIndex(
                            MediaStore.Video.VideoColumns.DATE_MODIFIED
                        )
                    )
                )

                list.add(data)
            }
        } catch (e: Exception) {
            // Any other exception ends the loop early, and the items gathered so far are returned.
            e.printStackTrace()
        } finally {
            cursor.close()
        }

        return list
    }

    //获取视频总数
    @JvmStatic
    fun countVideos(context: Context): Int {
        // Counts all video rows with no mime-type, size or duration filter, so it can be larger
        // than the total that listVideos pages return.
        val projection = arrayOf<String>(MediaStore.Video.VideoColumns._ID)
        val cursor = context.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            null
        )
        if (cursor == null) {
            return 0
        }
        val count = cursor.count
        cursor.close()
        return count
    }


    /** 扫描音频文件  */
    @SuppressLint("Range")
    @JvmStatic
    fun listAudio(context: Context, page: Int, pageSize: Int): MutableList<AudioData> {
        // Returns one zero-based page of audio files by date_added ascending, skipping zero-size
        // rows and missing or empty files.
        val list: MutableList<AudioData> = mutableListOf<AudioData>()
        val projection = arrayOf(
            MediaStore.Audio.AudioColumns._ID,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.DISPLAY_NAME,
            MediaStore.Audio.AudioColumns.SIZE,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AudioColumns.ARTIST
        )

        val selection = null
        val selectionArgs = null
        // Paging is appended to the sort order as a limit offset,count clause; page 2 with
        // pageSize 10 gives "date_added limit 20,10", rows 21 to 30.
        val sortOrder = "date_added limit " + (page * pageSize) + "," + pageSize //限制分页
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )

        if (cursor == null) {
            return list
        } else {
            try {
                // The provider has already cut the result to one page, so every returned row is
                // visited.
                while (cursor.moveToNext()) {
                    val size =
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE))

                    // 获取mediaStore到的文件如果为0则过滤
                    if (size <= 0) {
                        continue
                    }

                    val path =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA))

                    val audioFile = File(path)
                    if (!audioFile.exists() || (audioFile.length() <= 0)) {
                        continue
                    }

                    val audioData = AudioData()

                    // DURATION is in milliseconds; it is divided by 1000 before formatDuration.
                    val duration =
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION))

                    audioData.filename =
                        (cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME)))

                    audioData.filePath = "/thumbnail/music?filePath=" + path

                    audioData.bigfilePath = ""

                    audioData.originalfilepath = (path)

                    audioData.size = (FileUtils.formatBytes(audioFile.length()))

                    // The extension is taken from the display name, not from the file path.
                    audioData.ext = (FileUtils.getExtension(audioData.filename))

                    audioData.artists =
                        (cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)))

                    audioData.duration = (formatDuration(duration / 1000))

                    list.add(audioData)
                }
            } catch (e: Exception) {
                // A failure on any row stops the scan, and the partial list is returned.
                e.printStackTrace()
            } finally {
                cursor.close()
            }
            return list
        }
    }

    @JvmStatic
    fun countAudio(context: Context): Int {
        // Counts every audio row without the size and file checks listAudio applies.
        val projection = arrayOf<String>(MediaStore.Audio.AudioColumns._ID)
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            null
        )
        if (cursor == null) {
            return 0
        }
        val count = cursor.count
        cursor.close()
        return count
    }

    /**
     * Turns seconds into mm:ss below an hour or hh:mm:ss from an hour up, and shows zero or
     * negative input as 00:01. For example 45 gives 00:45, 125 gives 02:05, and 3725 gives
     * 01:02:05.
     */
    fun formatDuration(duration: Int): String {
        var result = "00:00"
        if (duration <= 0) {
            result = "00:01"
        } else if (duration < 60) {
            result = String.format(Locale.getDefault(), "00:%02d", duration % 60)
        } else if (duration < 3600) {
            result = String.format(
                Locale.getDefault(), "%02d:%02d",
                duration / 60, duration % 60
            );
        } else {
            val h = duration / 3600
            val m = duration % 3600 / 60
            val s = duration % 60
            result = String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s)
        }
        return result
    }

    /**
     * 遍历指定目录下的文件
     */
    @JvmStatic
    fun listDirectory(queryDir: String): MutableList<FileInfo>? {
        // Returns null when the path does not exist, or when listFiles gives null, as it does for
        // a non-directory or an I/O error.
        val dir = File(queryDir)

        if (!dir.exists()) {
            return null
        }


        //过滤以点开头的文件及空文件
        val files = dir.listFiles { file -> isVisibleFile(file) }

        if (files == null) {
            return null
        } else {
            val list: MutableList<FileInfo> = ArrayList<FileInfo>()

            for (file in files) {
                val info: FileInfo = FileInfo()

                info.filename = (file.name)

                info.icon = ("/thumbnail/file?filePath=" + file.absolutePath)

                info.filepath = (file.absolutePath)
                info.isDirectory = (file.isDirectory)
                list.add(info)
            }

            // Sorts by isDirectory and then by filename; false sorts before true, so files come
            // first and folders after, each ordered by case-sensitive String comparison. For
            // example b.txt, dirA, a.txt becomes a.txt, b.txt, dirA.
            val comparator = compareBy<FileInfo>(IsDirectorySelector, FileNameSelector)
            Collections.sort(list, comparator)
            return list
        }
    }

    /**
     * Hides names starting with a dot and zero-length entries; File.length is unspecified for
     * directories, so whether a folder passes depends on what the platform reports.
     */
    @JvmStatic
    fun isVisibleFile(f: File): Boolean {
        val fname = f.name
        return (!fname.startsWith(".")) && f.length() > 0
    }

    /**
     * Builds a new eight-element array on every access, in the order bound to the eight
     * placeholders of documentSelection; both must change together.
     */
    val documentMimeTypes: Array<String?>
        get() {
            val documentMimeTypes =
                arrayOf<String?>(
                    "text/plain",
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/pdf"
                )
            return documentMimeTypes
        }

    val documentSelection: String
        get() = "mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=?"

    /**
     * Returns one page of documents matching the eight mime types, ordered by date_modified
     * ascending, with paging in the sort string as in listAudio; page 1 with pageSize 15 gives
     * "date_modified limit 15,15".
     */
    @JvmStatic
    fun listDocuments(context: Context, page: Int, pageSize: Int): MutableList<MediaData> {
        val list: MutableList<MediaData> = ArrayList()

        val documentUri = MediaStore.Files.getContentUri("external")
        val projection1 = arrayOf<String>(
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.TITLE
        )
        val documentSelection = this.documentSelection //查询全部文档

        val mimeypes1 = this.documentMimeTypes

        val documentSortOrder = "date_modified limit " + (page * pageSize) + "," + pageSize

        val cursor = context.contentResolver.query(
            documentUri,
            projection1,
            documentSelection,
            mimeypes1,
            documentSortOrder
        )

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each row runs in its own try, so an exception silently skips that row and the
                // loop continues.
                try {
                    val filepath = cursor.getString(0)

                    val data = MediaData()

                    data.filePath = "/thumbnail/file?filePath=" + filepath

                    data.bigfilePath = ""

                    data.originalfilepath = (filepath)

                    data.filename = (FileUtils.getFileName(filepath))

                    // Formatted in the default locale and time zone; a missing file has
                    // lastModified 0, but such a file is dropped below.
                    val date: String =
                        SimpleDateFormat("yyyy-MM-dd").format(Date(File(filepath).lastModified()))
                    data.lastModified = (date)
                    val file = File(filepath)
                    val size = file.length()
                    data.size = (FileUtils.formatBytes(size))

                    // Only existing, non-empty files are kept, after all their fields are already
                    // filled.
                    if (file.exists() && size > 0) {
                        list.add(data)
                    }
                } catch (e: Exception) {
                }
            }
            cursor.close()
        }

        return list
    }
}

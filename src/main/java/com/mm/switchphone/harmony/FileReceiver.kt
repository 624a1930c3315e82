/*
 * Stores incoming byte streams as files in a SwitchPhone folder inside the public Downloads
 * directory, and also lists and deletes them and formats sizes for display. The folder path is
 * fixed when the object is built and the folder is created then, so construction throws a
 * RuntimeException if it cannot be made. receiveFile picks a target through getUniqueFilePath,
 * which splits the name at its first dot and checks each candidate with resolveInDownloadDir. It
 * then copies either a known number of bytes or everything until end of stream, and deletes the
 * partial file on an IOException.
 */
package com.mm.switchphone.harmony

import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileReceiver {
    companion object {
        private const val TAG = "FileReceiver"
        private const val DEFAULT_DOWNLOAD_DIR = "SwitchPhone"
    }
    
    /**
     * This is set before the init block runs because it is declared above it, and the paths for
     * new and listed files are resolved against it.
     */
    private val downloadDir: String = getDownloadDirectory()
    private val bufferSize = 8 * 1024 // 8KB buffer
    
    init {
        // 确保下载目录存在
        ensureDirectoryExists(downloadDir)
    }
    
    // 确保目录存在
    private fun ensureDirectoryExists(path: String) {
        val dir = File(path)
        if (!dir.exists()) {
            // mkdirs also creates missing parent folders, and a false result stops construction
            // with a RuntimeException rather than leaving an object whose writes would fail.
            val success = dir.mkdirs()
            if (!success) {
                Log.e(TAG, "Failed to create directory: $path")
                throw RuntimeException("Failed to create download directory")
            }
            Log.d(TAG, "Created directory: $path")
        }
    }
    
    // 获取下载目录
    private fun getDownloadDirectory(): String {
        // 使用外部公共下载目录
        val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val packageDir = File(downloadDir, DEFAULT_DOWNLOAD_DIR)
        return packageDir.absolutePath
    }
    
    // 生成唯一文件名（避免覆盖）
    private fun getUniqueFilePath(fileName: String): String {
        val extension = getFileExtension(fileName)
        val baseName = getBaseFileName(fileName)
        // The timestamp has one-second resolution and is used only when the plain name is already
        // taken, so report.tar.gz becomes report_<yyyyMMdd_HHmmss>.tar.gz.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        
        // Passing the name through resolveInDownloadDir makes a name that escapes the folder, such
        // as one containing ../, fail with IOException before any file is opened.
        var filePath = resolveInDownloadDir(fileName).absolutePath
        val file = File(filePath)
        
        // 如果文件存在，添加时间戳后缀
        if (file.exists()) {
            filePath = resolveInDownloadDir("${baseName}_$timestamp$extension").absolutePath
        }
        
        return filePath
    }
    
    // 解析下载目录中的文件路径，并确保其位于下载目录内
    private fun resolveInDownloadDir(name: String): File {
        // Both paths are canonicalized so that .. segments and symlinks are resolved before the
        // prefix test, and appending the separator also rejects a sibling such as SwitchPhoneX
        // that only shares the prefix.
        val baseDir = File(downloadDir).canonicalFile
        val target = File(downloadDir, name)
        val targetCanonical = target.canonicalFile
        if (!targetCanonical.path.startsWith(baseDir.path + File.separator)) {
            throw IOException("Invalid file name: $name")
        }
        // The File returned is not canonicalized, so callers get the path joined from downloadDir
        // and the given name.
        return target
    }
    
    // 获取文件扩展名
    private fun getFileExtension(fileName: String): String {
        // Splitting at the first dot keeps multi-part extensions such as .tar.gz together, but a
        // trailing dot gives no extension, so for a. the timestamped name becomes a_<timestamp>
        // and the dot is dropped.
        val firstDotIndex = fileName.indexOf('.')
        return if (firstDotIndex != -1 && firstDotIndex < fileName.length - 1) {
            fileName.substring(firstDotIndex)
        } else {
            ""
        }
    }
    
    // 获取基本文件名（不含扩展名）
    private fun getBaseFileName(fileName: String): String {
        // This splits at the same first dot as getFileExtension, so base plus extension rebuilds
        // the name except when the only dot is the last character.
        val firstDotIndex = fileName.indexOf('.')
        return if (firstDotIndex != -1) {
            fileName.substring(0, firstDotIndex)
        } else {
            fileName
        }
    }
    
    // 接收文件
    fun receiveFile(
        fileName: String, 
        fileSize: Long, 
        inputStream: InputStream, 
        initialData: ByteArray? = null, 
        initialLength: Int = 0
    ): String {
        // A fileSize of -1 means the length is unknown and the stream is read to its end;
        // otherwise exactly fileSize bytes are taken, and any initialData counts toward that total
        // and is written first.
        Log.d(TAG, "Receiving file: $fileName, size: ${if (fileSize == -1L) "unknown" else fileSize}")
        
        val uniqueFilePath = getUniqueFilePath(fileName)
        val file = File(uniqueFilePath)
        val fos = FileOutputStream(file)
        val buffer = ByteArray(bufferSize)
        var totalRead = 0L
        
        try {
            // 如果有初始数据，先写入
            if (initialData != null && initialLength > 0) {
                // Initial data is capped at the declared size: with initialLength 5000 and
                // fileSize 3000, only 3000 bytes are written and the read loop below does not run.
                val writeLength = if (fileSize != -1L) minOf(initialLength.toLong(), fileSize).toInt() else initialLength
                fos.write(initialData, 0, writeLength)
                totalRead = writeLength.toLong()
            }
            
            // 继续接收剩余数据
            if (fileSize == -1L) {
                // 文件大小未知，读取直到连接关闭
                var bytesRead: Int
                // Progress here is logged only when the running total lands exactly on a multiple
                // of 102400 bytes, which depends on how the stream splits its reads.
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    fos.write(buffer, 0, bytesRead)
                    totalRead += bytesRead
                    
                    // 输出进度
                    if (totalRead % (100 * 1024) == 0L) { // 每100KB输出一次
                        Log.d(TAG, "Receiving progress: ${totalRead / 1024} KB")
                    }
                }
            } else {
                // 文件大小已知，按大小读取
                while (totalRead < fileSize) {
                    // Reads no further than what is still owed, so the next file's bytes stay in
                    // the stream.
                    val bytesRead = inputStream.read(buffer, 0, minOf(buffer.size.toLong(), fileSize - totalRead).toInt())
                    // A stream that ends short of the size is a failed receive: the partial file is removed below
                    if (bytesRead == -1) throw IOException("Connection closed after $totalRead of $fileSize bytes")
                    
                    // Each read was already capped at the bytes still owed, so this minimum equals
                    // bytesRead.
                    val remaining = minOf(bytesRead.toLong(), fileSize - totalRead)
                    fos.write(buffer, 0, remaining.toInt())
                    totalRead += remaining
                    
                    // 输出进度
                    val progress = (100 * totalRead / fileSize).toInt()
                    // progress is a whole-number percentage, so with fileSize 819200 each full
                    // 8192-byte chunk adds 1% and every tenth chunk is logged.
                    if (progress % 10 == 0) { // 每10%输出一次
                        Log.d(TAG, "Receiving progress: $progress%")
                    }
                }
            }
            
            fos.flush()
            Log.d(TAG, "File received successfully: $uniqueFilePath, total read: $totalRead bytes")
            
            return uniqueFilePath
        } catch (e: IOException) {
            Log.e(TAG, "Error receiving file: ${e.message}")
            // 发生错误时，删除未完成的文件
            if (file.exists()) {
                // The file is removed before the exception is rethrown, so a failed transfer
                // leaves no partial file, and the finally block still closes the stream.
                file.delete()
            }
            throw e
        } finally {
            fos.close()
        }
    }
    
    // 获取已接收的文件列表
    fun getReceivedFiles(): List<File> {
        val dir = File(downloadDir)
        // listFiles returns null when the folder is missing or unreadable, which becomes an empty
        // list, and subdirectories are left out.
        return dir.listFiles()?.filter { it.isFile } ?: emptyList()
    }
    
    // 删除接收的文件
    fun deleteFile(filePath: String): Boolean {
        val file = File(filePath)
        // This returns false for a missing path and otherwise the result of File.delete.
        return if (file.exists()) {
            file.delete()
        } else {
            false
        }
    }
    
    // 获取可读的文件大小
    fun getReadableFileSize(size: Long): String {
        if (size <= 0) return "0 B"
        
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val sizeDouble = size.toDouble()
        // unitIndex is the floor of log base 1024 of size: 1536 gives about 1.06, so the index is
        // 1 and the output is 1.50 KB.
        val unitIndex = (Math.log10(sizeDouble) / Math.log10(1024.0)).toInt()
        return String.format("%.2f %s", sizeDouble / Math.pow(1024.0, unitIndex.toDouble()), units[unitIndex])
    }
}

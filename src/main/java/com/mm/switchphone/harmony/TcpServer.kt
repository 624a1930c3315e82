/*
 * Runs a TCP file receiver that serves one client at a time. start opens a background thread that
 * accepts a connection and hands it to handleClientMessages. That method reads raw bytes and
 * parses the text markers "total:", "fileList:" and "disconnect", then passes file bytes to
 * FileReceiver through receiveFileData. The socket and stream fields are shared by the accept
 * loop, the parser and receiveFileData. The parser can swap dataInputStream for a stream that
 * replays bytes it has already read. Every callback is posted to the main looper, so it runs later
 * on the UI thread. stop clears isRunning and closes the client and server sockets, and it also
 * runs when the server thread ends.
 */
package com.mm.switchphone.harmony

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.JsonParser
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.SequenceInputStream
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException

/**
 * ipAddress is used only in a log line; the server socket is created with a port alone, so it
 * listens on every local interface.
 */
class TcpServer(private val ipAddress: String) {
    private lateinit var serverSocket: ServerSocket
    /**
     * Set by the accept loop for the current client; closeClientConnection closes these three and
     * sets them back to null.
     */
    private var clientSocket: Socket? = null
    private var dataInputStream: DataInputStream? = null
    private var dataOutputStream: DataOutputStream? = null
    /**
     * Read by both loops on the server thread and cleared by stop, which may run on another
     * thread, so the flag is volatile.
     */
    @Volatile private var isRunning = false
    
    // Callback functions
    private var onConnectCallback: (() -> Unit)? = null
    /**
     * Gets the file name and its size as text, which is "-1" when the size is unknown.
     */
    private var onFileReceivedCallback: ((String, String) -> Unit)? = null
    /**
     * Gets the file name and the path returned by FileReceiver.receiveFile.
     */
    private var onReceiveCompleteCallback: ((String, String) -> Unit)? = null
    private var onDisconnectCallback: (() -> Unit)? = null
    /**
     * Gets the number from a "total:" message, or 0 when that text is not an integer.
     */
    private var onTotalFilesCallback: ((Int) -> Unit)? = null
    
    // Main thread handler
    private val handler = Handler(Looper.getMainLooper())
    
    companion object {
        private const val TAG = "TcpServer"
        private const val PORT = 8080
        // Accept timeout in milliseconds; when no client arrives in time, the loop logs it and
        // calls accept again.
        private const val TIMEOUT = 60000
    }
    
    /**
     * Stores the callbacks before starting the thread, so the thread sees them from its first use.
     */
    fun start(
        onConnect: () -> Unit,
        onFileReceived: (String, String) -> Unit,
        onReceiveComplete: (String, String) -> Unit,
        onDisconnect: () -> Unit,
        onTotalFilesCallback: ((Int) -> Unit)? = null
    ) {
        onConnectCallback = onConnect
        onFileReceivedCallback = onFileReceived
        onReceiveCompleteCallback = onReceiveComplete
        onDisconnectCallback = onDisconnect
        this.onTotalFilesCallback = onTotalFilesCallback
        
        Thread {
            try {
                // Binding can fail, for example when the port is taken; control then goes to the
                // outer catch and on to stop.
                serverSocket = ServerSocket(PORT)
                // 设置服务器套接字超时时间
                serverSocket.soTimeout = TIMEOUT
                // Set only after the bind succeeds, so the accept loop never runs without a
                // socket.
                isRunning = true
                
                Log.d(TAG, "TCP server started on $ipAddress:$PORT")
                
                // Main server loop
                while (isRunning) {
                    try {
                        // Wait for client connection
                        clientSocket = serverSocket.accept()
                        // handleClientMessages below blocks this thread until the client leaves,
                        // so a second client is not accepted until then.
                        Log.d(TAG, "Client connected: ${clientSocket?.inetAddress?.hostAddress}")
                        
                        // Initialize data streams
                        dataInputStream = DataInputStream(BufferedInputStream(clientSocket?.getInputStream()))
                        dataOutputStream = DataOutputStream(clientSocket?.getOutputStream())
                        
                        // Notify connection established
                        handler.post { onConnectCallback?.invoke() }
                        
                        // Handle client messages
                        handleClientMessages()
                        
                    } catch (e: SocketTimeoutException) {
                        // 服务器套接字超时，这是预期的行为，继续循环
                        Log.d(TAG, "Socket timeout, continue listening")
                    } catch (e: IOException) {
                        // When stop closes the sockets, accept or a read throws; isRunning is
                        // already false then, so nothing is logged.
                        if (isRunning) {
                            Log.e(TAG, "IOException in TCP server: ${e.message}")
                            closeClientConnection()
                        }
                    }
                }
            } catch (e: IOException) {
                Log.e(TAG, "Failed to start TCP server: ${e.message}")
            } finally {
                // Runs on every exit, including a failed bind; since closeClientConnection always
                // posts onDisconnect, the UI hears a disconnect even when no client ever
                // connected.
                stop()
            }
        }.start()
    }
    
    /**
     * A state machine over one connection. In text mode, read bytes build up in messageBuilder
     * until whole markers can be cut out. Once a file list is known, the bytes left over become
     * the first file. After that, isReceivingFile sends later reads straight to the file for the
     * current index. It returns on a "disconnect" message, at end of stream or on an error, and
     * always closes the client.
     */
    private fun handleClientMessages() {
        try {
            // The same buffer is reused for every read; text that is split across reads is joined
            // again in messageBuilder.
            val buffer = ByteArray(4096)
            var bytesRead: Int
            var messageBuilder = StringBuilder()
            
            // 用于处理文件接收状态
            var isReceivingFile = false
            var currentFileName = ""
            var currentFileSizeText = ""
            var currentFileSize = 0L
            
            // 用于处理多文件传输
            var totalFiles = 0
            // Each entry may hold the keys "name" (String), "size" (Long) and "index" (Int); any
            // of them may be missing.
            var fileList = mutableListOf<HashMap<String, Any>>()
            var hasParsedFileList = false
            var currentFileIndex = 0
            
            // 标记是否是初始接收状态
            var isInitialState = true
            
            // isConnected stays true once the socket has connected, so the peer closing is noticed
            // only by the -1 read below.
            receiveLoop@ while (isRunning && clientSocket?.isConnected == true) {
                // Reads stop at the end of the file being received, and a zero-byte file reads nothing.
                val nextFileSize = if (isReceivingFile) currentFileSize else if (hasParsedFileList && currentFileIndex < fileList.size) fileList[currentFileIndex]["size"].toString().toLongOrNull() ?: -1L else -1L
                // A zero size gives bytesRead 0 without touching the stream, and a null stream
                // counts as end of stream.
                bytesRead = if (nextFileSize == 0L) 0 else dataInputStream?.read(buffer, 0, if (nextFileSize > 0) minOf(nextFileSize, buffer.size.toLong()).toInt() else buffer.size) ?: -1
                
                // Also reached when dataInputStream has been set to null by a close.
                if (bytesRead == -1) {
                    // Client disconnected
                    break
                }
                
                // One char a byte, so text split across reads stays whole and file bytes after a message can be had back
                val messageChunk = String(buffer, 0, bytesRead, Charsets.ISO_8859_1)
                
                if (!isReceivingFile) {
                    messageBuilder.append(messageChunk)
                    // Holds every byte not yet used, including what is left over from earlier
                    // reads.
                    var message = messageBuilder.toString()
                    // 处理可能包含多个消息标记的情况
                    while (true) {
                        // 定义消息标记
                        val markers = listOf("total:", "fileList:", "disconnect")
                        // 查找第一个出现的消息标记
                        val startIndex = markers.mapNotNull { marker ->
                            val index = message.indexOf(marker)
                            // The earliest marker wins, and text before it is dropped by the
                            // substring at startIndex; for example, "xxtotal:3" gives startIndex
                            // 2.
                            if (index != -1) index else null
                        }.minOrNull() ?: -1
                        
                        // The builder is left untouched here, so the file branches below can treat
                        // what it holds as file bytes.
                        if (startIndex == -1) {
                            // 没有消息标记，可能是直接传输文件内容
                            break
                        }
                        
                        // 先尝试查找换行符作为消息结束
                        var endIndex = message.indexOf('\n')
                        
                        // 如果换行符不在消息标记之后，按 total、fileList、disconnect 的顺序查找下一个消息标记
                        if (endIndex == -1 || endIndex <= startIndex) {
                            // Example: "total:3fileList:[..." has no newline, so the message ends
                            // at index 7, where "fileList:" begins.
                            val nextTotalIndex = message.indexOf("total:", startIndex + 1)
                            val nextFileListIndex = message.indexOf("fileList:", startIndex + 1)
                            val nextDisconnectIndex = message.indexOf("disconnect", startIndex + 1)
                            endIndex = when {
                                nextTotalIndex != -1 -> nextTotalIndex
                                nextFileListIndex != -1 -> nextFileListIndex
                                nextDisconnectIndex != -1 -> nextDisconnectIndex
                                // 如果找不到结束位置，使用消息结尾
                                else -> message.length
                            }
                        }
                        
                        // The file list has no terminator: it ends where its JSON array closes, and file bytes may follow it
                        if (message.startsWith("fileList:", startIndex)) {
                            var listEnd = message.indexOf(']', startIndex)
                            // Tries each ']' in turn until the text after "fileList:" (9 chars)
                            // parses as JSON, so a ']' inside a file name does not end the list
                            // too early.
                            while (listEnd != -1 && runCatching { JsonParser.parseString(message.substring(startIndex + 9, listEnd + 1)) }.isFailure) listEnd = message.indexOf(']', listEnd + 1)
                            // Example: in fileList:[{"name":"a]b","size":3}]xyz the first ']'
                            // fails to parse and the second succeeds, so "xyz" is left over as
                            // file bytes.
                            if (listEnd != -1) endIndex = listEnd + 1
                            // A list cut off at the end of what has arrived waits for the rest
                            else if (endIndex == message.length) { messageBuilder = StringBuilder(message.substring(startIndex)); continue@receiveLoop }
                        }
                        
                        // 提取单个消息
                        val singleMessage = message.substring(startIndex, endIndex)
                        // Only messages that start with a marker get this far, since the text is
                        // cut at startIndex.
                        Log.d(TAG, "Received single message: $singleMessage")
                        
                        // 处理单个消息
                        when {
                            // 接收总文件数
                            singleMessage.startsWith("total:") -> {
                                // substring(6) skips "total:"; "total: 5" gives 5, while "total:x"
                                // gives 0.
                                totalFiles = singleMessage.substring(6).trim().toIntOrNull() ?: 0
                                Log.d(TAG, "Total files to receive: $totalFiles")
                                // 通知总文件数
                                handler.post { onTotalFilesCallback?.invoke(totalFiles) }
                                // 重置文件列表
                                fileList.clear()
                                // A new total voids any earlier list, so sized reads wait until a
                                // new fileList arrives.
                                hasParsedFileList = false
                                isInitialState = false
                                currentFileIndex = 0
                            }
                            // 解析文件列表
                            singleMessage.startsWith("fileList:") -> {
                                // Each byte was read as one ISO-8859-1 char; encoding back gives
                                // the original bytes, so a file name with multi-byte UTF-8
                                // characters decodes correctly.
                                val fileListContent = String(singleMessage.substring(9).trim().toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
                                Log.d(TAG, "File list content: $fileListContent")
                                try {
                                    val jsonValue = JsonParser.parseString(fileListContent)
                                    // JSON that is not an array leaves the list and
                                    // hasParsedFileList as they were.
                                    if (jsonValue.isJsonArray) {
                                        val array = jsonValue.asJsonArray
                                        fileList.clear()
                                        for (element in array) {
                                            if (element.isJsonObject) {
                                                val obj = element.asJsonObject
                                                val fileMap = HashMap<String, Any>()
                                                if (obj.has("name")) {
                                                    // Keeps only the last path part, so a sent name
                                                    // cannot point outside the folder that FileReceiver
                                                    // uses.
                                                    fileMap["name"] = fileNameOnly(obj.get("name").asString)
                                                }
                                                if (obj.has("size")) {
                                                    // A size that is not a number throws here; the catch
                                                    // below logs it, leaving the list partly filled and
                                                    // hasParsedFileList unchanged.
                                                    fileMap["size"] = obj.get("size").asLong
                                                }
                                                if (obj.has("index")) {
                                                    fileMap["index"] = obj.get("index").asInt
                                                }
                                                fileList.add(fileMap)
                                                Log.d(TAG, "Added file to list: $fileMap")
                                            }
                                        }
                                        hasParsedFileList = true
                                        currentFileIndex = 0
                                        Log.d(TAG, "Parsed file list, total files: ${fileList.size}")
                                    }
                                } catch (e: Exception) {
                                    Log.e(TAG, "Error parsing file list: ${e.message}", e)
                                }
                            }
                            // 断开连接
                            singleMessage == "disconnect" -> {
                                Log.d(TAG, "Received disconnect message")
                                // Returning runs the finally block, which closes this client; the
                                // accept loop then waits for the next one.
                                return
                            }
                            else -> {
                                // 不是已知消息标记，继续查找
                            }
                        }
                        
                        // 如果还有剩余消息，继续处理
                        if (endIndex < message.length) {
                            // 构建新的消息
                            message = message.substring(endIndex)
                            // The text from endIndex on stays for the next pass, or as file bytes
                            // when it holds no marker.
                            messageBuilder = StringBuilder(message)
                            continue
                        }
                        // 处理完所有消息
                        messageBuilder.clear()
                        // All buffered text is used up, so more bytes must be read.
                        continue@receiveLoop
                    }
                    
                    // 检查是否需要开始接收文件内容
                    if (hasParsedFileList && fileList.isNotEmpty() && currentFileIndex < fileList.size) {
                        // 从文件列表获取当前文件信息
                        Log.d(TAG, "No message markers found, assuming file content for file $currentFileIndex")
                        // Whatever text parsing left in the builder is the start of the current
                        // file.
                        val fileInfo = fileList[currentFileIndex]
                        currentFileName = fileInfo["name"] as String
                        currentFileSizeText = fileInfo["size"].toString()
                        
                        // 发送文件信息到主线程
                        postFileReceived(currentFileName, currentFileSizeText)
                        // A missing size turns into "null", and "null".toLongOrNull() gives -1,
                        // meaning unknown.
                        currentFileSize = fileInfo["size"].toString().toLongOrNull() ?: -1L
                        
                        // 计算当前缓冲区中的文件数据: what the builder holds after the messages before it
                        val combinedBuffer = messageBuilder.toString().toByteArray(Charsets.ISO_8859_1)
                        // Example: for a 100-byte file with 250 bytes buffered, the last 150 bytes
                        // go into a stream that is read before the socket, so the next file starts
                        // with them.
                        val fileDataLength = combinedBuffer.size
                        
                        // 处理缓冲区中的文件数据
                        if (fileDataLength > 0) {
                            // Bytes past this file belong to the next ones and are read again before the rest of the stream
                            if (currentFileSize in 0 until fileDataLength) dataInputStream = DataInputStream(SequenceInputStream(ByteArrayInputStream(combinedBuffer, currentFileSize.toInt(), fileDataLength - currentFileSize.toInt()), dataInputStream))
                            // 接收文件数据
                            receiveFileData(currentFileName, currentFileSize, combinedBuffer, fileDataLength)
                        } else {
                            // Nothing is buffered, so FileReceiver gets every byte of this file
                            // from the stream.
                            receiveFileData(currentFileName, currentFileSize, ByteArray(0), 0)
                        }
                        
                        // 检查是否是最后一个文件
                        if (currentFileIndex >= fileList.size - 1) {
                            // 是最后一个文件，文件接收完成
                            Log.d(TAG, "All files received")
                            isReceivingFile = false
                            // Moving past the end of the list keeps this branch from running again
                            // for the same list.
                            currentFileIndex++
                        } else {
                            // 准备接收下一个文件
                            currentFileIndex++
                            Log.d(TAG, "Preparing for next file: $currentFileIndex")
                            val nextFileInfo = fileList[currentFileIndex]
                            currentFileName = nextFileInfo["name"] as String
                            currentFileSizeText = nextFileInfo["size"].toString()
                            // 发送下一个文件信息到主线程
                            postFileReceived(currentFileName, currentFileSizeText)
                            currentFileSize = nextFileInfo["size"].toString().toLongOrNull() ?: -1L
                            // The next read caps itself at this file's size and goes to the
                            // receiving branch below.
                            isReceivingFile = true
                        }
                        
                        // 重置消息构建器
                        messageBuilder.clear()
                        isInitialState = false
                    } else if (isInitialState) {
                        // 如果没有文件列表或所有文件已接收完成，尝试处理为单个文件
                        Log.d(TAG, "No message markers found, assuming direct file content")
                        // Data came before any list, so it is saved as one file with a generated
                        // name and an unknown size.
                        currentFileName = "received_file_${System.currentTimeMillis()}.dat"
                        currentFileSizeText = "-1"
                        postFileReceived(currentFileName, currentFileSizeText)
                        currentFileSize = -1L // 未知大小，直到流结束
                        // Passes the whole current read as the first bytes; with size -1, the file
                        // runs to the end of the stream.
                        receiveFileData(currentFileName, -1L, buffer, bytesRead)
                        messageBuilder.clear()
                        Log.d(TAG, "Direct file content received")
                        isInitialState = false
                        currentFileIndex = 1
                        isReceivingFile = false
                    }
                } else {
                    // 正在接收文件; a file with no size is read to the end of the stream
                    receiveFileData(currentFileName, currentFileSize, buffer, bytesRead)
                    // Counts each file that finishes in receiving mode, for the checks against
                    // totalFiles and the list size.
                    currentFileIndex++
                    
                    if (totalFiles > 0 && currentFileIndex >= totalFiles) {
                        // 所有文件接收完成
                        Log.d(TAG, "All $totalFiles files received")
                    } else if (hasParsedFileList && fileList.isNotEmpty() && currentFileIndex < fileList.size) {
                        // 处理下一个文件
                        Log.d(TAG, "Continuing to next file: $currentFileIndex")
                        // Starts the next listed file; the continue skips the reset below, so
                        // receiving mode carries on.
                        val fileInfo = fileList[currentFileIndex]
                        currentFileName = fileInfo["name"] as String
                        currentFileSizeText = fileInfo["size"].toString()
                        // 发送文件信息到主线程
                        postFileReceived(currentFileName, currentFileSizeText)
                        currentFileSize = fileInfo["size"].toString().toLongOrNull() ?: -1L
                        isReceivingFile = true
                        continue
                    }
                    // 重置状态，回到消息解析
                    currentFileSize = 0L
                    isReceivingFile = false
                }
            }
        } catch (e: IOException) {
            // A close from stop makes the blocked read throw; that case is not logged.
            if (isRunning) {
                Log.e(TAG, "Error handling client messages: ${e.message}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error in handleClientMessages: ${e.message}", e)
        } finally {
            // Runs on every exit, including a "disconnect" message, and also posts onDisconnect.
            closeClientConnection()
        }
    }
    
    /**
     * Removes everything up to the last '/' or '\\'; "dir/sub\\a.txt" gives "a.txt", while "foo/",
     * "." and ".." get a generated name that uses the current time.
     */
    private fun fileNameOnly(name: String): String {
        val base = name.substringAfterLast('/').substringAfterLast('\\')
        return if (base.isEmpty() || base == "." || base == "..") {
            "received_file_${System.currentTimeMillis()}.dat"
        } else {
            base
        }
    }
    
    // Takes the name and size as they are now: the main thread runs the callback later, when the locals may name the next file
    private fun postFileReceived(fileName: String, fileSizeText: String) {
        // Posts a lambda with its own copies of name and size, as the note above explains.
        handler.post { onFileReceivedCallback?.invoke(fileName, fileSizeText) }
    }
    
    /**
     * A new FileReceiver reads the rest of the file from the current dataInputStream, which may be
     * the replaying stream. On success, onReceiveComplete is posted; an IOException is only
     * logged, and no completion callback is posted. The stream has to be set when this runs, which
     * the accept loop does before handleClientMessages.
     */
    private fun receiveFileData(fileName: String, fileSize: Long, buffer: ByteArray, dataLength: Int) {
        try {
            val fileReceiver = FileReceiver()
            val savedPath = fileReceiver.receiveFile(fileName, fileSize, dataInputStream!!, buffer, dataLength)
            handler.post { onReceiveCompleteCallback?.invoke(fileName, savedPath) }
        } catch (e: IOException) {
            Log.e(TAG, "Error receiving file data: ${e.message}")
        }
    }
    
    /**
     * May run twice for one client, from handleClientMessages and from stop; each call posts
     * onDisconnect, even when nothing was open.
     */
    private fun closeClientConnection() {
        try {
            dataInputStream?.close()
            dataOutputStream?.close()
            clientSocket?.close()
            Log.d(TAG, "Client connection closed")
        } catch (e: IOException) {
            Log.e(TAG, "Failed to close client connection: ${e.message}")
        } finally {
            // Cleared in finally, so the fields are reset even when a close throws.
            dataInputStream = null
            dataOutputStream = null
            clientSocket = null
            // Notify disconnection
            handler.post { onDisconnectCallback?.invoke() }
        }
    }
    
    /**
     * Can be called from any thread; closing the server socket makes a blocked accept throw, and
     * the loop then exits because isRunning is false.
     */
    fun stop() {
        isRunning = false
        closeClientConnection()
        try {
            if (this::serverSocket.isInitialized) {
                serverSocket.close()
                Log.d(TAG, "TCP server socket closed")
            }
        } catch (e: IOException) {
            Log.e(TAG, "Failed to close server socket: ${e.message}")
        }
    }
}

/*
 * Holds one outgoing TCP connection to port 8080 and writes byte arrays or UTF-8 strings to it.
 * connect opens the socket on a new thread and stores the callbacks, which closeConnection also
 * uses later, so connect must run and succeed before sendData can send. Each sendData call checks
 * connection state on the caller's thread, then writes on its own thread under a lock on the
 * client, and any send failure closes the whole connection. Callbacks therefore run on background
 * threads, except early rejections in sendData, which run on the caller's thread.
 */
package com.mm.switchphone.harmony

import android.util.Log
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException

class TcpClient {
    companion object {
        private const val TAG = "TcpClient"
        private const val PORT = 8080
        private const val TIMEOUT = 60000 // 超时时间，60秒
    }
    
    /**
     * This is lateinit because it is assigned only on connect's worker thread, and sendData reads
     * it only after isConnected is true and the output stream is set.
     */
    private lateinit var socket: Socket
    private var dataInputStream: DataInputStream? = null
    private var dataOutputStream: DataOutputStream? = null
    /**
     * It is set true before the streams are created and cleared by every failure path and by
     * closeConnection; sendData requires it together with a non-null output stream.
     */
    private var isConnected = false
    private var onConnectCallback: (() -> Unit)? = null
    private var onErrorCallback: ((String) -> Unit)? = null
    private var onDisconnectCallback: (() -> Unit)? = null
    
    // 连接到服务器
    fun connect(ipAddress: String, onConnect: () -> Unit, onError: ((String) -> Unit)? = null, onDisconnect: (() -> Unit)? = null) {
        // The callbacks are kept in fields because closeConnection later fires onDisconnect from
        // any failure path, including send errors.
        this.onConnectCallback = onConnect
        this.onErrorCallback = onError
        this.onDisconnectCallback = onDisconnect
        
        Thread {
            try {
                // This constructor resolves the host and connects in one blocking step on the
                // worker thread, and the soTimeout set next limits blocking reads only.
                socket = Socket(ipAddress, PORT)
                socket.soTimeout = TIMEOUT
                
                // 禁用Nagle算法
                socket.tcpNoDelay = true
                
                // 设置发送缓冲区大小
                socket.sendBufferSize = 4 * 1024 // 4KB
                
                isConnected = true
                
                dataInputStream = DataInputStream(BufferedInputStream(socket.getInputStream()))
                dataOutputStream = DataOutputStream(socket.getOutputStream())
                
                Log.d(TAG, "TCP client connected to $ipAddress:$PORT")
                Log.d(TAG, "Socket configuration: tcpNoDelay=${socket.tcpNoDelay}, sendBufferSize=${socket.sendBufferSize}")
                onConnectCallback?.invoke()
            } catch (e: SocketTimeoutException) {
                // SocketTimeoutException is a subclass of IOException, so it must be caught first
                // to get its own message, and every branch also fires onDisconnect through
                // closeConnection.
                Log.e(TAG, "Socket timeout: ${e.message}")
                onErrorCallback?.invoke("连接超时")
                closeConnection()
            } catch (e: IOException) {
                Log.e(TAG, "IOException in TCP client: ${e.message}")
                onErrorCallback?.invoke("连接失败")
                closeConnection()
            } catch (e: Exception) {
                Log.e(TAG, "Unexpected error: ${e.message}")
                onErrorCallback?.invoke("连接出错")
                closeConnection()
            }
        }.start()
    }
    
    // 发送数据
    fun sendData(data: ByteArray, onSent: (() -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        // Rejections here call onError synchronously on the caller's thread, before any thread is
        // started.
        if (!isConnected || dataOutputStream == null) {
            Log.e(TAG, "sendData: Client not connected or output stream is null")
            onError?.invoke("客户端未连接")
            return
        }
        
        // 额外检查Socket状态
        try {
            if (socket.isClosed || !socket.isConnected || socket.isOutputShutdown) {
                Log.e(TAG, "sendData: Socket is closed, not connected, or output is shutdown")
                isConnected = false
                onError?.invoke("客户端未连接")
                return
            }
        } catch (e: Exception) {
            Log.e(TAG, "sendData: Error checking socket state: ${e.message}")
            isConnected = false
            onError?.invoke("客户端连接异常")
            return
        }
        
        // 在单独线程中发送数据
        Thread {
            // The lambda is not an object, so this inside synchronized is the TcpClient and
            // concurrent sends cannot interleave their bytes. Each call starts its own thread,
            // though, so the order in which writes take the lock need not match the order of the
            // calls.
            try {
                // 使用同步锁确保同一时间只有一个线程在发送数据
                synchronized(this) {
                    // 再次检查连接状态
                    if (!isConnected || dataOutputStream == null) {
                        // State is checked again under the lock because another send or a
                        // disconnect may have closed the connection after the first check.
                        onError?.invoke("客户端未连接")
                        return@Thread
                    }
                    if (socket.isClosed || !socket.isConnected || socket.isOutputShutdown) {
                        Log.e(TAG, "sendData: Socket or output stream is no longer valid")
                        isConnected = false
                        onError?.invoke("客户端连接异常")
                        return@Thread
                    }
                    
                    Log.d(TAG, "Starting to send data, total size: ${data.size} bytes")
                    
                    // 一次性发送数据
                    dataOutputStream?.write(data)
                    
                    // 强制刷新流
                    dataOutputStream?.flush()
                    
                    Log.d(TAG, "Data sent and flushed: ${data.size} bytes")
                }
                
                Log.d(TAG, "Data sent successfully, total size: ${data.size} bytes")
                // onSent runs on the sending thread after the lock is released.
                onSent?.invoke()
            } catch (e: IOException) {
                Log.e(TAG, "Error sending data: ${e.message}")
                // A failed write tears down the whole connection, so later sends are rejected
                // until connect succeeds again.
                isConnected = false
                onError?.invoke("发送失败: ${e.message}")
                closeConnection()
            } catch (e: Exception) {
                Log.e(TAG, "Unexpected error sending data: ${e.message}")
                isConnected = false
                onError?.invoke("发送异常: ${e.message}")
                closeConnection()
            }
        }.start()
    }
    
    // 断开连接并关闭所有资源
    fun disconnect() {
        closeConnection()
    }
    
    // 内部方法，关闭连接并清理资源
    private fun closeConnection() {
        // onDisconnect is fired in the finally block, so it runs on every call, even when closing
        // a stream throws.
        try {
            dataInputStream?.close()
            dataOutputStream?.close()
            // 连接失败时socket可能尚未创建
            if (::socket.isInitialized) {
                socket.close()
            }
            Log.d(TAG, "TCP client connection closed")
        } catch (e: IOException) {
            Log.e(TAG, "Failed to close TCP client connection: ${e.message}")
        } finally {
            isConnected = false
            onDisconnectCallback?.invoke()
        }
    }
    
    // 检查连接状态
    fun isConnected(): Boolean {
        return isConnected
    }
    
    // 发送字符串消息
    fun sendString(data: String, onSent: (() -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        // Only the UTF-8 bytes are sent, with no length prefix or terminator, so the receiver must
        // find message boundaries itself.
        val bytes = data.toByteArray(Charsets.UTF_8)
        sendData(bytes, onSent, onError)
    }
}

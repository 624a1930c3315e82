/*
 * Runs the receiving side: createServer listens on port 8003, accepts one connection and hands it
 * to a ServerThread on a new thread. All state sits in static fields so close and updateCallBack
 * can reach it without an instance. A connection from localhost is closed and the listener
 * recreated. CheckSocketThread probes the accepted socket once a second and reports a disconnect
 * on the first failure.
 */
package com.mm.switchphone.utils.socket;

import android.os.Looper;

import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * 服务端 socket
 */
public class MyServer {

    /**
     * Read by CheckSocketThread; updateCallBack also forwards it to the running ServerThread.
     */
    private static ConnectCallBack connectCallBack;

    public static ServerSocket        serverSocket;
    public static Socket socket;

    public static ServerThread serverThread;

    /**
     * Closes the accepted socket, then the listener, then the ServerThread; an IOException from a
     * socket close skips the steps after it.
     */
    public static void close() {
        try {
            if (socket != null)
                socket.close();
            if (serverSocket != null)
                serverSocket.close();
            if(serverThread!=null){
                serverThread.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocks in accept and then in Looper.loop, so the calling thread does not return while a
     * session is open; bind and accept failures are only logged.
     */
    public static void createServer(ConnectCallBack callBack) {
        try {
            connectCallBack = callBack;

            // If the port is still held by another listener this throws, and created is never
            // called.
            serverSocket = new ServerSocket(8003);
            //通知服务端创建成功，用来实现提示信息
            callBack.created();

            //接受客户端,此客户要连接到本机的8003
            socket = serverSocket.accept();

            socket.setTcpNoDelay(true);

            // 本机连接时关闭并重新创建服务
            if (socket.getInetAddress().getHostName().equals("localhost")) {
                // Closes everything and recurses to accept again, adding one stack frame for each
                // localhost connection.
                close();
                // 重新连接socket
                createServer(callBack);
            } else {
                //通知连接服务端成功，用来实现提示信息
                callBack.connected();
                Looper.prepare();
                serverThread = new ServerThread(socket, callBack);
                // ServerThread reads on its own thread while this thread stays in the Looper.
                new Thread(serverThread).start();
                Looper.loop();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void updateCallBack(ConnectCallBack callBack) {
        connectCallBack = callBack;
        if(serverThread!=null){
            serverThread.updateCallBack(callBack);
        }
    }

    public static class CheckSocketThread extends Thread {
        @Override
        public void run() {
            while (true) {
                try {

                    // Urgent-data probe; it throws once the connection breaks, which is the only
                    // disconnect signal here, while an interrupted sleep is logged and the loop
                    // goes on.
                    MyServer.socket.sendUrgentData(0xFF);

                    Thread.sleep(1000);

                } catch (IOException ex) {
                    // 客户端记录socket断开和取消，通知UI显示
                    if (connectCallBack != null) {
                        connectCallBack.disconnect();
                        close();
                    }
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public interface ConnectCallBack {
        void created();

        void connected();

        void disconnect();

        void isExchange(DivDirInfo[] divDirInfos);

        void updateList(ArrayList<FileInfoMini> fileInfos);

        void progress(long progress, long transferred, String fileName, int fileType, long typeTransferred);

        void receiveDeviceName(String[] deviceNames);
    }
}

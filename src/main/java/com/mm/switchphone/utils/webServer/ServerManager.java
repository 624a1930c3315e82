/*
 * Holds one static ServerSocket and offers start, stop and broadcast calls on it. Start must run
 * first, because Stop and Disconnect both use that shared instance.
 */
package com.mm.switchphone.utils.webServer;

import com.mm.switchphone.utils.ReflectUtil;

import java.nio.channels.ServerSocketChannel;

public class ServerManager {
    private static ServerSocket serverSocket;
    public boolean Start(int port) {
        // Negative ports are refused. Port 0 passes and goes to InetSocketAddress, which then lets
        // the system pick a free port.
        if (port < 0) {
            return false;
        }
        try {
            serverSocket = new ServerSocket(port);
            serverSocket.start();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    public boolean Stop(){
        try {
            serverSocket.clearVisitors();
            // The channel fetched through ReflectUtil under the name "server" is closed first. If
            // that step fails, the error is logged and stop is still attempted.
            ServerSocketChannel server = (ServerSocketChannel)ReflectUtil.getValue(serverSocket,"server");
            server.close();

        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            serverSocket.stop();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    public void Disconnect(String message){
        serverSocket.SendMessageToUser(message);
    }
}

/*
 * UDP discovery of devices on the same network. run binds one socket and starts a receive thread,
 * then broadcasts a FIND_DEVICE_REQ JSON packet once a second until it is stopped. handleReply
 * parses each received packet: it passes CREATE_SERVER and CREATE_SERVER_OK messages to the
 * abstract callbacks, and it records each FIND_DEVICE_RSP sender once per host in devices. For a
 * newly recorded device, receiveOnce replies with FIND_DEVICE_CHK and reports the device through
 * onDeviceFound. stopDiscovery closes the shared socket and sets the flag that both loops poll.
 */
package unnamed;

import com.google.gson.Gson;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.switchPhone.bean.Device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 查找在同一个热点下面的设备
 */
public abstract class DeviceDiscoveryThread extends Thread {

    public DatagramSocket socket; //第一: 收数据 第二: 发数据(用来查找)
    /**
     * Polled by the send loop in run and by the receive thread, so it is volatile.
     */
    public volatile boolean stopped;
    /**
     * Appended to in handleReply, which skips any host that is already listed.
     */
    public List<FoundDevice> devices = new ArrayList<>();
    public String deviceName;

    public DeviceDiscoveryThread(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * 发现新设备
     */
    public abstract void onDeviceFound(FoundDevice device);

    /**
     * 收到服务器创建成功的回复
     *
     * @param host 服务器ip
     */
    public abstract void onServerAck(String host);

    /**
     * 查找设备服务开始
     */
    public abstract void onStart();

    /**
     * 客户端请求创建服务器
     */
    public abstract void onCreateServerRequest(DatagramPacket datagramPacket);

    /**
     * 接收广播回调 不停地发 不停地收
     */
    private void receiveLoop() {
        // receive blocks with no timeout. Once stopped is set, the loop exits only after receive
        // returns or throws, for example when stopDiscovery closes the socket.
        while (!stopped) {// 如果没有停止, 就接收数据
            receiveOnce();
        }
    }

    /**
     * 将设备信息编码为JSON字节
     */
    public final byte[] encodeDevice(String action) {
        // The payload is the Gson JSON of Device(name, action, "android"), encoded with the
        // platform default charset.
        Device device = new Device(deviceName, action, "android");
        Gson gson = new Gson();
        return gson.toJson(device).getBytes();
    }

    /**
     * 解析接收到的数据
     *
     * @param datagramPacket 接收到的数据包
     * @return true:表明客户端收到了服务端的回复 false:未收到服务端回复
     */
    public final boolean handleReply(DatagramPacket datagramPacket) {
        try {
            // The whole 1024-byte buffer is decoded, and trim strips the trailing NUL padding. The
            // text is then cut after the first '}', so bytes past a flat JSON object are ignored;
            // an object with nested braces would be cut short.
            String deviceInfo = new String(datagramPacket.getData()).trim();
            int index = deviceInfo.indexOf("}");
            if (index > 0) {
                deviceInfo = deviceInfo.substring(0, index + 1);
            }
            // A packet with no source address is ignored.
            if (datagramPacket.getAddress() == null) return false;
            String host = datagramPacket.getAddress().getHostAddress();
            int port = datagramPacket.getPort();

            Gson gson = new Gson();
            Device device = gson.fromJson(deviceInfo, Device.class);

            // The Device type field selects the message kind. A type outside the three handled
            // here falls through and returns false.
            if (device.getType().equals("CREATE_SERVER")) {// 如果是创建服务器的请求
                onCreateServerRequest(datagramPacket);
                return false;
            } else if (device.getType().equals("CREATE_SERVER_OK")) {
                onServerAck(host);
                return false;
            } else if (device.getType().equals("FIND_DEVICE_RSP")) { // 客户端收到服务端的回复数据
                // Only the first response from a host address counts. Repeats return false, so no
                // second FIND_DEVICE_CHK is sent to that host.
                for (FoundDevice d : devices) {
                    if (d.getHost().equals(host)) {
                        return false;
                    }
                }

                FoundDevice found = new FoundDevice();
                found.setName(device.getName());
                found.setPhoneType(device.getPhoneType());
                found.setHost(host);
                found.setPacket(datagramPacket);
                found.setPort(port);
                devices.add(found);
                return true; // 表示可以回复数据 因为客户端收到服务端的回复数据之后需要再次回复
            }
        } catch (Exception e) {
            // If parsing fails, a raw text match on CREATE_SERVER still calls
            // onCreateServerRequest, and then the exception is logged.
            String receiveMsg = new String(datagramPacket.getData()).trim();
            if (receiveMsg.contains("CREATE_SERVER")) {
                onCreateServerRequest(datagramPacket);
            }
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 向请求方回复服务器创建成功
     */
    public void sendServerAck(DatagramPacket packet, String hostAddress) {
        try {
            // Replies to the request's source address and port with a CREATE_SERVER_OK payload.
            // Send failures are only logged.
            Device device = new Device(deviceName, "CREATE_SERVER_OK", "android");
            Gson gson = new Gson();
            byte[] bytes = gson.toJson(device).getBytes();
            DatagramPacket ack = new DatagramPacket(bytes, bytes.length,
                    packet.getAddress(), packet.getPort());
            ack.setData(bytes);
            socket.send(ack);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopDiscovery() {
        // Closing the socket makes a blocked receive throw, which lets the receive loop come back
        // round and check stopped.
        if (socket != null) {
            socket.close();
        }
        stopped = true;
    }

    public final void receiveOnce() {
        //等待客户端发送穿数据
        byte[] buffer = new byte[1024];
        // A fresh 1024-byte buffer is used for each call; a longer datagram is truncated to fit
        // it.
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            packet.setData(buffer); // 等待接收数据 阻塞的
            socket.receive(packet);
            if (packet.getLength() > 0) {// 有数据接收到
                String host = packet.getAddress().getHostAddress();
                if (handleReply(packet)) {
                    // 客户端收到服务端的回复数据之后，客户端向服务端回复数据
                    packet.setData(encodeDevice("FIND_DEVICE_CHK"));
                    socket.send(packet); // 客户端向服务端回复数据
                    onDeviceFound(devices.get(devices.size() - 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送udp广播  等待 回复该广播  同时接收正常数据
     */
    @Override
    public void run() {
        try {
            onStart();
            // Sending and receiving share this port, which defaults to 9000 and can be overridden
            // with the system property switchphone.radar.localPort.
            socket = new DatagramSocket(Integer.getInteger("switchphone.radar.localPort", 9000)); // 绑定端口号(收发数据)
            socket.setSoTimeout(0); // 无超时

            InetAddress broadcast = InetAddress.getByName(System.getProperty("switchphone.radar.broadcast",
                    WifiConnector.isHotspotEnabled(AppContext.getInstance()) ? "192.168.43.255" : "255.255.255.255"));
            int port = Integer.getInteger("switchphone.radar.port", 9000); // 指定广播的目的地端口号

            byte[] bytes = new byte[1024];
            // The initial buffer is only a placeholder; setData replaces the payload before each
            // send.
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, broadcast, port); // 创建广播包
            // 接收连接
            new Thread(this::receiveLoop).start();
            // Send errors and interrupted sleeps are logged and the loop carries on, so it ends
            // only when stopped is set.
            while (!stopped) { // 发送数据
                try {
                    packet.setData(encodeDevice("FIND_DEVICE_REQ"));
                    socket.send(packet);
                    Thread.sleep(1000); // 每秒发送
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs once the send loop has ended or setup has thrown; it closes the socket for the
            // receive thread too.
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Equality and hashCode use only host, so host must be set before an instance goes into a
     * hash-based collection. handleReply sets it from the packet's source address.
     */
    public static class FoundDevice {

        public String phoneType;
        public String name;
        public String host;
        public DatagramPacket packet;

        public String getHost() {
            return host;
        }

        public String getName() {
            return name;
        }

        public DatagramPacket getPacket() {
            return packet;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FoundDevice) {
                String host = ((FoundDevice) obj).getHost();
                return this.host.equals(host);
            }
            return super.equals(obj);
        }

        public void setPacket(DatagramPacket packet) {
            this.packet = packet;
        }

        public void setPort(int port) {

        }

        /**
         * Returns the phoneType field.
         */
        public String getType() {
            return phoneType;
        }

        public void setPhoneType(String phoneType) {
            this.phoneType = phoneType;
        }

        @Override
        public int hashCode() {
            return host.hashCode();
        }
    }
}

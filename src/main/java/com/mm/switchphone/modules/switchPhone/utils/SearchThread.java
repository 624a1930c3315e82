/*
 * Finds peer devices on the local network by UDP broadcast on port 9000 and runs the handshake
 * that decides which side creates the server. run binds the socket and starts a receiver thread
 * that loops over waitMsg, then broadcasts a find request every second until mStop is set.
 * parsePack sorts incoming JSON Device packets by type. A find response adds a new device by IP
 * and triggers a check reply and onSearchFound, while create-server messages go to the setUpServer
 * and connectDevice hooks that a subclass supplies. close or stopSearch closes the shared socket
 * and sets mStop, which ends both loops.
 */
package com.mm.switchphone.modules.switchPhone.utils;

import com.google.gson.Gson;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.switchPhone.bean.Device;
import com.mm.switchphone.utils.WifiAdmin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class SearchThread extends Thread {

    /**
     * 查找端口
     */
    private static final int DEVICE_FIND_PORT = 9000;

    private static final String PACKET_TYPE_FIND_DEVICE_REQ_10 = "FIND_DEVICE_REQ";

    private static final String PACKET_TYPE_FIND_DEVICE_RSP_11 = "FIND_DEVICE_RSP";

    private static final String PACKET_TYPE_FIND_DEVICE_CHK_12 = "FIND_DEVICE_CHK";

    private static final String PACKET_TYPE_CREATE_SERVER = "CREATE_SERVER";

    private static final String PACKET_TYPE_CREATE_SERVER_OK = "CREATE_SERVER_OK";

    /**
     * 接收设备应答消息超时时间
     */
    private static final int RECEIVE_TIME_OUT = 0;

    /**
     * 处理设备应答消息的最大个数
     */
    private static final int RESPONSE_DEVICE_MAX = 200;

    /**
     * 查找到的设备列表
     */
    private List<DeviceBean> mDeviceSet = new ArrayList<>();

    /**
     * UDP主机Socket
     */
    private DatagramSocket hostSocket;

    /**
     * 设备IP地址
     */
    private String mDeviceIP;

    private String mPackType;

    /**
     * Volatile because close or stopSearch sets it on another thread, and both the broadcast loop
     * and the receiver loop read it.
     */
    private volatile boolean mStop;

    private String deviceName;

    public SearchThread(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * 封装广播包
     */
    private byte[] packData(String type) {
        // Serializes a Device with this device's name, the given packet type and a fixed platform
        // tag to JSON, encoded with the default charset.
        Device device = new Device(deviceName, type, "android");
        String data = new Gson().toJson(device);
        return data.getBytes();
    }

    /**
     * 处理设备应答消息
     */
    private boolean parsePack(DatagramPacket packet) {
        try {
            // getData returns the whole buffer, so trailing zero bytes are trimmed and the text is
            // cut after the first closing brace; only a flat JSON object survives whole. A brace
            // at index 0 leaves the text unchanged.
            String json = new String(packet.getData()).trim();
            int index = json.indexOf("}");
            if (index > 0) {
                json = json.substring(0, index + 1);
            }
            if (packet.getAddress() == null) {
                return false;
            }
            String ip = packet.getAddress().getHostAddress();
            int port = packet.getPort();
            Device device = new Gson().fromJson(json, Device.class);
            // CREATE_SERVER hands the packet to setUpServer, and CREATE_SERVER_OK connects to the
            // sender's IP. Both return false, so waitMsg sends no check reply.
            if (device.getType().equals(PACKET_TYPE_CREATE_SERVER)) {
                setUpServer(packet);
                return false;
            } else if (device.getType().equals(PACKET_TYPE_CREATE_SERVER_OK)) {
                connectDevice(ip);
                return false;
            } else if (device.getType().equals(PACKET_TYPE_FIND_DEVICE_RSP_11)) {
                // A response from an IP already listed is ignored, so each device is reported once
                // per search.
                for (DeviceBean bean : mDeviceSet) {
                    if (bean.getIp().equals(ip)) {
                        return false;
                    }
                }
                DeviceBean deviceBean = new DeviceBean();
                deviceBean.setName(device.getName());
                deviceBean.setType(device.getPhoneType());
                deviceBean.setIp(ip);
                deviceBean.setPack(packet);
                deviceBean.setPort(port);
                mDeviceSet.add(deviceBean);
                // true makes waitMsg send a check reply and report the device just appended.
                return true;
            }
        } catch (Exception e) {
            // If parsing fails but the raw text contains CREATE_SERVER, the packet still goes to
            // setUpServer. This substring also matches CREATE_SERVER_OK.
            if (new String(packet.getData()).trim().contains(PACKET_TYPE_CREATE_SERVER)) {
                setUpServer(packet);
            }
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 等待接收到达的应答数据包
     */
    private void waitMsg() {
        // A fresh zeroed buffer on each call keeps parsePack's trim working, because no bytes from
        // earlier packets remain.
        byte[] buf = new byte[1024];
        DatagramPacket recvPack = new DatagramPacket(buf, buf.length);
        try {
            recvPack.setData(buf);
            // With a timeout of 0 this blocks until a packet arrives. Closing the socket makes it
            // throw; the exception is caught below, and the loop then re-checks mStop.
            hostSocket.receive(recvPack);
            if (recvPack.getLength() > 0) {
                mDeviceIP = recvPack.getAddress().getHostAddress();
                if (parsePack(recvPack)) {
                    // Reuses the received packet, which still carries the sender's address and
                    // port, to send the check reply straight back.
                    recvPack.setData(packData(PACKET_TYPE_FIND_DEVICE_CHK_12));
                    hostSocket.send(recvPack);
                    onSearchFound(mDeviceSet.get(mDeviceSet.size() - 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // Closing the socket unblocks the receiver's pending receive; stopSearch does the same.
        if (hostSocket != null) hostSocket.close();
        mStop = true;
    }

    @Override
    public void run() {
        try {
            onSearchStart();
            // Bound to the same port that broadcasts are aimed at, so packets peers send to that
            // port reach this socket.
            hostSocket = new DatagramSocket(DEVICE_FIND_PORT);
            hostSocket.setSoTimeout(RECEIVE_TIME_OUT);
            byte[] data = new byte[1024];
            // Chooses between two fixed destination addresses depending on whether WifiAdmin
            // reports the Wi-Fi hotspot enabled.
            InetAddress destAddress = InetAddress.getByName(WifiAdmin.isWifiApEnabled(AppContext.getInstance()) ? "192.168.43.255" : "255.255.255.255");
            DatagramPacket sendPack = new DatagramPacket(data, data.length, destAddress, DEVICE_FIND_PORT);
            // 循环接收应答数据
            new Thread(() -> {
                while (!mStop) {
                    waitMsg();
                }
            }).start();
            // Broadcasts a find request about once a second. Send errors and interrupts are
            // printed and the loop goes on, so only mStop ends it.
            while (!mStop) {
                try {
                    sendPack.setData(packData(PACKET_TYPE_FIND_DEVICE_REQ_10));
                    this.hostSocket.send(sendPack);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing on exit also ends a receiver blocked in receive.
            if (hostSocket != null) {
                hostSocket.close();
            }
        }
    }

    public abstract void connectDevice(String ip);

    /**
     * 点击开始搜索UDP设备
     */
    public abstract void onSearchStart();

    /**
     * 搜索到的设备信息
     */
    public abstract void onSearchFound(DeviceBean deviceBean);

    /**
     * 结束搜索UDP设备 UDP接收的设备
     */
    public abstract void onSearchFinish(Set mDeviceSet);

    public abstract void setUpServer(DatagramPacket packet);

    /**
     * 搜索通信握手
     */
    public void sendMessage(DatagramPacket pack, String ip) {
        // Replies to a received packet with CREATE_SERVER_OK, sent to that packet's address and
        // port; parsePack on the receiving end maps this type to connectDevice.
        try {
            Device device = new Device(deviceName, PACKET_TYPE_CREATE_SERVER_OK, "android");
            String content = new Gson().toJson(device);
            byte[] data = content.getBytes();
            DatagramPacket sendPacket = new DatagramPacket(data, data.length, pack.getAddress(), pack.getPort());
            sendPacket.setData(data);
            hostSocket.send(sendPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopSearch() {
        if (hostSocket != null) {
            hostSocket.close();
        }
        mStop = true;
    }

    public static class DeviceBean {
        public String name;
        public String type;
        public String ip;
        public DatagramPacket pack;
        public int port;

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DeviceBean) {
                DeviceBean p = (DeviceBean) obj;
                return this.ip.equals(p.getIp());
            }
            return super.equals(obj);
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public DatagramPacket getPack() {
            return pack;
        }

        public void setPack(DatagramPacket pack) {
            this.pack = pack;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public int hashCode() {
            return ip.hashCode();
        }
    }
}

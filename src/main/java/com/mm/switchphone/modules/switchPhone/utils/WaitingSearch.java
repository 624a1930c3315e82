/*
 * Listens for UDP datagrams on port 9000 on its own thread, answers device-discovery requests with
 * this phone's name, and passes found devices and server-setup messages to the subclass callbacks.
 * run() opens the socket and receives into one reused 1024-byte packet. verifyCheckData matches
 * the JSON type field, and the packet then goes to parsePack, setUpServer or connectDevice.
 * sendMessage writes on the same socket, so it works only after run() has created it.
 */
package com.mm.switchphone.modules.switchPhone.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mm.switchphone.modules.switchPhone.bean.Device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

public abstract class WaitingSearch extends Thread {
    private static final String PACKET_TYPE_FIND_DEVICE_REQ_10 = "FIND_DEVICE_REQ";// 请求设备
    private static final String PACKET_TYPE_FIND_DEVICE_RSP_11 = "FIND_DEVICE_RSP";  // 回复设备
    private static final String PACKET_TYPE_FIND_DEVICE_CHK_12 = "FIND_DEVICE_CHK";        //  检查设备

    private static final String PACKET_TYPE_CREATE_SERVER = "CREATE_SERVER";
    private static final String PACKET_TYPE_CREATE_SERVER_OK = "CREATE_SERVER_OK";

    private static final int PACKET_DATA_TYPE_DEVICE_NAME_20 = 32;  // 设备名
    private static final byte PACKET_DATA_TYPE_DEVICE_ROOM_21 = 33;  // 所属房间

    private static final int DEVICE_FIND_PORT = 9000;    // 设备查找端口
    private static final int RESPONSE_DEVICE_MAX = 200;  // 最多收到设备回复次数
    private static final int RECEIVE_TIME_OUT = 1500;    // 接收超时

    private DatagramSocket socket;      //通讯的套接字
    /**
     * Senders already answered; parsePack compares each request's source IP against these so every
     * address is reported once.
     */
    private List<SearchThread.DeviceBean> mDeviceSet;
    private Context mContext;
    /**
     * Read on each loop pass in run(); close() also closes the socket, so a blocked receive
     * throws, the catch continues, and the loop then sees true and ends.
     */
    private boolean closed = false;
    private String deviceName;

    private final String TAG = WaitingSearch.class.getSimpleName();

    public WaitingSearch(Context context, String deviceName) {
        this.mContext = context;
        this.deviceName = deviceName;
        this.mDeviceSet = new ArrayList<>();
    }

    /**
     * Reply payload: this device's name, the response type and the platform, as JSON bytes in the
     * default charset.
     */
    private byte[] packData() {

        Device device = new Device(deviceName, "FIND_DEVICE_RSP", "android");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(device);
        return jsonStr.getBytes();
    }


    private boolean parsePack(DatagramPacket pack) {
        // getData() returns the whole buffer, not just the received bytes, so trim strips the zero
        // bytes of an unused buffer end.
        String jsonStr = new String(pack.getData()).trim();
        if (pack.getAddress() == null) {
            return false;
        }
        // Cutting after the first '}' drops leftovers of a longer earlier message still in the
        // reused buffer: a 60-byte message written over an old 90-byte one leaves bytes 60 to 89
        // of the old text past its brace.
        int last = jsonStr.indexOf("}");
        if (last > 0) {
            jsonStr = jsonStr.substring(0, last + 1);
        }
        String ip = pack.getAddress().getHostAddress();
        int port = pack.getPort();
        try {
            Gson gson = new Gson();
            Device device = gson.fromJson(jsonStr, Device.class);
            if (device.getType().equals(PACKET_TYPE_CREATE_SERVER)) {
                setUpServer(pack);
                return true;
            } else if (device.getType().equals(PACKET_TYPE_CREATE_SERVER_OK)) {
                connectDevice(ip);
                return true;
            } else if (device.getType().equals(PACKET_TYPE_FIND_DEVICE_REQ_10)) {
                // A sender already in mDeviceSet gets no second reply and no second callback.
                for (SearchThread.DeviceBean deviceBean : this.mDeviceSet) {
                    if (deviceBean.getIp().equals(ip)) {
                        return false;
                    }
                }
                if (device.getAction().equals("send")) {
                    return false;
                }
                try {
                    byte[] bytes = packData();
                    DatagramPacket dp = new DatagramPacket(bytes, bytes.length, pack.getAddress(), pack.getPort());
                    socket.send(dp);//发送消息
                    // A timeout of zero means none, so after the first reply later receives in
                    // run() block until a packet arrives instead of waking every 10 seconds.
                    socket.setSoTimeout(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 创建新设备
                SearchThread.DeviceBean deviceBean = new SearchThread.DeviceBean();
                deviceBean.setName(device.getName());
                deviceBean.setType(device.getPhoneType());
                deviceBean.setIp(ip);
                deviceBean.setPort(port);
                // The stored packet is the same object run() receives into, so its data and
                // address are overwritten by the next datagram.
                deviceBean.setPack(pack);
                mDeviceSet.add(deviceBean);
                onDeviceSearched(deviceBean);
                return true;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Parses like parsePack and returns true only when the JSON type equals the given type;
     * malformed JSON or an empty body gives false. run() calls it up to four times per packet,
     * parsing each time.
     */
    private boolean verifyCheckData(DatagramPacket pack, String type) {
        try {
            String jsonStr = new String(pack.getData()).trim();

            int last = jsonStr.indexOf("}");
            if (last > 0) {
                jsonStr = jsonStr.substring(0, last + 1);
            }
            Gson gson = new Gson();
            Device device = gson.fromJson(jsonStr, Device.class);
            if (device != null) {
                if (device.getType().equals(type)) {
                    return true;
                }
            }
        } catch (JsonSyntaxException e) {
            return false;
        }
        return false;
    }

    public void close() {
        if (socket != null) {
            socket.close();
        }
        closed = true;
    }

    /**
     * These callbacks run on this receiving thread, not the UI thread.
     */
    public abstract void onDeviceSearched(SearchThread.DeviceBean device);
    public abstract void setUpServer(DatagramPacket pack);
    public abstract void connectDevice(String ip);

    @Override
    public void run() {
        try {
            // If port 9000 is already bound this throws, the outer catch logs it, and the thread
            // ends without listening.
            this.socket = new DatagramSocket(DEVICE_FIND_PORT);// 9000
            this.socket.setBroadcast(true);// 设置udp广播
            byte[] inBuf = new byte[1024];
            DatagramPacket inPacket = new DatagramPacket(inBuf, inBuf.length);
            // A quiet receive throws after 10 seconds; the catch below continues, so the closed
            // flag gets rechecked.
            socket.setSoTimeout(10000);  // millis  1000*10
            while (!closed) {
                try {
                    socket.receive(inPacket);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                if (verifyCheckData(inPacket, PACKET_TYPE_FIND_DEVICE_REQ_10)) { // 收到请求消息,解析并返回数据
                    parsePack(inPacket);
                } else if (verifyCheckData(inPacket, PACKET_TYPE_FIND_DEVICE_CHK_12)) {  // 收到确认消息
                    parsePack(inPacket);
                } else if (verifyCheckData(inPacket, PACKET_TYPE_CREATE_SERVER)) {
                    setUpServer(inPacket);
                } else if (verifyCheckData(inPacket, PACKET_TYPE_CREATE_SERVER_OK)) { // 服务端已创建,连接设备
                    connectDevice(inPacket.getAddress().getHostAddress());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(DatagramPacket pack ,String type) {
        try {
            // "created" sends CREATE_SERVER_OK, any other value CREATE_SERVER; for example
            // sendMessage(p, "created") after setUpServer(p) tells p's sender, whose run() routes
            // it to connectDevice.
            Device device = new Device(deviceName, type.equals("created") ? PACKET_TYPE_CREATE_SERVER_OK : PACKET_TYPE_CREATE_SERVER, "android");
            Gson gson = new Gson();
            String jsonStr = gson.toJson(device);
            byte[] inBuf = jsonStr.getBytes();

            DatagramPacket inPacket = new DatagramPacket(inBuf, inBuf.length, pack.getAddress(), pack.getPort());
            socket.send(inPacket);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

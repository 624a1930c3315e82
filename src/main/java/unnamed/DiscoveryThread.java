/*
 * Runs a UDP listener that answers discovery broadcasts from peer devices and passes
 * server-creation messages to subclass callbacks. run opens the socket with broadcast enabled,
 * then receives datagrams in a loop, parsing each as a JSON Device and dispatching on its type
 * until stopListening sets the flag. Discovery requests get a FIND_DEVICE_RSP reply and are
 * recorded once per sender host. CREATE_SERVER and CREATE_SERVER_OK go to onCreateServer and
 * onServerConfirmed. The socket exists only once run has opened it, so sending replies depends on
 * the thread having started.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mm.switchphone.modules.switchPhone.bean.Device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

public abstract class DiscoveryThread extends Thread {
    /**
     * Opened by run and null until then, so calling stopListening earlier only sets the flag.
     */
    public DatagramSocket socket;
    /**
     * Written by other threads and read by the receive loop. Closing the socket makes a blocked
     * receive throw, and the loop exits once it sees the flag.
     */
    public volatile boolean stopped = false;
    public String deviceName;
    /**
     * Devices already answered; a later request from a host on this list is ignored.
     */
    public List<DeviceDiscoveryThread.FoundDevice> foundDevices;

    public DiscoveryThread(Context context, String deviceName) {
        this.deviceName = deviceName;
        foundDevices = new ArrayList<>();
    }

    /**
     * 停止监听
     */
    public void stopListening() {
        if (socket != null) {
            socket.close();
        }
        stopped = true;
    }
    /**
     * Serialises this device's name with type FIND_DEVICE_RSP, encoded in the platform default
     * charset.
     */
    public final byte[] createFindDeviceResponseMessage(){
        Device device = new Device(deviceName, "FIND_DEVICE_RSP", "android");
        Gson gson = new Gson();
        String response = gson.toJson(device);
        return response.getBytes();
    }
    /**
     * Returns true only when the packet was handled: a server-creation message, or a new discovery
     * request that was answered and recorded.
     */
    public final boolean processReceivedPacket(DatagramPacket packet) {
        String msg = new String(packet.getData()).trim();
        if (packet.getAddress() == null) {
            return false;
        }
        // The whole receive buffer is decoded. Text after the first closing brace, left over from
        // an earlier and longer datagram, is therefore cut off before parsing; trim has already
        // removed trailing NUL padding.
        int closingBrace = msg.indexOf("}");
        if (closingBrace > 0) {
            msg = msg.substring(0, closingBrace + 1);
        }
        String address = packet.getAddress().getHostAddress();
        int port = packet.getPort();
        try {
            Gson gson = new Gson();
            Device device = gson.fromJson(msg, Device.class);
            if (device.getType().equals("CREATE_SERVER")) {
                onCreateServer(packet);
                return true;
            } else if (device.getType().equals("CREATE_SERVER_OK")) {
                onServerConfirmed(address);
                return true;
            } else if (device.getType().equals("FIND_DEVICE_REQ")) {
                for (DeviceDiscoveryThread.FoundDevice found : foundDevices) {
                    if (found.getHost().equals(address)) {
                        return false;
                    }
                }
                // Requests whose action is "send" are neither answered nor recorded.
                if (device.getAction().equals("send")) {
                    return false;
                }
                try {
                    byte[] response = createFindDeviceResponseMessage();
                    DatagramPacket dp = new DatagramPacket(response, response.length, packet.getAddress(), packet.getPort());
                    socket.send(dp);
                    // After a reply the receive timeout is cleared, so later receives block until
                    // data arrives or the socket is closed.
                    socket.setSoTimeout(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The sender's address, port and packet are stored before onDeviceFound is called.
                DeviceDiscoveryThread.FoundDevice found_device = new DeviceDiscoveryThread.FoundDevice();
                found_device.setName(device.getName());
                found_device.setPhoneType(device.getPhoneType());
                found_device.setHost(address);
                found_device.setPort(port);
                found_device.setPacket(packet);
                foundDevices.add(found_device);
                onDeviceFound(found_device);
                return true;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Answers the packet's sender: state "created" sends CREATE_SERVER_OK, and any other state
     * sends CREATE_SERVER. Send errors are printed and dropped.
     */
    public void sendCreateResponse(DatagramPacket packet, String state) {
        try {
            Device device = new Device(deviceName, state.equals("created") ? "CREATE_SERVER_OK" : "CREATE_SERVER", "android");
            Gson gson = new Gson();
            byte[] bytes = gson.toJson(device).getBytes();
            DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length, packet.getAddress(), packet.getPort());
            socket.send(datagramPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the same trimming as processReceivedPacket; unparsable JSON or an empty message gives
     * false.
     */
    public final boolean isMessageOfType(DatagramPacket packet, String type) {
        try {
            String msg = new String(packet.getData()).trim();
            int closingBrace = msg.indexOf("}");
            if (closingBrace > 0) {
                msg = msg.substring(0, closingBrace + 1);
            }
            Gson gson = new Gson();
            Device device = gson.fromJson(msg, Device.class);
            if (device != null) {
                return type.equals(device.getType());
            }
        } catch (JsonSyntaxException ex) {
        }
        return false;
    }
    @Override
    public void run() {
        try {
            // The port comes from the switchphone.radar.port system property, or 9000 when it is
            // unset.
            socket = new DatagramSocket(Integer.getInteger("switchphone.radar.port", 9000));
            socket.setBroadcast(true);
            // Datagrams longer than 1024 bytes are truncated to fit the buffer.
            byte[] recvBuf = new byte[1024];
            DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
            // The 10-second timeout makes receive throw at intervals; the loop catches this so it
            // can re-check stopped.
            socket.setSoTimeout(10000);
            while (!stopped) {
                try {
                    // A received packet shrinks the length; restore the full buffer before reuse
                    packet.setLength(recvBuf.length);
                    socket.receive(packet);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // Each check parses the message again. FIND_DEVICE_CHK messages also go to
                // processReceivedPacket, which returns false for any type it does not handle.
                if (isMessageOfType(packet, "FIND_DEVICE_REQ")) {
                    processReceivedPacket(packet);
                } else if (isMessageOfType(packet, "FIND_DEVICE_CHK")) {
                    processReceivedPacket(packet);
                } else if (isMessageOfType(packet, "CREATE_SERVER")) {
                    onCreateServer(packet);
                } else if (isMessageOfType(packet, "CREATE_SERVER_OK")) {
                    onServerConfirmed(packet.getAddress().getHostAddress());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public abstract void onServerConfirmed(String address);

    /**
     * All three callbacks run on this listener thread.
     */
    public abstract void onDeviceFound(final DeviceDiscoveryThread.FoundDevice deviceInfo);

    public abstract void onCreateServer(DatagramPacket packet);
}

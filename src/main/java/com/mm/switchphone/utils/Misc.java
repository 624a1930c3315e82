/*
 * Static helpers that read device and app facts and build small strings. They cover a manifest
 * channel id, the CPU hardware name, the device id, the version name, free memory, the wlan0 MAC
 * address, a random token and an MD5 hex digest. The methods share no state, and several return a
 * fixed fallback value when their lookup throws.
 */
package com.mm.switchphone.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Misc {

    /**
     * Reads an integer from the app's manifest meta-data under the key appChannel. A null context
     * or an empty key returns 1001 at once. A key absent from the meta-data gives 0, because
     * Bundle.getInt defaults to 0. If the own package is not found, the same key is read from the
     * fixed package name, and 1001 remains if that lookup fails too.
     */
    public static int getAppChannel(String appChannel, Context context) {
        int channel = 1001;// 默认pf的id = 1001
        ApplicationInfo appInfo;
        try {
            if (context == null || TextUtils.isEmpty(appChannel))
                return channel;
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getInt(appChannel);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                appInfo = context.getPackageManager().getApplicationInfo("com.mm.switchphone", PackageManager.GET_META_DATA);
                channel = appInfo.metaData.getInt(appChannel);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        return channel;
    }

    /**
     * 获取cpu名称
     */
    public static String getCpuName() {
        FileReader fr = null;
        BufferedReader localBufferedReader = null;
        try {
            // 读取CPU信息
            fr = new FileReader("/proc/cpuinfo");
            localBufferedReader = new BufferedReader(fr);
            // 查找Hardware行，找不到时使用第一行
            String text = localBufferedReader.readLine();
            String line;
            while ((line = localBufferedReader.readLine()) != null) {
                if (line.contains("Hardware")) {
                    text = line;
                    break;
                }
            }
            // Takes the text after the first colon and its following whitespace, then cuts it at
            // the first opening bracket. For example, "Hardware : ABC123 (rev 2)" gives "ABC123 "
            // with the trailing space kept. A line with no colon followed by whitespace throws
            // here and ends in the fallback.
            String hardWare = text.split(":\\s+", 2)[1];
            hardWare = hardWare.split("\\(", 2)[0];

            return hardWare;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This is reached after any exception, including a missing /proc/cpuinfo or an empty one,
        // where the null first line fails at split.
        return "未知";
    }

    /**
     * 获取(android设备为）设备ID
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        String androidId;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // Any Throwable from getDeviceId, such as a refused permission, is treated like a null
            // id and replaced by the fixed string below.
            androidId = telephonyManager.getDeviceId();
        } catch (Throwable ignore) {
            androidId = null;
        }

        if (null == androidId) {
            androidId = "_CRAP_";
        }

        return androidId;
    }

    public static String getRandomString() {
        // The pool holds 62 characters (26 lower-case letters, 26 upper-case letters and 10
        // digits), so nextInt(62) can pick each one. The result is always 13 characters long.
        String str = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 13; i++) {
            int number = random.nextInt(62);// [0,62)
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 获取应用版本名
     */
    public static String getVersion(Context context) {
        String version = "Unknown";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }


    /**
     * 获取当前可用内存大小
     */
    public static String getAvailMemory(Context act) {
        String availableMegs = "Unknown";
        try {
            ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // mi.availMem; 当前系统的可用内存
            availableMegs = Formatter.formatFileSize(act, mi.availMem);
        } catch (Throwable ignore) {
        }
        return availableMegs;
    }

    public static String getWifiMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the interface named wlan0, in any letter case, is read. If wlan0 is found
                // but has no hardware address, the method returns an empty string. If there is no
                // wlan0 or an exception occurs, it returns the fixed 02:00:00:00:00:00.
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                // Each byte becomes two upper-case hex digits followed by a colon, and the last
                // colon is then dropped, so bytes 0x0A and 0xFF give "0A:FF".
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(string.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff reads the byte as a value from 0 to 255, so negative bytes do
                // not print as long ffffff strings. Single digits get a leading zero, so 0x0f
                // becomes "0f", which keeps the output at 32 hex characters for the 16-byte
                // digest.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}

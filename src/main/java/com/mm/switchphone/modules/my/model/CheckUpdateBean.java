/*
 * Gson-shaped holder for the update check's JSON: the top-level data object wraps result, which
 * carries the channel, version code and name, change text, APK checksum, download address and
 * mustupdate. getData or getResult returns null when that level is absent.
 */
package com.mm.switchphone.modules.my.model;

/**
 * The update API's answer: data.result describes the newest version for this app.
 */
public class CheckUpdateBean {

    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public Result result;

        public Result getResult() {
            return result;
        }
    }

    public static class Result {
        public String channel;
        public String versioncode;
        public String version;
        public String content;
        public String apk_md5;
        public String down_url;
        /**
         * An int, not a boolean; a missing key reads as 0.
         */
        public int mustupdate;

        public String getChannel() { return channel; }
        public String getVersioncode() { return versioncode; }
        public String getVersion() { return version; }
        public String getContent() { return content; }
        public String getApk_md5() { return apk_md5; }
        public String getDown_url() { return down_url; }
        public int getMustupdate() { return mustupdate; }
    }
}

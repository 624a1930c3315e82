/*
 * Plain holder of five String values with matching getters and setters and no other logic.
 */
package com.mm.switchphone.modules.my.model;

public class PhoneInfo {
    private String 系统版本;
    private String 手机品牌;
    private String 手机型号;
    private String CPU;
    private String ＿51闪传;

    public String get系统版本() {
        return 系统版本;
    }

    public void set系统版本(String value) {
        this.系统版本 = value;
    }

    public String get手机品牌() {
        return 手机品牌;
    }

    public void set手机品牌(String value) {
        this.手机品牌 = value;
    }

    public String get手机型号() {
        return 手机型号;
    }

    public void set手机型号(String value) {
        this.手机型号 = value;
    }

    public String getCPU() {
        return CPU;
    }

    public void setCPU(String value) {
        this.CPU = value;
    }

    public String get＿51闪传() {
        return ＿51闪传;
    }

    public void set＿51闪传(String value) {
        this.＿51闪传 = value;
    }
}

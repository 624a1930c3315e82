/*
 * Gson writes the private fields directly, so this setter-only class is filled on the phone and
 * read only in its JSON form, where unset fields are left out.
 */
package com.mm.switchphone.utils.webServer.model;

/**
 * The /phoneMessage answer.
 */
public class PhoneInfo {
    private String brand;
    private String model;
    private String ostype;
    private String storage;
    private String state;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setState(String state) {
        this.state = state;
    }
}

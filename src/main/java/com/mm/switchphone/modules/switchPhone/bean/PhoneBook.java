/*
 * Plain holder for one name string and an array of phone number strings.
 */
package com.mm.switchphone.modules.switchPhone.bean;

public class PhoneBook {

    public String nameStr;
    public String[] phoneNum;
}

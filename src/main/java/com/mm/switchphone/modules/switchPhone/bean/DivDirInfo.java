/*
 * Serializable pair of a size and a count, set by the constructor, with both fields public and
 * writable.
 */
package com.mm.switchphone.modules.switchPhone.bean;

import java.io.Serializable;

public class DivDirInfo implements Serializable {
    public long size;
    public long num;

    public DivDirInfo(long size, long num) {
        this.size = size;
        this.num = num;
    }
}

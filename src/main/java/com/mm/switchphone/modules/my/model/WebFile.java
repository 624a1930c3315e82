/*
 * Serializable holder of four private fields, without accessors.
 */
package com.mm.switchphone.modules.my.model;

import java.io.Serializable;

public class WebFile implements Serializable {
    private String name;
    private long size;
    private int fileType;
    private String nameWithEx;
}

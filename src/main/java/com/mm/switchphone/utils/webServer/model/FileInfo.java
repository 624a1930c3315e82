/*
 * JSON bean for one directory-listing entry: name, icon, path and directory flag.
 */
package com.mm.switchphone.utils.webServer.model;

/**
 * One entry of /listFiles.
 */
public class FileInfo {
    public String filename;
    public String icon;
    public String filepath;
    public boolean isDirectory;
}

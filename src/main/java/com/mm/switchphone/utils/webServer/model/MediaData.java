package com.mm.switchphone.utils.webServer.model;

/**
 * One photo, video, app or document of /media_list, as JSON for the web page.
 */
public class MediaData {
    public String filename;
    public String filePath;
    public String bigfilePath;
    public String originalfilepath;
    public String packageName;
    public String size;
    public String ext;
    public String lastModified;
}

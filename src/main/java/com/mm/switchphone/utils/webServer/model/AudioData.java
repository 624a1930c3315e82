package com.mm.switchphone.utils.webServer.model;

/**
 * One song of /media_list: a MediaData plus artist and duration.
 */
public class AudioData extends MediaData {
    public String artists;
    public String duration;
}

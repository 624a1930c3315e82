package com.mm.switchphone.utils.webServer.model;

import java.util.List;

/**
 * The /media_list answer: only the list of the asked type is filled, with its page count.
 */
public class Medias {
    public List<MediaData> photoData;
    public int photopage;
    public List<MediaData> videoData;
    public int videopage;
    public List<AudioData> musicData;
    public int musicpage;
    public List<MediaData> appData;
    public List<MediaData> docData;
    public int docpage;
}

/*
 * Serves a browser client over HTTP. Each public method backs one route registered by
 * ServerControllerAdapter, and each sets a wildcard CORS header. It then either returns a JSON
 * string or writes its own reply through ResponseUtil. Media listing pages through ServerUtil
 * queries and keeps per-type totals in fields between requests. An upload is streamed to a file
 * under BASIC_PATH, its progress is posted as EventBus events, the media scanner is asked to index
 * it, and it is logged in a DeviceRecord plus one FileDetails row. Deletion removes files and
 * their MediaStore rows, or opens the system uninstall screen for a package; the adapter holds a
 * single instance, so all requests share these fields.
 */
package com.mm.switchphone.utils.webServer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.my.model.DeviceRecord;
import com.mm.switchphone.modules.my.model.FileDetails;
import com.mm.switchphone.utils.StorageQueryUtil;
import com.mm.switchphone.utils.socket.ServerThread;
import com.mm.switchphone.utils.webServer.model.AudioData;
import com.mm.switchphone.utils.webServer.model.MediaData;
import com.mm.switchphone.utils.webServer.model.Medias;
import com.mm.switchphone.utils.webServer.model.PhoneInfo;
import com.mm.switchphone.utils.webServer.model.ReturnData;
import com.mm.switchphone.utils.webServer.model.UploadReturnData;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.model.ReceiveFile;
import com.yanzhenjie.andserver.http.model.ReceiveWebFile;
import com.yanzhenjie.andserver.http.model.FileUploadProgress;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.FileUtils;

class ServerController {

    /**
     * Upload target directory under ServerThread.SAVE_DIR. It ends with a separator, so appending
     * a bare name such as "a.jpg" yields a path inside it. isInsideBasicPath compares against its
     * canonical form.
     */
    public static String BASIC_PATH = ServerThread.SAVE_DIR + File.separator + "WEB" + File.separator;

    /**
     * One receive record shared by every web upload this instance handles; initReceiveRecord
     * creates it lazily and saveReceiveRecord updates it.
     */
    private DeviceRecord mDeviceRecord;

    public String disconnect(HttpResponse response) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        return "{\"state\":\"success\"}";
    }

    public String heartBeat(HttpResponse response) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        return "{\"state\":\"success\"}";
    }

    /**
     * Item totals per media type, refreshed only when page 1 is requested and reused for later
     * pages. A client must fetch page 1 first to get a current page count for that type.
     */
    private int photoCount , videoCount , musicCount ,docCount;
    /**
     * Fills only the list matching type and leaves the others empty. page is 1-based and is passed
     * to ServerUtil as page - 1. Each page count is a ceiling division of the cached total by
     * pageSize.
     */
    public String getMedias(HttpResponse response,int page,int pageSize,String type) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        List<MediaData> photoData = new ArrayList<MediaData>();
        List<MediaData> videoData = new ArrayList<MediaData>();
        List<AudioData> musicData = new ArrayList<AudioData>();
        List<MediaData> appData = new ArrayList<MediaData>();
        List<MediaData> docData = new ArrayList<MediaData>();

        int photopage = 0;
        int videopage = 0;
        int musicpage = 0;
        int docpage = 0;
        switch (type){
            case "photo":
                if(page == 1){
                    photoCount = ServerUtil.getAllLocalPhotosCount(AppContext.getInstance());
                }
                // Ceiling division: with 45 photos and pageSize 20, 45 / 20 = 2 plus 1 for the
                // remainder gives 3 pages; with 40 photos the remainder is 0 and the result is 2.
                photopage = photoCount / pageSize + (photoCount % pageSize == 0 ? 0 : 1);
                photoData.addAll(ServerUtil.getAllLocalPhotos(AppContext.getInstance(), page - 1, pageSize));
                break;
            case "video":
                if(page == 1){
                    videoCount = ServerUtil.getAllLocalVideosCount(AppContext.getInstance());
                }
                videopage = videoCount / pageSize + (videoCount % pageSize == 0 ? 0 : 1);
                videoData.addAll(ServerUtil.getAllLocalVideos(AppContext.getInstance(),page - 1,pageSize));
                break;
            case "music":
                if(page == 1){
                    musicCount = ServerUtil.getAllLocalAudioCount(AppContext.getInstance());
                }
                musicpage = musicCount / pageSize + (musicCount % pageSize == 0 ? 0 : 1);
                musicData.addAll(ServerUtil.getAllLocalAudio(AppContext.getInstance(),page - 1,pageSize));
                break;
            // Apps come back in one list without paging, so every page count stays 0 for this
            // type.
            case "app":
                appData.addAll(ServerUtil.getApps(AppContext.getInstance()));
                break;
            case "doc":
                if(page == 1){
                    docCount = ServerUtil.getAllDocCount(AppContext.getInstance());
                }
                docpage = docCount / pageSize + (docCount % pageSize == 0 ? 0 : 1);
                docData.addAll(ServerUtil.getDocumentFiles(AppContext.getInstance(),page - 1,pageSize));
                break;
            // An unknown type yields a response with all lists empty and all page counts 0.
            default:
                photoData.addAll(new ArrayList<MediaData>());
                break;
        }
        Medias medias = new Medias();
        medias.photoData = photoData;
        medias.photopage = photopage;
        medias.videopage = videopage;
        medias.videoData = videoData;
        medias.musicpage = musicpage;
        medias.musicData = musicData;
        medias.appData = appData;
        medias.docpage = docpage;
        medias.docData = docData;
        // Stays null if Gson throws, and the method then returns null instead of JSON.
        String message = null;
        try {
            Gson gson = new Gson();
            message = gson.toJson(medias);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    public void getPhoneInfo(HttpResponse response) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        String phoneMode = Build.MODEL;
        String brand = Build.BRAND;
        String ostype = android.os.Build.VERSION.RELEASE;
        String storage = StorageQueryUtil.queryWithStorageManager(AppContext.getInstance());
        PhoneInfo info = new PhoneInfo();
        info.setBrand(brand);
        info.setModel(phoneMode);
        info.setOstype(ostype);
        info.setStorage(storage);
        info.setState("success");
        ResponseUtil.responseStringBody(response, info);
    }

    /**
     * path is used as given except for the literal "root", which is replaced by the primary
     * external storage directory before ServerUtil builds the listing.
     */
    public void listDir(HttpResponse response, HttpRequest request,String path) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        if(path.equals("root")){
            path = Environment.getExternalStorageDirectory().getPath();
        }
        ResponseUtil.responseStringBody(response, ServerUtil.listDir(path));
    }


    /**
     * Expects a files parameter holding a URL-encoded JSON array of paths. When it parses to a
     * list, a DownMutiFilesBody over those paths becomes the response body; otherwise no body is
     * set. Parse errors are printed and swallowed.
     */
    public void download(HttpResponse response, HttpRequest request) {
        try {
            // Marks the reply as a zip attachment with a fixed percent-encoded file name, in line
            // with the download.zip route.
            response.setHeader("Content-Disposition", "attachment; filename=%e6%89%b9%e9%87%8f%e4%b8%8b%e8%bd%bd.zip");
            response.setHeader("Access-Control-Allow-Origin", "*");
            String files = request.getParameter("files");
            // The parameter arrives URL-encoded, so it is decoded before Gson reads it as a list
            // of strings.
            files = URLDecoder.decode(files);
            Gson gson = new Gson();
            List<String> data = gson.fromJson(files,new TypeToken<List<String>>(){}.getType());
            if(data != null){
                DownMutiFilesBody downMutiFilesBody = new DownMutiFilesBody(data);
                response.setBody(downMutiFilesBody);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the uploaded part as BASIC_PATH plus the name query value, replacing any file of that
     * name, and answers with state success or fail. An IOException, including a rejected name,
     * ends in fail with no FileDetails row saved.
     */
    public void upload(HttpResponse response, MultipartFile file, HttpRequest request){
        response.setHeader("Access-Control-Allow-Origin", "*");

        // Must run before saveReceiveRecord, which relies on mDeviceRecord being set.
        initReceiveRecord();
        String fileName = request.getQuery("name");
        UploadReturnData returnData = new UploadReturnData();
        try {
            File localFile = new File(BASIC_PATH + fileName);
            // Rejects names that resolve outside BASIC_PATH; for example "../x" canonicalises to
            // the parent of the WEB directory and fails the prefix check.
            if (!isInsideBasicPath(localFile)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            if (localFile.exists()) {
                localFile.delete();
            }
            // Names may contain sub-directories, so missing parents are created before the file is
            // opened.
            if (!localFile.getParentFile().exists()) {
                localFile.getParentFile().mkdirs();
            }
            InputStream body = file.getStream();
            RandomAccessFile output = new RandomAccessFile(localFile, "rw");
            // Any earlier file was deleted above, so the length is normally 0 and writing starts
            // at the beginning.
            output.seek(localFile.length());
            byte[] bytes = new byte[1024];
            int len;
            // The screens list the file at once and show its progress (percent of the copy to disk).
            ReceiveWebFile receiveWebFile = new ReceiveWebFile(fileName, 0);
            EventBus.getDefault().post(new ReceiveFile(receiveWebFile));
            EventBus.getDefault().post(receiveWebFile);
            long written = 0;
            while (-1 != (len = body.read(bytes))) {
                output.write(bytes, 0, len);
                written += len;
                // Percent of bytes written against the declared part size: 512 KB written of a 1
                // MB part gives 50.
                int progress = (int) (written * 100 / file.getSize());
                // An event is posted only when the whole percent changes. A large file therefore
                // produces about a hundred progress events rather than one per 1 KB chunk.
                if (progress != receiveWebFile.progress) {
                    receiveWebFile.progress = progress;
                    EventBus.getDefault().post(new FileUploadProgress());
                }
            }
            // Sets a final 100 in case rounding left the last posted value lower, and posts one
            // more progress event.
            receiveWebFile.progress = 100;
            EventBus.getDefault().post(new FileUploadProgress());
            body.close();
            output.close();
            // Asks the media scanner to index the new file so it can appear in the device's media
            // collections.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(localFile));
            AppContext.getInstance().sendBroadcast(intent);
            returnData.setState("success");
            // Logged only after a complete copy; the file's length on disk is what gets added to
            // the record.
            saveReceiveRecord(localFile);
        }
        catch (IOException e) {
            // An IOException, including a name rejected by isInsideBasicPath, is reported as fail;
            // other exception types are not caught here.
            returnData.setState("fail");
        }
        ResponseUtil.responseStringBody(response, returnData);
    }

    /**
     * With a packName parameter, opens the system uninstall screen for that package. Otherwise it
     * deletes the paths in the files JSON array. When type is music, video, photo or doc, it also
     * removes their rows from the matching MediaStore collection.
     */
    public void deleteFile(HttpResponse response,HttpRequest request) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        ReturnData returnData = new ReturnData();
        try {
            response.setHeader("Access-Control-Allow-Origin", "*");
            String packName = request.getParameter("packName");
            String type = request.getParameter("type");
            if(TextUtils.isEmpty(packName)){
                String files = request.getParameter("files");
                Gson gson = new Gson();
                List<String> data = gson.fromJson(files,new TypeToken<List<String>>(){}.getType());
                if(data != null){
                    for(String file:data){
                        File localFile = new File(file);
                        // A file is removed from disk only if it exists and ServerUtil.isShared
                        // accepts it. The MediaStore pass below runs for every listed path
                        // regardless.
                        if(localFile.exists() && ServerUtil.isShared(localFile)){
                            localFile.delete();
                        }
                    }
                    // One row per path: "_data=?" takes one value.
                    for (String one : data) {
                    String[] datas = {one};
                    // Without a type, or with any value other than the four cases, only the disk
                    // deletions take effect.
                    if(type != null){
                        switch (type){
                            case "music":
                                AppContext.getInstance().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns.DATA + "=?", datas);
                                break;
                            case "video":
                                AppContext.getInstance().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA + "=?", datas);
                                break;
                            case "photo":
                                AppContext.getInstance().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", datas);
                                break;
                            case "doc":
                                AppContext.getInstance().getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + "=?", datas);
                                break;
                        }
                    }
                    }
                }
            }else{
                //删除
                Uri uri = Uri.fromParts("package", packName, null);
                Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                // Needed because the activity is started from the application context rather than
                // from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getInstance().startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        returnData.setSuccess(true);
        ResponseUtil.responseStringBody(response, returnData);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before checking
     * that the target lies strictly below BASIC_PATH. Canonicalisation can throw IOException,
     * which upload reports as fail.
     */
    private static boolean isInsideBasicPath(File file) throws IOException {
        String base = new File(BASIC_PATH).getCanonicalPath();
        String target = file.getCanonicalPath();
        // Appending the separator keeps a sibling such as WEB2 from matching the WEB prefix, and
        // keeps BASIC_PATH itself from matching.
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * The first time an upload arrives, creates and saves one record with sender Web, size 0 and
     * the current time, and resets the running byte total. Later calls do nothing while the record
     * exists.
     */
    private void initReceiveRecord(){
        if(mDeviceRecord == null){
            receiveFileSize = 0;
            mDeviceRecord = new DeviceRecord();
            mDeviceRecord.setSender("Web");
            mDeviceRecord.setCompleted(true);
            mDeviceRecord.setDate(System.currentTimeMillis());
            mDeviceRecord.setType(1);
            mDeviceRecord.setPhoneType(2);
            mDeviceRecord.setSize(String.valueOf(0));
            mDeviceRecord.save();
        }
    }
    private long receiveFileSize;
    /**
     * Adds the file's length to the running total, stores it formatted on the record, and saves a
     * FileDetails row linked to the record's id. It then saves the record again so its size covers
     * every file so far; after uploads of 1000 and 500 bytes, receiveFileSize is 1500.
     */
    private void saveReceiveRecord(File file){
        receiveFileSize += file.length();
        mDeviceRecord.setSize(FileUtils.formatBytes(receiveFileSize));

        // The record was saved in initReceiveRecord, so it already has the id that links this file
        // row to it.
        long recordId = mDeviceRecord.getId();
        FileDetails fileDetails = new FileDetails();
        fileDetails.setPath(file.getAbsolutePath());
        fileDetails.setType(0);
        fileDetails.setName(file.getName());
        fileDetails.setSize(file.length());
        fileDetails.setRandom("");
        fileDetails.setCompleted(true);
        fileDetails.setRecordId(recordId);
        fileDetails.save();

        mDeviceRecord.save();
    }
}

/*
 * Sets up the embedded AndServer web server. It serves the bundled web page from the app assets
 * under /web. It serves device files from the filesystem root, but only paths that
 * ServerUtil.isShared accepts. It also sets unlimited multipart upload sizes, with a temporary
 * directory in the app cache.
 */
package com.mm.switchphone.utils.webServer;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.AssetsWebsite;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;
import com.yanzhenjie.andserver.http.HttpRequest;

import java.io.File;

public class AppConfig implements WebConfig {
    @Override
    public void onConfig(Context context, Delegate delegate) {
        delegate.addWebsite(new AssetsWebsite(context, "/web"));
        // Rooted at "/" so the request path is used directly as a device file path. The isShared
        // check runs first, so super.intercept is consulted only for shared files.
        delegate.addWebsite(new StorageWebsite("/") {
            @Override
            public boolean intercept(HttpRequest request) {
                // Only files in the shared storage (what the page lists) are served, not the whole device.
                return ServerUtil.isShared(new File(request.getPath())) && super.intercept(request);
            }
        });

        // 设置multipart上传参数。
        File cacheDir = new File(context.getCacheDir(), "_server_upload_cache_");
        Multipart multipart = Multipart.newBuilder()
                .allFileMaxSize(-1)                // 所有上传文件总大小，-1为不限制。
                .fileMaxSize(-1)                  // 单个文件大小，-1为不限制。
                .maxInMemorySize(1024000)             // 设置上传文件的缓存大小约为1M。
                .uploadTempDir(cacheDir)            // 设置上传文件时的缓存目录。
                .build();
        delegate.setMultipart(multipart);
    }
}

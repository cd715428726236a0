/*
 * Hands one URL to the system DownloadManager, which saves it as app.apk in the public Downloads
 * directory and keeps a notification after completion; the method only enqueues the request and
 * returns, and the system service does the transfer.
 */
package com.fentadex.sdk.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * APK文件下载器
 */
public class ApkDownloader {

    /**
     * 下载APK
     * @param url 下载地址
     */
    public void downloadApk(String url, Context context){

        //创建下载request
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //设定下载的目录、文件名
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "app.apk");
        //设定系统扫描，便于在Downloads中找到下载的apk文件
        request.allowScanningByMediaScanner();
        //通知栏显示下载进度，完成后保留通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        //启动任务
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

}

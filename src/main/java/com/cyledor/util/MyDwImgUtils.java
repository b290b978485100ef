/*
 * Downloads an image over HTTP and writes a byte stream into the device's shared image collection.
 * getImageStream opens a GET connection with 5-second connect and read timeouts and returns the
 * response body, or null on failure. addInputStreamToAlbum inserts a media row named by the
 * display name and MIME type, copies the stream into that row, broadcasts a scan request for the
 * new Uri and shows a toast on the main thread. Both methods block on I/O, and the album method
 * closes the input stream it is given.
 */
package com.cyledor.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyDwImgUtils {

    /**
     * Static copies of the latest call's arguments; each call to addInputStreamToAlbum overwrites
     * all four.
     */
    private static Context mConext;
    private static InputStream mInputStream;
    private static String mDisplayName;
    private static String mMimeType;

    /**
     * 保存mInputStream到媒体库
     *
     * @param mConext
     * @param mInputStream  mInputStream
     * @param mDisplayName  mDisplayName
     * @param mMimeType     image/jpeg、image/png、image/jpg、image/gif、image/bmp、image/webp、image/tiff
     * @param mCompressFormat
     */
    public static void addInputStreamToAlbum(Context mConext, InputStream mInputStream, String mDisplayName, String mMimeType, Bitmap.CompressFormat mCompressFormat) {

        MyDwImgUtils.mConext = mConext;
        MyDwImgUtils.mInputStream = mInputStream;
        MyDwImgUtils.mDisplayName = mDisplayName;
        MyDwImgUtils.mMimeType = mMimeType;

        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DISPLAY_NAME, mDisplayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mMimeType);

        // From Android 10 the location is given relative to shared storage, here the DCIM folder;
        // earlier releases take an absolute path built from the external storage root, DCIM and
        // the display name, e.g. root/DCIM/cat.jpg.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            values.put(MediaStore.Images.ImageColumns.DATA, Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DCIM + "/" + mDisplayName);
        }
        /**
         * mInputStream转二进制
         */
        BufferedInputStream bis = new BufferedInputStream(mInputStream);

        /**
         * 插入多媒体库并获取 Uri
         */
        Uri uri = mConext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Only an image copied whole is scanned into the album and reported saved; when the insert
        // returns null or the copy fails, the save is reported failed.
        boolean saved = false;
        if (uri != null) {
            OutputStream os = null;
            try {
                os = mConext.getContentResolver().openOutputStream(uri);
                if (os != null) {
                    /**
                     * 将二进制写到 Uri
                     */
                    BufferedOutputStream bos = new BufferedOutputStream(os);

                    // Copies in 1024-byte chunks until read returns -1, so a 2500-byte stream is
                    // written as 1024, 1024 and 452 bytes.
                    byte[] data = new byte[1024];

                    int len = bis.read(data);

                    while (len >= 0) {

                        bos.write(data, 0, len);

                        bos.flush();

                        len = bis.read(data);
                    }

                    // Closing the buffered wrapper also closes os; the finally block still closes
                    // os so it is released when the copy throws before reaching here.
                    bos.close();
                    saved = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close(os);
            }
        }
        // The input stream is closed on every path, including a null insert, so a stream passed in
        // from getImageStream cannot be read again afterwards.
        close(bis);
        /**
         * 更新到相册
         */
        if (saved) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(uri);

            mConext.sendBroadcast(intent);
        }

        /**
         * 弹框提示：在主线程显示
         */
        final String text = saved ? "图片保存成功" : "保存图片失败";
        // Posting to the main looper lets this method run on a background thread, since a toast
        // needs a thread with a looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mConext, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Logs an IOException instead of propagating it, so cleanup never throws to the caller; a null
     * stream is skipped.
     */
    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取网络图片流
     *
     * @param path 图片地址
     * @return 图片输入流，失败时为null
     */
    public static InputStream getImageStream(String path) {
        InputStream inputStream = null;
        URL url = null;
        HttpURLConnection conn = null;
        int response;
        try {
            // A malformed path throws MalformedURLException, which is an IOException, so it
            // reaches the catch and yields null just like a network failure.
            url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);//设置读取网络数据超时时间为5S
            conn.setConnectTimeout(5000); //设置连接建立超时时间为5S
            conn.setRequestMethod("GET");
            response = conn.getResponseCode();
            // Only 200 yields a stream; 204, 206 or any other status returns null and releases the
            // connection.
            if (response == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            } else {
                conn.disconnect();
            }
        } catch (IOException e) {
            // Every failure returns null after releasing the connection; on success the connection
            // stays open until the returned stream is closed.
            System.out.println("获取网络图片出现异常，图片路径为：" + path);
            e.printStackTrace();
            inputStream = null;
            if (conn != null) {
                conn.disconnect();
            }
        }
        return inputStream;
    }

}

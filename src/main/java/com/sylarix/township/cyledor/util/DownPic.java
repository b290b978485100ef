/*
 * Downloads an image and saves it to the album off the caller's thread: DownTexture starts a new
 * thread that gets an input stream for the path from MyDwImgUtils and passes it to
 * MyDwImgUtils.addInputStreamToAlbum as a PNG with a timestamp file name. DownFail only shows a
 * long failure toast on the given activity.
 */
package com.sylarix.township.cyledor.util;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.cyledor.util.MyDwImgUtils;
import com.sylarix.township.cyledor.CyleDorActivity;

import java.io.InputStream;

public class DownPic {


   private static  DownPic  m_DownPic ;

    public static DownPic GetInstance() {
        if(m_DownPic==null)
        {
            m_DownPic = new DownPic();
        }
        return m_DownPic;
    }

    /**
     * Returns at once; each call starts its own thread, so the fetch and save never block the
     * caller.
     */
    public void DownTexture( final CyleDorActivity mActivity , String path) {

        new Thread (new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = MyDwImgUtils.getImageStream(path); // 获得将要下载到本地的图片的输入流
                String fileName = System.currentTimeMillis() + ".png"; // 获得文件名
                MyDwImgUtils.addInputStreamToAlbum(mActivity, inputStream, fileName, "image/png", Bitmap.CompressFormat.PNG); // 将图片保存到本地相册
            }
        }).start();
    }

    public void DownFail( CyleDorActivity activity ) {
        Toast.makeText(activity, "保存图片失败", Toast.LENGTH_LONG).show();
    }

}

/*
 * Supplies a bitmap for a name by first looking for a cached PNG under DCIM/folderName, and
 * otherwise downloading it on a new thread, caching it, and handing it over. Both paths deliver
 * through one Handler to the single imageCallBack field. That field is shared, so a later
 * loadBitmap call with a non-null callback replaces the earlier one, and results still pending are
 * delivered to the newest callback. The no-argument Handler binds to the Looper of the thread that
 * constructs the loader, so construction needs a Looper thread.
 */
package com.prinotor.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AsyncBitmapLoader {
    private ImageCallBack imageCallBack;

    /**
     * 得到图片后回调
     * @param imageURL 图片的地址
     */
    public void loadBitmap(final String imageURL,final String folderName ,final String imgName , ImageCallBack imageCallBack) {

        // Passing null keeps the callback registered by an earlier call.
        if(imageCallBack!=null){
            this.imageCallBack = imageCallBack;
        }

        // For example, folderName "a" and imgName "b" give the cache file DCIM/a/b.png.
        final String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/"+folderName+"/";
        File cacheDir = new File(folderPath);
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        File file =new File( folderPath+imgName+".png");
        if(file.exists()){
            // decodeFile returns null for a file it cannot decode, and that null is delivered to
            // the callback as is.
            Bitmap  bitmap = BitmapFactory.decodeFile(folderPath+imgName+".png");
            // Even a cached hit goes through the handler, so the callback always runs on the
            // handler's thread and, if called there, only after loadBitmap has returned.
            Message msg= handler.obtainMessage(0, bitmap);
            handler.sendMessage(msg);

        }else {
            loadImag(folderPath, imgName, imageURL);
        }

    }

    public interface ImageCallBack{
        /**
         * 加载图片后回调
         * @param bitmap　图片
         */
        public void imageLoad(Bitmap bitmap);
    }
    @SuppressLint("HandlerLeak")
    final  Handler  handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(imageCallBack!=null){
                imageCallBack.imageLoad((Bitmap)msg.obj);
            }
        }

    };


    public void loadImag(final String folderPath,final String fileName,final String imageURL){
        Log.e("您好 imageURL",imageURL);
        new Thread(){
            public void run() {
                // The directory is checked again because loadImag is public and can be called
                // without loadBitmap.
                File cacheDir = new File(folderPath);
                if(!cacheDir.exists()){
                    cacheDir.mkdirs();
                }
                InputStream bitmapIs=HttpUtils.getStreamFromURL(imageURL);
                Bitmap bitmap = BitmapFactory.decodeStream(bitmapIs);
                // The result is posted before saving, so the callback does not wait for the disk
                // write; a failed decode posts null.
                Message msg= handler.obtainMessage(0, bitmap);
                handler.sendMessage(msg);
                /** 将图片保存到本地*/
                try {
                    Log.e("您好  保存地址",folderPath+fileName+".png");
                    // Nothing is written for a null bitmap, so the next request for the name
                    // downloads again.
                    if(bitmap !=null){
                        // 先写临时文件再改名, 其他线程不会读到写了一半的图片
                        File part = new File(folderPath+fileName+".part");
                        FileOutputStream fos=new FileOutputStream(part);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                        part.renameTo(new File(folderPath+fileName+".png"));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

}

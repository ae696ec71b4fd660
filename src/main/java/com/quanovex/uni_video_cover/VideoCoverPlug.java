/*
 * Lets Weex JavaScript grab one frame from a local video file, save it as a JPEG cover under a
 * VideoCover folder in the app cache, and get back a result object through a callback.
 * setVideoPath checks the input, reads the frame with MediaMetadataRetriever and hands it to
 * saveImage, which writes it under the root chosen by getDiskCachePath. deleteCache empties that
 * folder on a background thread, and a volatile flag keeps cleanups from overlapping. destroy runs
 * the same cleanup.
 */
package com.quanovex.uni_video_cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoCoverPlug extends WXSDKEngine.DestroyableModule {
    // Set while a cache cleanup thread is running
    private volatile boolean isdelete = false;

    @JSMethod(uiThread = true)
    public void setVideoPath(JSONObject options, final JSCallback callback) {



        try {
            String url = options.getString("url");
            int time = options.getIntValue("time");

            // Result codes: -1 for an empty url, -3 for a missing file, -2 when no cover can be
            // made, 0 with an image path on success.
            if(TextUtils.isEmpty(url)){
                JSONObject res = new JSONObject();
                res.put("code",-1);
                res.put("msg","\u89c6\u9891\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a");
                if (callback != null) {
                    callback.invoke(res);
                }
                return;
            }

            url = url.replace("file://","");

            // Negative times are clamped, so the frame closest to the start is used.
            if(time<=0){
                time = 0;
            }
            File f = new File(url);

            if(!f.exists()){
                JSONObject res = new JSONObject();
                res.put("code",-3);
                res.put("msg","\u89c6\u9891\u6587\u4ef6\u4e0d\u5b58\u5728");
                if (callback != null) {
                    callback.invoke(res);
                }
                return;
            }

            Bitmap bitmap = null;

            String cachPath = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(url);
                // time is in seconds, the retriever expects microseconds
                bitmap = retriever.getFrameAtTime((long) time * 1000*1000,MediaMetadataRetriever.OPTION_CLOSEST);

                // A null frame makes compress throw inside saveImage, which lands in the catch
                // below as code -2.
                cachPath = saveImage(bitmap) ;

                JSONObject res = new JSONObject();
                res.put("code",0);
                res.put("image","file://"+cachPath);
                callback.invoke(res);

            } catch (Exception e) {
                e.printStackTrace();
                JSONObject res = new JSONObject();
                res.put("code",-2);
                res.put("msg","\u83b7\u53d6\u89c6\u9891\u5c01\u9762\u5931\u8d25");
                if (callback != null) {
                    callback.invoke(res);
                }
            } finally {
                try {
                    // Runs on success and failure alike, so the retriever is freed on both paths;
                    // release is declared to throw IOException here.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            throw e ;
        }
    }


    public String saveImage(Bitmap bmp) throws IOException {

        String cache_path = getDiskCachePath(mWXSDKInstance.getContext());

        File appDir = new File(cache_path,"VideoCover");
        if (!appDir.exists()) {
            // mkdir creates only the last level, since the cache root from getDiskCachePath
            // already exists. If it fails, opening the stream throws FileNotFoundException and the
            // caller reports -2.
            appDir.mkdir();
        }
        String fileName =System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // A false return from compress is turned into an exception so the caller treats it
            // like any other write failure.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("compress failed");
            }
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return file.getAbsolutePath();
    }

    public static String getDiskCachePath(Context context) {
        // External cache is used when storage is mounted or built in and its cache dir can be had;
        // otherwise the app's internal cache.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
                && context.getExternalCacheDir() != null) {
            return context.getExternalCacheDir().getPath();
        } else {
            return context.getCacheDir().getPath();
        }
    }

    @JSMethod(uiThread = false)
    public void deleteCache(){

        // A call made while a cleanup is running returns at once; the worker thread clears the
        // flag when it finishes.
        if(isdelete) return;
        isdelete = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String cache_path = getDiskCachePath(mWXSDKInstance.getContext());

                // Same folder saveImage writes to.
                cache_path = cache_path+"/VideoCover";

                File cachedir = new File(cache_path);

                // Only plain files are deleted; subfolders and the folder itself stay.
                if(cachedir.isDirectory()){

                    File file[] = cachedir.listFiles();
                    int length = file.length;
                    for (int i = 0; i < length; i++) {
                        if (file[i].isFile()) {
                            file[i].delete();
                        }
                    }

                }

                isdelete = false;
            }
        }).start();

    }

    @Override
    public void destroy() {

        // After this runs, cover paths returned earlier no longer point to files.
        deleteCache();

    }
}

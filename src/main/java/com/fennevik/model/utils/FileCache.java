package com.fennevik.model.utils;

import com.fennevik.model.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files into the app's cache folder and reuses a copy already there. load blocks, so
 * it runs off the main thread; the listener is called on that same thread.
 */
public class FileCache {

    private final OkHttpClient client = new OkHttpClient();
    private Callback listener;

    public interface Callback {
        void onFileReady(File file);

        void onError(String text);
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void load(String url) {
        File dir = MyApplication.context.getExternalCacheDir();
        if (dir == null) {
            dir = MyApplication.context.getCacheDir();
        }
        // The hash keeps files of the same name from different folders apart; the name keeps the
        // extension, which gives the MIME type.
        File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + Utils.getFileName(url));
        if (file.exists()) {
            listener.onFileReady(file);
            return;
        }
        File part = new File(dir, file.getName() + ".part");
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    listener.onError("文件下载失败," + response.code());
                    return;
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } catch (IOException e) {
            part.delete();
            listener.onError("文件下载失败," + e.getMessage());
            return;
        }
        listener.onFileReady(file);
    }
}

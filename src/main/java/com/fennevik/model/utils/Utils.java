package com.fennevik.model.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * The time format of the server, e.g. "2018-05-04 13:20:00".
     */
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Photos are decoded at most about this many pixels wide and high.
     */
    private static final int PHOTO_SIZE = 400;

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * "2018-5-4T00:00:00" or "2018-05-04 13:20:00" gives the date before the time.
     */
    public static String getDatePart(String time) {
        return time.split("[T ]")[0];
    }

    /**
     * The last part of a path or URL, e.g. "a.jpg" for "/Config/Upload/a.jpg".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The extension in lower case without the dot ("pdf" for "A.PDF"), or "" if there is none.
     */
    public static String getFileExtension(String name) {
        if (name == null) {
            return "";
        }
        String fileName = getFileName(name);
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The MIME type for the file's extension, or the any-type pattern when it is not known.
     */
    public static String getMimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(path));
        return type == null ? "*/*" : type;
    }

    /**
     * Decodes a picture scaled down by a power of two to about PHOTO_SIZE pixels, or null if it
     * cannot be read.
     */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= PHOTO_SIZE && options.outHeight / (sampleSize * 2) >= PHOTO_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The current date and time as the user reads them.
     */
    public static String getDisplayTime(Context context) {
        Date now = new Date();
        return DateFormat.getDateFormat(context).format(now) + " " + DateFormat.getTimeFormat(context).format(now);
    }

    /**
     * The current time in the server's format.
     */
    public static String getServerTime(Context context) {
        return new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * A server time to the minute, e.g. "2018-05-04 13:20" for "2018-05-04T13:20:00".
     */
    public static String toDisplayTime(String serverTime) {
        if (serverTime == null) {
            return "";
        }
        String time = serverTime.replace('T', ' ');
        return time.length() > 16 ? time.substring(0, 16) : time;
    }

    public static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The names of the model (.rvt) files in dir, or null if dir cannot be listed.
     */
    public static List<String> listRvtFiles(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".rvt")) {
                names.add(file.getName());
            }
        }
        return names;
    }
}

package com.fennevik.model.beans;

import android.graphics.Bitmap;

/**
 * A picked photo: its file path and its down-sampled bitmap. The add tile has an empty path.
 */
public class PhotoBean {

    private String path;
    private Bitmap bitmap;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

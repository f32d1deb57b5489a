/*
 * Configures and launches MultiImageSelectorActivity from a Fragment, gated on storage permission.
 * One lazily created instance holds the settings, so values given to the chained setters carry
 * over into every later startSelector call until they are changed. startSelector checks the read
 * permission. When it is granted, startSelector packs the settings into Intent extras and starts
 * the activity for a result with the caller's code. Otherwise it shows a toast and requests both
 * storage permissions.
 */
package com.fennevik.model.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.fennevik.model.R;
import com.fennevik.model.activities.MultiImageSelectorActivity;
import com.fennevik.model.utils.Utils;

import java.util.ArrayList;

public class ImageSelectorBuilder {

    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static ImageSelectorBuilder instance;

    private boolean showCamera = true;
    //选择张数
    private int maxSelectCount = 9;
    //选择模式
    private int selectMode = 1;

    private ArrayList<String> selectedPaths;

    private ImageSelectorBuilder() {}

    public static ImageSelectorBuilder getInstance() {
        if (instance == null) {
            instance = new ImageSelectorBuilder();
        }
        return instance;
    }

    /**
     * Returns the shared instance so calls can be chained; the count goes out unchecked as
     * max_select_count.
     */
    public ImageSelectorBuilder setMaxSelectCount(int count) {
        this.maxSelectCount = count;
        return instance;
    }

    /**
     * Keeps the caller's list reference; null leaves default_list out of the Intent.
     */
    public ImageSelectorBuilder setDefaultList(ArrayList<String> selected) {
        this.selectedPaths = selected;
        return instance;
    }

    private void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
    }

    public void startSelector(Fragment fragment, int code) {
        Context context = fragment.getContext();
        if (hasStoragePermission(context)) {
            fragment.startActivityForResult(createIntent(context), code);
        } else  {
            Utils.showToast(context,context.getString(R.string.mis_error_no_permission));
            // Request code 1 is fixed, and nothing here relaunches the selector after a grant, so
            // the caller must call startSelector again.
            requestStoragePermission(fragment.getActivity());
        }
    }

    private boolean hasStoragePermission(Context context) {
        // Only READ_EXTERNAL_STORAGE decides the launch, although both storage permissions are
        // requested.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private Intent createIntent(Context context) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);

        // whether show camera
        intent.putExtra("show_camera", showCamera);

        // max select image amount
        intent.putExtra("max_select_count", maxSelectCount);

        // default selected images
        if (selectedPaths != null) {
            intent.putStringArrayListExtra("default_list", selectedPaths);
        }

        // select mode
        intent.putExtra("select_count_mode", selectMode);
        return intent;
    }
}

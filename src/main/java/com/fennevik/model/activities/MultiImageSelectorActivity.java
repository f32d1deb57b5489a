/*
 * Lets the user pick pictures from a grid filled by a background scan of external storage,
 * optionally led by a camera tile, and hands the chosen paths back to the caller. onCreate reads
 * the extras, wires the done button and the grid, then starts ScanImagesTask, whose result
 * replaces images and refreshes the grid. The click handler, the camera result and the adapter all
 * share the selected list, and updateViews must follow each change so the done label and check
 * boxes agree with it. Results are returned only through finishWithResult.
 */
package com.fennevik.model.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.fennevik.model.R;
import com.fennevik.model.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures found on external storage. Extras: show_camera (the first tile takes a
 * photo with the system camera), max_select_count, default_list (paths ticked at start) and
 * select_count_mode (1 = several, 0 = one). The result "select_result" holds the picked paths.
 */
public class MultiImageSelectorActivity extends BaseActivity {

    /**
     * Matched against the lower-cased file name, so "PHOTO.JPG" counts as ".jpg".
     */
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    private boolean showCamera;
    private boolean multiMode;
    private int maxCount;
    /**
     * Paths picked so far, in pick order; starts from default_list and is put as is into the
     * result intent.
     */
    private ArrayList<String> selected = new ArrayList<>();
    /**
     * Empty until the scan finishes, so at first the grid shows only the camera tile, if that is
     * on.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Target of the pending camera shot, read back in onActivityResult.
     */
    private File cameraFile;
    private Button doneButton;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra("show_camera", true);
        maxCount = intent.getIntExtra("max_select_count", 9);
        // Any mode value other than 1 means single pick.
        multiMode = intent.getIntExtra("select_count_mode", 1) == 1;
        // default_list is optional; a missing extra leaves the selection empty.
        if (intent.getStringArrayListExtra("default_list") != null) {
            selected.addAll(intent.getStringArrayListExtra("default_list"));
        }
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        GridView gridView = (GridView) findViewById(R.id.gv_pictures);
        adapter = new PictureAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The camera tile checks the limit before launching, so a shot cannot push a
                // multi-pick past maxCount.
                if (showCamera && position == 0) {
                    if (checkLimit()) {
                        openCamera();
                    }
                    return;
                }
                // With the camera tile shown, grid positions run one ahead of images: position 3
                // reads images.get(2).
                String path = images.get(showCamera ? position - 1 : position);
                // Single mode replaces any default selection with this one path and returns at
                // once.
                if (!multiMode) {
                    selected.clear();
                    selected.add(path);
                    finishWithResult();
                } else if (selected.contains(path)) {
                    selected.remove(path);
                } else if (checkLimit()) {
                    selected.add(path);
                }
                updateViews();
            }
        });
        updateViews();
        // The scan walks the whole external storage tree, so it runs on a background thread.
        new ScanImagesTask().execute(Environment.getExternalStorageDirectory());
    }

    /**
     * Only multi mode has a limit: with maxCount 9 and 9 picked, a tenth tap shows a toast and
     * returns false; single mode always returns true.
     */
    private boolean checkLimit() {
        if (multiMode && selected.size() >= maxCount) {
            Utils.showToast(this, "最多只能选择" + maxCount + "张图片");
            return false;
        }
        return true;
    }

    private void openCamera() {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        // The millisecond time stamp keeps successive shots from overwriting one another.
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The camera app writes to a file: Uri, which the default policy for newer targets refuses.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches openCamera; a cancelled shot leaves the picker open with the
        // selection unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK && cameraFile != null) {
            if (!multiMode) {
                selected.clear();
            }
            // In multi mode the shot is appended to earlier picks, and the picker closes at once.
            selected.add(cameraFile.getAbsolutePath());
            finishWithResult();
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Called after every selection change and after the scan, so the label count and the check
     * boxes follow selected.
     */
    private void updateViews() {
        doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
        adapter.notifyDataSetChanged();
    }

    /**
     * Depth-first walk adding absolute paths of image files; names starting with a dot are
     * skipped, so hidden folders are never entered, and a folder whose listFiles gives null adds
     * nothing.
     */
    private static void collectImages(File dir, List<String> result) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collectImages(file, result);
            } else {
                for (String extension : IMAGE_EXTENSIONS) {
                    // break stops at the first matching extension so each file is added once.
                    if (name.endsWith(extension)) {
                        result.add(file.getAbsolutePath());
                        break;
                    }
                }
            }
        }
    }

    private class ScanImagesTask extends AsyncTask<File, Void, List<String>> {

        @Override
        protected List<String> doInBackground(File... params) {
            List<String> paths = new ArrayList<>();
            collectImages(params[0], paths);
            return paths;
        }

        @Override
        protected void onPostExecute(List<String> paths) {
            // onPostExecute runs on the main thread, where the adapter also reads images.
            images = paths;
            updateViews();
        }
    }

    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row for the camera tile: 5 images with showCamera give 6 rows.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so both branches below set scale type, image and check box
            // visibility afresh.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_picker_image, parent, false);
            }
            ImageView picture = (ImageView) convertView.findViewById(R.id.im_picture);
            CheckBox picked = (CheckBox) convertView.findViewById(R.id.cb_picked);
            if (showCamera && position == 0) {
                picture.setScaleType(ImageView.ScaleType.CENTER);
                picture.setImageResource(android.R.drawable.ic_menu_camera);
                picked.setVisibility(View.GONE);
            } else {
                String path = images.get(showCamera ? position - 1 : position);
                picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The picture is decoded down-sampled each time the row is bound.
                picture.setImageBitmap(Utils.loadBitmap(path));
                picked.setVisibility(multiMode ? View.VISIBLE : View.GONE);
                // The tick is derived from selected on each bind, not kept in the view.
                picked.setChecked(selected.contains(path));
            }
            return convertView;
        }
    }
}

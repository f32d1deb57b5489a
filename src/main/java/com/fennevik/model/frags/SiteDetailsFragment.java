/*
 * Shows, creates and edits one site record and drives its current workflow step, all from one
 * shared fragment instance. A host calls setSiteAndMode with mode 1 (new), 2 (details) or 3 (edit
 * details) once onCreateView has bound the views and reported onViewReady. That call trims the
 * photo list to its add tile, clears the per-site picker state and then sets up the form. The
 * selector dialogs write their choices back into the site. saveSite posts the site as JSON, and
 * uploadSitePhotos then sends the picked photos under the returned id. For an existing site the
 * step history is fetched, and the user can accept or send back the step, or break it to a chosen
 * step. Tapped files are downloaded through FileCache on a worker thread and opened with a viewer
 * intent.
 */
package com.fennevik.model.frags;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fennevik.model.MyApplication;
import com.fennevik.model.R;
import com.fennevik.model.adapters.PhotoAdapter;
import com.fennevik.model.adapters.PhotoAdapter2;
import com.fennevik.model.adapters.StepAdapter;
import com.fennevik.model.adapters.TitleAdapter;
import com.fennevik.model.beans.FilesBean;
import com.fennevik.model.beans.HistoryStepBean;
import com.fennevik.model.beans.ItemBean;
import com.fennevik.model.beans.KindBean;
import com.fennevik.model.beans.PhotoBean;
import com.fennevik.model.beans.ResponseBean;
import com.fennevik.model.beans.ResponseSBean;
import com.fennevik.model.beans.SiteBean;
import com.fennevik.model.beans.SitePersonBean;
import com.fennevik.model.beans.StepInfoBean;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.utils.Config;
import com.fennevik.model.utils.FileCache;
import com.fennevik.model.utils.Utils;
import com.fennevik.model.views.ImageSelectorBuilder;
import com.fennevik.model.views.LoadingDialog;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick dispatches the selector rows, the processor text and the back and next buttons by view
 * id, and onItemClick serves both photo grids.
 */
public class SiteDetailsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the single instance that getInstance hands out. Because it is reused across sites,
     * per-site state is reset in setSiteAndMode and per-view dialogs are reset in bindViews.
     */
    private static SiteDetailsFragment instance;
    /**
     * Created in the constructor with a callback that closes the loading dialog, then opens the
     * downloaded file or shows the error text.
     */
    private FileCache fileDownloader;
    private SiteBean site;
    private TextView typeText;
    private TextView disciplineText;
    private TextView relationText;
    private TextView manageText;
    private TextView daysText;
    private LinearLayout typeLayout;
    private LinearLayout disciplineLayout;
    private LinearLayout relationLayout;
    private LinearLayout manageLayout;
    private LinearLayout daysLayout;
    private EditText descriptionEdit;
    private GridView sitePhotoGrid;
    private PhotoAdapter2 sitePhotoAdapter;
    /**
     * Picked photos, whose last entry is always the add-photo tile with an empty path. Both grid
     * adapters and PhotoSyncTask share this list, so after its first creation it is cleared and
     * refilled in place rather than replaced.
     */
    private List<PhotoBean> photos;
    /**
     * Processor chosen in the person dialog; buildStepJson reads its ID when the step option needs
     * a person.
     */
    private SitePersonBean sitePerson;
    private LinearLayout stepFormLayout;
    private LinearLayout processorLayout;
    private TextView processorText;
    private GridView stepPhotoGrid;
    private RecyclerView stepPhotoRecycler;
    private PhotoAdapter2 stepPhotoAdapter;
    private RecyclerView stepsRecycler;
    private StepAdapter stepAdapter;
    /**
     * 1 builds a new site, 2 shows an existing one read-only, and 3 edits an existing one.
     * onResume, onItemClick and PhotoSyncTask all branch on this value.
     */
    private int mode;
    private AlertDialog typeDialog;
    private AlertDialog manageDialog;
    private EditText messageEdit;
    private TextView backText;
    private TextView nextText;
    private LinearLayout stepDetailsLayout;
    private RecyclerView photoRecycler;
    private AlertDialog templateDialog;
    private TitleAdapter templateAdapter;
    private View disciplineDivider;
    private SitePersonDialog personDialog;
    private LinearLayout stepsLayout;
    private LoadingDialog loadingDialog;
    private AlertDialog breakDialog;
    private EditText reasonEdit;
    private TextView selectedStepText;
    private PopupMenu stepMenu;
    /**
     * Steps that the break dialog can jump to, fetched once per site by loadBreakSteps and cleared
     * in setSiteAndMode.
     */
    private List<StepInfoBean> stepInfos;
    /**
     * Handler that showBreakDialog puts on the dialog's positive button after each show.
     */
    private View.OnClickListener breakConfirmListener;
    private PhotoAdapter photoAdapter;
    private StepActionListener stepActionListener;
    private ModelJumpListener modelJumpListener;
    /**
     * Raised by requestDescriptionReset and lowered by the next onResume that runs outside modes 2
     * and 3.
     */
    private boolean pendingDescriptionReset = false;

    public SiteDetailsFragment() {
        Log.e("TAG", "Site SiteDetailsFragment()");
        fileDownloader = new FileCache();
        // load runs on the worker thread that downloadFile starts, so both callbacks reach the
        // dialog and toast only through dismissAndToast.
        fileDownloader.setListener(new FileCache.Callback() {
            @Override
            public void onFileReady(File file) {
                // A null message closes the loading dialog without a toast.
                dismissAndToast(null);
                openFile(file);
            }

            @Override
            public void onError(String text) {
                dismissAndToast(text);
            }
        });
    }

    /**
     * One shared fragment. Fields such as dialogs and the photo list persist between sites and
     * views.
     */
    public static SiteDetailsFragment getInstance() {
        // Created on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new SiteDetailsFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each inflation binds the views again, so the fields always point at the views of the
        // latest view.
        View view = inflater.inflate(R.layout.fragment_site_all, null);
        bindViews(view);
        // The host uses this signal to call setSiteAndMode. Calling that earlier would reach views
        // such as typeLayout before bindViews has set them.
        if (stepActionListener != null) {
            stepActionListener.onViewReady();
        }
        return view;
    }

    /**
     * Posts the work to the activity's UI thread so that the download worker thread can call it.
     */
    private void dismissAndToast(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                if (message != null) {
                    Utils.showToast(MyApplication.context, message);
                }
            }
        });
    }

    private void bindViews(View view) {
        // A new loading dialog per view, tied to the context of that view.
        loadingDialog = new LoadingDialog(getContext());
        // The shared fragment outlives its activity, so its dialogs are built again on the
        // activity of each view.
        typeDialog = null;
        manageDialog = null;
        templateDialog = null;
        breakDialog = null;
        typeText = (TextView) view.findViewById(R.id.tv_type);
        disciplineText = (TextView) view.findViewById(R.id.tv_discipline);
        relationText = (TextView) view.findViewById(R.id.tv_relation);
        manageText = (TextView) view.findViewById(R.id.tv_manage);
        descriptionEdit = (EditText) view.findViewById(R.id.et_description);
        daysText = (TextView) view.findViewById(R.id.tv_days);
        typeLayout = (LinearLayout) view.findViewById(R.id.ll_type);
        disciplineLayout = (LinearLayout) view.findViewById(R.id.ll_discipline);
        relationLayout = (LinearLayout) view.findViewById(R.id.ll_relation);
        manageLayout = (LinearLayout) view.findViewById(R.id.ll_manage);
        daysLayout = (LinearLayout) view.findViewById(R.id.ll_days);
        disciplineDivider = view.findViewById(R.id.v_discipline);
        sitePhotoGrid = (GridView) view.findViewById(R.id.gv_photo);
        // Both photo grids send their taps to onItemClick, which hands them to openPhotoPicker.
        sitePhotoGrid.setOnItemClickListener(this);
        stepsLayout = (LinearLayout) view.findViewById(R.id.ll_steps);
        stepsRecycler = (RecyclerView) view.findViewById(R.id.rl_steps);
        stepsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        stepDetailsLayout = (LinearLayout) view.findViewById(R.id.ll_step_details);
        stepFormLayout = (LinearLayout) view.findViewById(R.id.ll_step_form);
        processorText = (TextView) view.findViewById(R.id.tv_processor);
        messageEdit = (EditText) view.findViewById(R.id.et_message);
        processorLayout = (LinearLayout) view.findViewById(R.id.ll_processor);
        stepPhotoRecycler = (RecyclerView) view.findViewById(R.id.rv_step_photo);
        stepPhotoGrid = (GridView) view.findViewById(R.id.gv_step_photo);
        stepPhotoGrid.setOnItemClickListener(this);
        backText = (TextView) view.findViewById(R.id.tv_back);
        nextText = (TextView) view.findViewById(R.id.tv_next);
        photoRecycler = (RecyclerView) view.findViewById(R.id.rv_photo);
        photoRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adapter for the read-only file list that fillSiteDetails fills in details mode.
        photoAdapter = new PhotoAdapter(getContext());
        photoRecycler.setAdapter(photoAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The step message is cleared on every resume.
        messageEdit.setText("");

        // In modes 2 and 3 the description is refilled from the site on each resume, so the reset
        // flag is never checked there.
        if (mode == 2 || mode == 3) {
            descriptionEdit.setText(site.getDsc());
            return;
        }

        // Outside modes 2 and 3, a pending reset clears the description once and lowers the flag.
        if (pendingDescriptionReset) {
            descriptionEdit.setText("");
            pendingDescriptionReset = false;
        }
    }

    /**
     * Only marks the field. The text is cleared at the next onResume, and only when the mode is
     * not 2 or 3.
     */
    public void requestDescriptionReset() {
        pendingDescriptionReset = true;
    }


    /**
     * Starts a fresh list that holds only the add tile. Its empty path is how uploadSitePhotos
     * skips it, and its place at the end is where openPhotoPicker expects a tap.
     */
    private void addPhotoPlaceholder() {
        Bitmap addBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.add_photo);
        PhotoBean addPhoto = new PhotoBean();
        addPhoto.setPath("");
        addPhoto.setBitmap(addBitmap);
        photos = new ArrayList<>();
        photos.add(addPhoto);
    }

    /**
     * Must run after bindViews. The first call creates the photo list; later calls trim it in
     * place, so adapters still holding it see the change. Any mode other than 1, 2 or 3 only
     * resets state.
     */
    public void setSiteAndMode(SiteBean site, int mode) {
        if (photos == null) {
            addPhotoPlaceholder();
        } else {
            keepOnlyAddPhoto();
        }
        // The person picker, its choice and the break steps belong to the site shown.
        sitePerson = null;
        personDialog = null;
        stepInfos = null;
        stepMenu = null;

        this.mode = mode;
        // New mode starts from an empty SiteBean and ignores the site argument.
        if (mode == 1) {
            Log.e("TAG", "MODE_NEW");
            this.site = new SiteBean();
            setupEditMode(false);
            return;
        }

        // Details mode shows the site read-only and empties the break form, so a choice made for
        // an earlier site is not submitted again.
        if (mode == 2) {
            Log.e("TAG", "MODE_DETAILS");
            this.site = site;
            fillSiteDetails(false);
            resetBreakForm();
            return;
        }

        // Edit mode wires the editors first, then fills the fields from the site and loads its
        // history.
        if (mode == 3) {
            Log.e("TAG", "MODE_EDIT_DETAILS");
            this.site = site;
            setupEditMode(true);
            fillSiteDetails(true);
        }

    }

    /**
     * Gives each selector row this fragment as its click listener. It swaps the read-only file
     * list for the site photo grid backed by the shared photos list, and hides the step sections.
     * Editing an existing site also hides the discipline row and its divider.
     */
    private void setupEditMode(boolean isEdit) {
        typeLayout.setOnClickListener(this);

        if (isEdit) {
            disciplineLayout.setVisibility(View.GONE);
            disciplineDivider.setVisibility(View.GONE);
        }
        disciplineLayout.setOnClickListener(this);

        manageLayout.setOnClickListener(this);
        relationLayout.setOnClickListener(this);
        daysLayout.setOnClickListener(this);

        photoRecycler.setVisibility(View.GONE);
        sitePhotoGrid.setVisibility(View.VISIBLE);
        // A new adapter on each call, backed by the shared photos list, so PhotoSyncTask updates
        // show up in it.
        sitePhotoAdapter = new PhotoAdapter2(getContext());
        sitePhotoAdapter.setPhotos(photos);
        sitePhotoGrid.setAdapter(sitePhotoAdapter);
        descriptionEdit.setEnabled(true);

        stepDetailsLayout.setVisibility(View.GONE);
        stepsLayout.setVisibility(View.GONE);
    }

    /**
     * Writes the site fields into the views, turning the kind and level codes into labels. It then
     * starts loading the step history and decides how the step section looks. That section shows
     * only when the current step has an option and this user is its processor.
     */
    private void fillSiteDetails(boolean isEdit) {
        typeText.setText(getIssueTypeLabel(site.getKind()));
        // A null deadline shows as empty. Otherwise the date part is taken from the stored string,
        // which showDeadlinePicker writes as year-month-dayT00:00:00.
        daysText.setText((site.getDeadline() == null) ? "" : Utils.getDatePart(site.getDeadline()));
        disciplineText.setText(site.getTemplate());
        relationText.setText(site.getElementid());
        manageText.setText(getManageLabel(site.getLevel()));

        if (!isEdit) {
            stepDetailsLayout.setVisibility(View.VISIBLE);
            sitePhotoGrid.setVisibility(View.GONE);
            photoRecycler.setVisibility(View.VISIBLE);
            descriptionEdit.setEnabled(false);

            Log.e("TAG", "etDescription.getText():" + descriptionEdit.getText());
            Log.e("TAG", "site.getMarkDesc()：" + site.getDsc());
            // Pictures come first, then the other files, in one read-only list.
            List<FilesBean.File> files = new ArrayList<>();
            files.addAll(site.getFiles().getPics());
            files.addAll(site.getFiles().getOthers());
            showPhotos(files);
        } else {
            stepDetailsLayout.setVisibility(View.GONE);
        }

        // The request is asynchronous. Its response reads the step option of the site as it stands
        // when the response arrives.
        loadStepHistory(site.getID());

        // Without an option the current step has nothing to act on, so the step section is hidden.
        if (site.getStep().getStep().getOption() == null) {
            stepDetailsLayout.setVisibility(View.GONE);
        } else {
            stepFormLayout.setVisibility(View.VISIBLE);
            // The action section shows only when the step's processor id equals the logged-in user
            // id; otherwise it stays hidden.
            if (site.getStep().getProcessor_id() == AppConfig.userId) {
                stepDetailsLayout.setVisibility(View.VISIBLE);
                messageEdit.setText("");
                // An option processor id of -1 hides the message form. isStepFormValid also skips
                // its checks for -1, so such a step is submitted with no input.
                if (site.getStep().getStep().getOption().getProcessor_id() == -1) {
                    stepFormLayout.setVisibility(View.GONE);
                }
                // A default-accept option hides the back button, leaving only next with a
                // listener.
                if (site.getStep().getStep().getOption().isDefaultAccept()) {
                    backText.setVisibility(View.GONE);
                } else {
                    backText.setOnClickListener(this);
                }
                nextText.setOnClickListener(this);
                // The step photo grid shares the same photos list; in mode 2 PhotoSyncTask
                // refreshes this grid.
                stepPhotoAdapter = new PhotoAdapter2(getContext());
                stepPhotoGrid.setAdapter(stepPhotoAdapter);
                stepPhotoAdapter.setPhotos(photos);
            } else {
                stepDetailsLayout.setVisibility(View.GONE);
            }
            // The processor picker is offered only when the option needs a person to be chosen.
            if (!site.getStep().getStep().getOption().isNeedChoosePerson()) {
                processorLayout.setVisibility(View.GONE);
            } else {
                processorText.setOnClickListener(this);
            }
        }
    }

    /**
     * Copies the description, operator and project id into the site, then checks isSiteValid
     * before posting the site JSON to SaveMark. On success the returned data string is the
     * relation id that uploadSitePhotos uses with type 5. A project id that is not an integer
     * throws before any request is made.
     */
    public void saveSite() {
        if (site != null) {
            site.setDsc(descriptionEdit.getText().toString());
            site.setOpr(AppConfig.userId);
            site.setProjectId(Integer.parseInt(AppConfig.currentProject.getPid()));

            // Deadline, description and kind are required. A missing one shows a toast and sends
            // nothing.
            if (!isSiteValid()) {
                Utils.showToast(getContext(), "请填写完整");
                return;
            } else {
                loadingDialog.setLoadingText("正在创建...");
                loadingDialog.show();
            }


            // The body comes from getInstance().getSite(), which is this site when this fragment
            // is the shared instance.
            com.http.okhttp.utils.OkHttpUtils.postString()
                    .url(AppConfig.apiUrl + "SaveMark")
                    .mediaType(MediaType.parse("application/json"))
                    .content(new Gson().toJson(SiteDetailsFragment.getInstance().getSite()))
                    .build()
                    .execute(new com.http.okhttp.utils.callback.StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            loadingDialog.dismiss();
                            Utils.showToast(getContext(), "创建失败," + e.getMessage());
                        }

                        @Override
                        public void onResponse(String body, int id) {
                            String relationId = "";
                            try {
                                JSONObject obj = new JSONObject(body);
                                // A refused save is reported, and no photos are sent.
                                if (obj.getBoolean("success")) {
                                    // The data field carries the new record's id as a string.
                                    relationId = obj.getString("data");
                                } else {
                                    loadingDialog.dismiss();
                                    Utils.showToast(getContext(), "创建失败," + obj.optString("message"));
                                    return;
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON ends here with only the dialog closed.
                                e.printStackTrace();
                                loadingDialog.dismiss();
                                return;
                            }

                            // A success toast appears here, and uploadSitePhotos shows another one
                            // when there are no photos to send.
                            Utils.showToast(getContext(), "创建成功");
                            uploadSitePhotos(5, relationId);
                        }
                    });
        }
    }

    /**
     * Keeps only the last entry, the add tile, and clears the rest in place. For example, [p1, p2,
     * add] becomes [add]. A list of one entry or fewer is left as it is.
     */
    private void keepOnlyAddPhoto() {
        if (photos.size() > 1) {
            PhotoBean addPhoto = photos.get(photos.size() - 1);
            photos.clear();
            photos.add(addPhoto);
        }
    }

    /**
     * Sends every picked photo as an mFile part of one multipart POST to saveFile, with the type
     * and relation id in the query. A list of one entry or fewer holds only the add tile, so
     * nothing is sent and success is reported at once. A failed request only closes the dialog and
     * shows a toast.
     */
    public void uploadSitePhotos(int type, String relateId) {
        if (photos.size() <= 1) {
            Utils.showToast(getContext(), "创建成功");
            if (stepActionListener != null) {
                stepActionListener.onSaved();
            }
            loadingDialog.dismiss();
            return;
        }

        loadingDialog.setLoadingText("正在上传图片...");
        com.http.okhttp.utils.builder.PostFormBuilder builder = com.http.okhttp.utils.OkHttpUtils
                .post()
                .url(AppConfig.apiUrl + "saveFile?type=" + type + "&relation_id=" + relateId);
        for (PhotoBean photo : photos) {
            // The add tile has an empty path, so it is never sent.
            if (!photo.getPath().equals("")) {
                builder.addFile("mFile", Utils.getFileName(photo.getPath()), new File(photo.getPath()));
            }
        }

        builder.build()
                .execute(new com.http.okhttp.utils.callback.StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingDialog.dismiss();
                        Utils.showToast(getContext(), e.getMessage());
                    }

                    @Override
                    public void onResponse(String body, int id) {
                        loadingDialog.dismiss();
                        Utils.showToast(getContext(), "处理成功");
                        if (stepActionListener != null) {
                            stepActionListener.onSaved();
                        }
                    }
                });
    }

    /**
     * Levels 1 to 5 map onto the first five entries of R.array.manage, so level 3 gives
     * manageArr[2]. Any other level, including 0, gives an empty label.
     */
    private String getManageLabel(int level) {
        String manageLabel = "";
        String[] manageArr = this.getResources().getStringArray(R.array.manage);
        switch (level) {
            case 1:
                manageLabel = manageArr[0];
                break;
            case 2:
                manageLabel = manageArr[1];
                break;
            case 3:
                manageLabel = manageArr[2];
                break;
            case 4:
                manageLabel = manageArr[3];
                break;
            case 5:
                manageLabel = manageArr[4];
                break;
        }
        return manageLabel;
    }

    /**
     * The reverse mapping is keyed on literal label strings, not on the array, and an unknown
     * label gives 0. showManageDialog therefore needs the R.array.manage entries to match these
     * five literals.
     */
    private int getManageLevel(String label) {
        int level = 0;
        switch (label) {
            case "材料验收":
                level = 1;
                break;
            case "方案审批":
                level = 2;
                break;
            case "施工人员管理":
                level = 3;
                break;
            case "过程监督管理":
                level = 4;
                break;
            case "施工机械管理":
                level = 5;
                break;
        }
        return level;
    }

    /**
     * Kind 1 and kind 2 each have a fixed label; any other kind gives an empty string.
     */
    private String getIssueTypeLabel(int kind) {
        String type = "";
        switch (kind) {
            case 1:
                type = "质量问题";
                break;
            case 2:
                type = "安全问题";
                break;
        }
        return type;
    }

    /**
     * The reverse of getIssueTypeLabel. An unknown label gives 0, which isSiteValid rejects.
     */
    private int getIssueTypeCode(String label) {
        int code = 0;
        switch (label) {
            case "质量问题":
                code = 1;
                break;
            case "安全问题":
                code = 2;
                break;
        }
        return code;
    }

    /**
     * Fetches the mark's steps for the current project and rebuilds the step adapter. The first
     * returned entry is dropped before display, and if none remain the steps section is hidden.
     * Tapping a file inside a step downloads and opens it.
     */
    private void loadStepHistory(int markId) {
        loadingDialog.show();
        com.http.okhttp.utils.OkHttpUtils
                .get()
                .url(String.format("%sgetMarkDetails?markId=%d&pid=%s", AppConfig.apiUrl, markId, AppConfig.currentProject.getPid()))
                .build()
                .execute(new com.http.okhttp.utils.callback.StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingDialog.dismiss();
                        String text = "获取历史步骤详情失败," + e.getMessage();
                        Utils.showToast(MyApplication.context, text);
                    }

                    @Override
                    public void onResponse(String body, int id) {
                        Log.e("TAG", "onResponse: " + body);
                        loadingDialog.dismiss();
                        ResponseBean<HistoryStepBean> responseBean;
                        try {
                            Gson gson = new Gson();
                            responseBean = gson.fromJson(body, new TypeToken<ResponseBean<HistoryStepBean>>() {
                            }.getType());
                        } catch (Exception e) {
                            Utils.showToast(MyApplication.context, "解析历史步骤详情失败," + e.getMessage());
                            return;
                        }
                        // A response that parses but reports failure shows the server's message,
                        // and the list is left as it was.
                        if (!responseBean.isSuccess()) {
                            Utils.showToast(MyApplication.context, responseBean.getMessage());
                            return;
                        }

                        List<HistoryStepBean> steps = responseBean.getData();
                        stepAdapter = new StepAdapter(getContext());
                        // The first entry is dropped, so three returned steps show as two rows.
                        steps.remove(0);
                        if (steps.size() == 0) {
                            stepsLayout.setVisibility(View.GONE);
                        } else {
                            stepsLayout.setVisibility(View.VISIBLE);
                            // When the current step has no option, the last shown entry is marked
                            // as the last one.
                            if (site.getStep().getStep().getOption() == null) {
                                steps.get(steps.size() - 1).setLast(true);
                            }
                            stepAdapter.setSteps(steps);
                            stepsRecycler.setAdapter(stepAdapter);
                            stepAdapter.setListener(new StepAdapter.OnPhotoClickListener() {
                                @Override
                                public void onFileClick(FilesBean.File file) {
                                    String url = AppConfig.fileUrl + file.getFileUrl();
                                    downloadFile(url);
                                }
                            });
                        }

                    }
                });
    }

    /**
     * Expects at least eight fields: element id, a second field not read here, then x, y, z for
     * the GPS text, then position x, y, z. The floor id comes from Config.floorName.
     */
    public void applyModelLocation(String[] parts) {
        try {
            relationText.setText(parts[0]);
            site.setElementid(parts[0]);
            site.setFloorid(Config.floorName);
            // The coordinates go into a JSON-shaped string without quotes. For example, parts 2 to
            // 4 of "1.5", "2" and "3" give {"x":1.5,"y":2,"z":3}.
            site.setPositionGpsX(String.format("{\"x\":%s,\"y\":%s,\"z\":%s}",
                    parts[2],
                    parts[3],
                    parts[4]));
            site.setPositionX(parts[5]);
            site.setPositionY(parts[6]);
            site.setPositionZ(parts[7]);

        } catch (IndexOutOfBoundsException e) {
            Utils.showToast(getContext(), "模型选择失败,参数不全");
        }
    }

    /**
     * Gives the files to the read-only adapter, and sends each tap to downloadFile with the file
     * URL appended to AppConfig.fileUrl.
     */
    private void showPhotos(List<FilesBean.File> files) {
        photoAdapter.setFiles(files);
        photoAdapter.setItemClickListener(new PhotoAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(FilesBean.File file) {
                String url = AppConfig.fileUrl + file.getFileUrl();
                downloadFile(url);
            }
        });
    }

    /**
     * Only views that were given this fragment as their listener reach here; other ids are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_type:
                showTypeDialog();
                break;
            case R.id.ll_discipline:
                loadTemplates();
                break;
            case R.id.ll_relation:
                showRelationDialog();
                break;
            case R.id.ll_manage:
                showManageDialog();
                break;
            case R.id.ll_days:
                showDeadlinePicker();
                break;
            case R.id.tv_processor:
                showPersonPicker();
                break;
            case R.id.tv_back:
                submitStepResult(false);
                break;
            case R.id.tv_next:
                submitStepResult(true);
                break;
        }
    }

    /**
     * Opens on today's date. The picked month is zero-based and is stored plus one with no zero
     * padding, so month index 2 and day 5 store the year followed by -3-5T00:00:00.
     */
    private void showDeadlinePicker() {
        Calendar calInstance = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                site.setDeadline(year + "-" + (month + 1) + "-" + day + "T00:00:00");
                daysText.setText(Utils.getDatePart(site.getDeadline()));
            }
        }, calInstance.get(Calendar.YEAR),
                calInstance.get(Calendar.MONTH),
                calInstance.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * The dialog and its role are set up on first use for the site shown.
     */
    private void showPersonPicker() {
        if (personDialog == null) {
            personDialog = new SitePersonDialog();
            personDialog.enableSingleSelect();
            personDialog.setRole(site.getStep().getStep().getRole());
            personDialog.setListener(new SitePersonDialog.OnPersonsSelectedListener() {
                @Override
                public void onPersonsSelected(List<SitePersonBean> persons) {
                    // Single select, so only the first entry is used. A null entry keeps the
                    // earlier choice.
                    SitePersonBean selectedPerson = persons.get(0);
                    if (selectedPerson != null) {
                        sitePerson = selectedPerson;
                        processorText.setText(selectedPerson.getName());
                    }
                }
            });
        }
        // Each show uses a new transaction from the fragment manager.
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        personDialog.show(transaction, "showContactsSelectedDialog");
    }

    /**
     * Offers two ways to link a model element. Scanning starts the capture activity with request
     * code 9, which onActivityResult handles. The other way calls ModelJumpListener, and does
     * nothing when no listener is set.
     */
    private void showRelationDialog() {
        new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                .setTitle("请选择关联模型的方式")
                .setNegativeButton("扫码关联", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivityForResult(new Intent(getContext(), CaptureActivity.class), 9);
                    }
                }).setPositiveButton("跳转到模型页面关联", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (modelJumpListener != null) {
                    modelJumpListener.onJumpToModel();
                }
            }
        }).create().show();
    }

    /**
     * Built once per view. The chosen label becomes the kind code through getIssueTypeCode.
     */
    private void showTypeDialog() {
        if (typeDialog == null) {
            // The labels come from R.array.type and are turned into kind codes by literal match,
            // so they must equal the labels in getIssueTypeCode.
            final String[] types = getResources().getStringArray(R.array.type);
            typeDialog = new AlertDialog.Builder(getContext())
                    .setItems(types, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            typeText.setText(types[which]);
                            site.setKind(getIssueTypeCode(types[which]));
                        }
                    }).create();
        }
        typeDialog.show();
    }

    /**
     * Fetches the template list for the current project and shows it in the template dialog as id
     * and name pairs. A parse failure shows a toast and no dialog.
     */
    private void loadTemplates() {
        loadingDialog.show();
        com.http.okhttp.utils.OkHttpUtils.get()
                .url(AppConfig.templateUrl + "/GetTemplateList?ProjectId=" + AppConfig.currentProject.getPid())
                .build()
                .execute(new com.http.okhttp.utils.callback.StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingDialog.dismiss();
                        Utils.showToast(MyApplication.context, "专业列表获取失败," + e.getMessage());
                    }

                    @Override
                    public void onResponse(String body, int id) {
                        loadingDialog.dismiss();
                        ResponseBean<KindBean> responseBean = null;
                        try {
                            Gson gson = new Gson();
                            responseBean = gson.fromJson(body, new TypeToken<ResponseBean<KindBean>>() {
                            }.getType());
                        } catch (Exception e) {
                            Utils.showToast(getContext(), "专业列表解析失败," + e.getMessage());
                        }
                        if (responseBean != null) {
                            List<KindBean> beans = responseBean.getData();
                            showTemplateDialog(toItemBeans(beans));
                        }
                    }
                });

    }

    /**
     * The list view, adapter and dialog are built once per view. Each call refills the adapter
     * before showing. A tap shows the item's value in the discipline row and stores its id as the
     * site's template id.
     */
    private void showTemplateDialog(final List<ItemBean> items) {
        if (templateDialog == null) {
            ListView listView = new ListView(getContext());
            listView.setDivider(null);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The adapter holds the list of the latest fetch.
                    ItemBean bean = (ItemBean) templateAdapter.getItem(position);
                    disciplineText.setText(bean.getValue());
                    site.setTemplateId(bean.getId());
                    templateDialog.dismiss();
                }
            });
            templateAdapter = new TitleAdapter(getContext());
            listView.setAdapter(templateAdapter);
            templateDialog = new AlertDialog.Builder(getContext()).setView(listView).create();
        }
        templateAdapter.setItems(items);
        templateDialog.show();
    }

    /**
     * Turns each template into an ItemBean, keeping the order, with ID as the id and content name
     * as the value.
     */
    private List<ItemBean> toItemBeans(List<KindBean> data) {
        List<ItemBean> result = new ArrayList<>();
        for (KindBean bean : data) {
            ItemBean itemBean = new ItemBean();
            itemBean.setId(bean.getID());
            itemBean.setValue(bean.getContentName());
            result.add(itemBean);
        }
        return result;
    }

    /**
     * Built once per view. The chosen label becomes the site level through getManageLevel.
     */
    private void showManageDialog() {
        if (manageDialog == null) {
            // The level is found by matching the label text, not by position, so the array entries
            // must match the literals in getManageLevel.
            final String[] labels = getResources().getStringArray(R.array.manage);
            manageDialog = new AlertDialog.Builder(getContext())
                    .setItems(labels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            manageText.setText(labels[which]);
                            site.setLevel(getManageLevel(labels[which]));
                        }
                    }).create();
        }
        manageDialog.show();
    }

    /**
     * true sends the step on (next) and false sends it back. The form is checked, then the JSON
     * from buildStepJson is posted to next. On success any picked photos are uploaded with the
     * returned data as their relation id; otherwise success is reported and onSaved is called, but
     * only when a listener is set.
     */
    private void submitStepResult(boolean isAccept) {
        if (!isStepFormValid()) {
            Utils.showToast(MyApplication.context, "请输入完整");
            return;
        }

        loadingDialog.show();
        String json = buildStepJson(isAccept);
        com.http.okhttp.utils.OkHttpUtils.postString()
                .url(AppConfig.apiUrl + "next")
                .content(json)
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new com.http.okhttp.utils.callback.StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingDialog.dismiss();
                        Utils.showToast(MyApplication.context, "处理失败," + e.getMessage());
                    }

                    @Override
                    public void onResponse(String body, int id) {
                        ResponseSBean<String> sResponse = new Gson().fromJson(body, new TypeToken<ResponseSBean<String>>() {
                        }.getType());

                        if (!sResponse.isSuccess()) {
                            loadingDialog.dismiss();
                            Utils.showToast(MyApplication.context, sResponse.getMessage());
                        } else {
                            // More than one entry means at least one real photo besides the add
                            // tile.
                            if (photos.size() > 1) {
                                uploadSitePhotos(5, sResponse.getData());
                            } else {
                                if (stepActionListener != null) {
                                    loadingDialog.dismiss();
                                    Utils.showToast(MyApplication.context, "处理成功");
                                    stepActionListener.onSaved();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Checks apply only when the option's processor id is not -1. If a person is needed, a picked
     * person and a non-empty message are both required; otherwise only the message is.
     */
    private boolean isStepFormValid() {
        boolean valid = true;
        if (site.getStep().getStep().getOption().getProcessor_id() != -1) {
            if (site.getStep().getStep().getOption().isNeedChoosePerson() && sitePerson == null) {
                valid = false;
            } else {
                if (messageEdit.getText().toString().equals("")) {
                    valid = false;
                }
            }
        }
        return valid;
    }


    /**
     * Serializes pid, markId, message, isAccept and sponsorId. processorId, read from sitePerson,
     * is added only when the option needs a person.
     */
    private String buildStepJson(boolean isAccept) {
        Map<String, Object> infoMap = new HashMap<>(6);
        infoMap.put("pid", AppConfig.currentProject.getPid());
        infoMap.put("markId", site.getID());
        infoMap.put("message", messageEdit.getText().toString());
        infoMap.put("isAccept", isAccept);
        if (site.getStep().getStep().getOption().isNeedChoosePerson()) {
            infoMap.put("processorId", sitePerson.getID());
        }
        infoMap.put("sponsorId", AppConfig.userId);
        return new Gson().toJson(infoMap);
    }


    /**
     * Opens the file with ACTION_VIEW, a file Uri and a MIME type guessed from its path. The
     * new-task flag is added. When no app can handle it, a toast is shown.
     */
    private void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = Utils.getMimeType(file.getPath());
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Utils.showToast(getContext(), getString(R.string.open_file_failed));
        }
    }

    /**
     * Shows the loading dialog and runs the blocking load on a new thread. The FileCache callback
     * closes the dialog.
     */
    private void downloadFile(final String url) {
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                fileDownloader.load(url);
            }
        }).start();
    }

    /**
     * Read by saveSite through the shared instance to build the request body.
     */
    public SiteBean getSite() {
        return site;
    }

    /**
     * Modes 1, 2 and 3 all pass the shared list and the tapped position to openPhotoPicker; other
     * modes ignore the tap.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mode == 1 || mode == 3) {
            openPhotoPicker(photos, position);
        } else if (mode == 2) {
            openPhotoPicker(photos, position);
        }
    }

    /**
     * Built once per view and kept. The form is cleared through resetBreakForm.
     */
    public void showBreakDialog() {
        if (breakDialog == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_break_view, null);
            selectedStepText = (TextView) view.findViewById(R.id.tv_selected_step);
            selectedStepText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadBreakSteps();
                }
            });
            reasonEdit = (EditText) view.findViewById(R.id.et_reason);
            breakDialog = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                    .setView(view)
                    .setTitle("打断到指定步骤")
                    .setNegativeButton("关闭", null)
                    .setPositiveButton("确认", null).create();
            // Set after show() so that an incomplete form keeps the dialog open
            breakConfirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the code of the chosen step, set by showStepMenu. Null means
                    // no step has been chosen yet.
                    if (TextUtils.isEmpty(reasonEdit.getText()) || selectedStepText.getTag() == null) {
                        Utils.showToast(MyApplication.context, "请填写完整");
                        return;
                    }
                    submitBreak();
                }
            };
        }
        breakDialog.show();
        // getButton returns the button only after the dialog is shown, which is why the handler is
        // set here on every show.
        breakDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(breakConfirmListener);
    }

    /**
     * Posts the break request to breakTo. On success it closes the break dialog captured when the
     * call started and reloads the step history. On failure the dialog stays open with the
     * server's message.
     */
    private void submitBreak() {
        final AlertDialog dialog = breakDialog;
        loadingDialog.show();
        String json = buildBreakJson();
        com.http.okhttp.utils.OkHttpUtils.postString()
                .url(AppConfig.apiUrl + "breakTo")
                .mediaType(MediaType.parse("application/json"))
                .content(json)
                .build()
                .execute(new com.http.okhttp.utils.callback.StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Utils.showToast(MyApplication.context, "打断步骤失败," + e.getMessage());
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String body, int id) {
                        loadingDialog.dismiss();
                        Log.e("TAG", "onResponse: " + body);
                        // Parsed with the raw class rather than a TypeToken; only the success flag
                        // and the message are read.
                        ResponseSBean<String> response = new Gson().fromJson(body, ResponseSBean.class);
                        if (response.isSuccess()) {
                            dialog.dismiss();
                            Utils.showToast(MyApplication.context, "指定步骤成功");
                            loadStepHistory(site.getID());
                        } else {
                            Utils.showToast(MyApplication.context, response.getMessage());
                        }
                    }
                });
    }

    /**
     * Builds the request from the project id parsed as an integer, the user id, the current step's
     * code, the chosen step's code from the tag, the mark id and the reason text.
     */
    private String buildBreakJson() {
        BreakStepRequest request = new BreakStepRequest(Integer.valueOf(AppConfig.currentProject.getPid()),
                AppConfig.userId,
                site.getStep().getCode(),
                (Integer) selectedStepText.getTag(),
                site.getID(),
                reasonEdit.getText().toString());
        return new Gson().toJson(request);
    }

    /**
     * Does nothing until the break dialog has been built once, since its views exist only from
     * then on.
     */
    private void resetBreakForm() {
        if (selectedStepText == null || reasonEdit == null) {
            return;
        }
        selectedStepText.setTag(null);
        selectedStepText.setText("");
        reasonEdit.setText("");
    }

    /**
     * Shows the step menu, fetching the steps first when this site has none yet.
     */
    private void loadBreakSteps() {
        // Steps are fetched once per site and then reused while stepInfos is set.
        if (stepInfos != null) {
            showStepMenu();
        } else {
            loadingDialog.show();
            com.http.okhttp.utils.OkHttpUtils
                    .get()
                    .url(AppConfig.apiUrl + "getSteps?pid=" + AppConfig.currentProject.getPid() + "&markId=" + site.getID())
                    .build()
                    .execute(new com.http.okhttp.utils.callback.StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            loadingDialog.dismiss();
                            Utils.showToast(MyApplication.context, "步骤获取失败，" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String body, int id) {
                            loadingDialog.dismiss();
                            ResponseBean<StepInfoBean> response = new Gson().fromJson(body, new TypeToken<ResponseBean<StepInfoBean>>() {
                            }.getType());
                            // Null data leaves stepInfos null, so the next tap fetches again. The
                            // same happens after a network error.
                            stepInfos = response.getData();
                            if (stepInfos != null) {
                                showStepMenu();
                            }
                        }
                    });
        }
    }

    /**
     * A popup anchored to the step text, built once per site. Picking an item puts its title in
     * the text and its id in the tag, which buildBreakJson reads.
     */
    private void showStepMenu() {
        if (stepMenu == null) {
            stepMenu = new PopupMenu(getContext(), selectedStepText);
            stepMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    selectedStepText.setText(menuItem.getTitle());
                    selectedStepText.setTag(menuItem.getItemId());
                    return false;
                }
            });
        }
        Menu menu = stepMenu.getMenu();
        // The menu is filled once per site. Later calls reuse the items built from its
        // stepInfos.
        if (menu.size() == 0) {
            for (StepInfoBean stepInfo : stepInfos) {
                // The step code serves as group, id and order, and the name as the title, so the
                // tag carries the code.
                menu.add(stepInfo.getCode(), stepInfo.getCode(), stepInfo.getCode(), stepInfo.getName());
            }
        }
        stepMenu.show();
    }

    /**
     * Only a tap on the last tile, the add tile, opens the selector, and only while the list has
     * fewer than 11 entries. For example, with three photos and the add tile the size is 4:
     * tapping position 3 opens the selector with three preselected paths, and tapping 0 to 2 does
     * nothing. The selector allows ten picks and uses request code 10.
     */
    private void openPhotoPicker(List<PhotoBean> photos, int position) {
        if (photos.size() < 11 && position == photos.size() - 1) {
            List<String> selectedPhotos = new ArrayList<>();
            if (photos != null && photos.size() != 0) {
                for (PhotoBean photo : photos) {
                    // Compared by identity with the last entry, so the add tile is left out.
                    if (photos.get(photos.size() - 1) != photo) {
                        selectedPhotos.add(photo.getPath());
                    }
                }
            }
            ImageSelectorBuilder
                    .getInstance()
                    .setMaxSelectCount(10)
                    .setDefaultList((ArrayList<String>) selectedPhotos)
                    .startSelector(this, 10);
        }
    }

    /**
     * Requires a non-empty deadline, a non-empty description and a non-zero kind. Template, level
     * and relation are not checked.
     */
    private boolean isSiteValid() {
        return !(site.getDeadline() == null || "".equals(site.getDeadline()))
                && !(site.getDsc() == null || site.getDsc().equals(""))
                && !(site.getKind() == 0);
    }


    /**
     * The sync runs off the UI thread on a copy of the photos, which replaces the shown list once
     * it is done. A null list leaves the photos unchanged.
     */
    public void updatePhotos(List<String> paths) {
        if (paths != null) {
            new PhotoSyncTask().execute(paths);
        }
    }

    /**
     * Handles the scan result for request code 9. Result type 1 carries a comma-separated string,
     * and result type 2 means the scan failed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.getInt("result_type") == 1) {
                        String[] parts = parseQrResult(bundle.getString("result_string"));
                        // parseQrResult gives null when the split throws, for example on a null
                        // string.
                        if (parts == null) {
                            Utils.showToast(getContext(), "解析二维码出错");
                            return;
                        }
                        // Part 0 is the element id, part 1 the floor id, and parts 2 to 4 the GPS
                        // values. Unlike applyModelLocation, the X, Y and Z positions are not set.
                        site.setElementid(parts[0]);
                        site.setFloorid(parts[1]);
                        site.setPositionGpsX(String.format("{\"x\":%s,\"y\":%s,\"z\":%s}",
                                parts[2],
                                parts[3],
                                parts[4]));
                        relationText.setText(site.getElementid());
                    } else if (bundle.getInt("result_type") == 2) {
                        Utils.showToast(getContext(), "扫描失败，请稍后重试");
                    }
                }
            }
        } else {
            // Other request codes, including the selector's 10, go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Syncs the photo list with the picked paths; the last entry is the add-photo placeholder
    private class PhotoSyncTask extends AsyncTask<List<String>, Void, Void> {
        // Taken on the UI thread; the grids keep reading the shared list until onPostExecute.
        private final List<PhotoBean> photos = new ArrayList<>(SiteDetailsFragment.this.photos);

        /**
         * Makes two passes over the copy. The first removes each real photo whose path is no
         * longer among the picked paths. The second decodes and inserts each picked path not yet
         * present. Null paths are ignored. For example, [a, b, add] with paths [b, c] becomes [b,
         * add] and then [c, b, add].
         */
        @Override
        protected Void doInBackground(List<String>... lists) {
            List<String> paths = lists[0];

            List<PhotoBean> needRemovePhotos = new ArrayList<>();
            for (PhotoBean photo : photos) {
                // An identity match with the last entry skips the add tile, so it is never
                // removed.
                if (photo == photos.get(photos.size() - 1)) {
                    continue;
                }
                boolean needRemove = true;
                for (String path : paths) {
                    if (path == null) {
                        continue;
                    }
                    if (path.equals(photo.getPath())) {
                        needRemove = false;
                    }
                }
                if (needRemove) {
                    needRemovePhotos.add(photo);
                }
            }
            photos.removeAll(needRemovePhotos);


            for (String path : paths) {
                if (path == null) {
                    continue;
                }
                boolean needPhoto = true;
                for (PhotoBean photo : photos) {
                    if (photo.getPath().equals(path)) {
                        needPhoto = false;
                    }
                }
                if (needPhoto) {
                    Log.e("TAG", "path:" + path);
                    Bitmap bitmap = Utils.loadBitmap(path);
                    PhotoBean bean = new PhotoBean();
                    bean.setPath(path);
                    bean.setBitmap(bitmap);
                    // Inserting at the front keeps the add tile last. New paths end up in reverse
                    // order, so new paths c then d give [d, c, ...].
                    photos.add(0, bean);
                }
            }
            System.gc();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SiteDetailsFragment.this.photos.clear();
            SiteDetailsFragment.this.photos.addAll(photos);
            if (mode == 1 || mode == 3) {
                sitePhotoAdapter.notifyDataSetChanged();
                fitGridHeight(sitePhotoGrid);
            } else if (mode == 2) {
                stepPhotoAdapter.notifyDataSetChanged();
                fitGridHeight(stepPhotoGrid);
            }
        }
    }

    /**
     * Splits on commas. Any exception, such as one from a null input, gives null.
     */
    private String[] parseQrResult(String result) {
        String[] parts = null;
        try {
            parts = result.split(",");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parts;
    }

    // Sets the grid's height so that all rows (four items each) are shown
    public void fitGridHeight(GridView view) {
        // Measures the first item with unspecified constraints and adds 9 pixels to its height.
        // With a measured 100 and six items, the height is 1 × 118 + 109 = 227. With eight items
        // it is 109 × 2 + 9 = 227.
        ListAdapter adapter = view.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            int itemHeight = 0;
            View itemView = adapter.getView(0, null, view);
            itemView.measure(0, 0);
            itemHeight += itemView.getMeasuredHeight();
            itemHeight += 9;
            int totalHeight = 0;
            int remainder = count % 4;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // A partly filled last row counts full rows at item height plus 9 and adds one more
            // item height. Full rows add 9 only between rows.
            if (remainder > 0) {
                totalHeight += (count - remainder) / 4 * (itemHeight + 9);
                totalHeight += itemHeight;
            } else {
                totalHeight += itemHeight * (count / 4);
                totalHeight = totalHeight + (count / 4 - 1) * 9;
            }
            layoutParams.height = totalHeight;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Must be set before the view is created for onViewReady to be delivered.
     */
    public void setStepActionListener(StepActionListener stepActionListener) {
        this.stepActionListener = stepActionListener;
    }

    public void setModelJumpListener(ModelJumpListener modelJumpListener) {
        this.modelJumpListener = modelJumpListener;
    }

    /**
     * Called when the user picks the model-page option in the relation dialog.
     */
    public interface ModelJumpListener {
        void onJumpToModel();
    }

    /**
     * onViewReady fires after each bindViews. onSaved fires after a save or step submission
     * finishes, including any photo upload.
     */
    public interface StepActionListener {
        void onViewReady();

        void onSaved();
    }

    // The server receives these fields under single-letter JSON keys
    private class BreakStepRequest {
        @SerializedName("a")
        public int pid;
        @SerializedName("b")
        public int sponsorId;
        @SerializedName("c")
        public int stepCode;
        /**
         * stepId carries the code of the step chosen in the menu, while stepCode carries the code
         * of the current step.
         */
        @SerializedName("d")
        public int stepId;
        @SerializedName("e")
        public int markId;
        @SerializedName("f")
        public String reason;

        BreakStepRequest(int pid, int sponsorId, int stepCode, int stepId, int markId, String reason) {
            this.pid = pid;
            this.sponsorId = sponsorId;
            this.stepCode = stepCode;
            this.stepId = stepId;
            this.markId = markId;
            this.reason = reason;
        }

    }
}

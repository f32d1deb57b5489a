/*
 * Browses a project's document tree fetched from a server and shows a chosen file either as a web
 * page or as an info panel with a download-and-open button. Tapping a folder runs ListLoadTask,
 * which posts the folder id, parses the returned JSON list with Gson, pushes it onto the history
 * stack and hands it to the adapter; back() and goBack() pop that stack. Tapping a file runs
 * ContentLoadTask, which asks for the file's content URL and switches the visible view among the
 * list, the WebView and the tips panel. Downloads first post for a URL, then save the file under
 * the external BIM/Download folder keyed by file id. selectedIndex ties every dialog, download and
 * open step to the current item, and the host hears of root and content state through
 * OnFileClickListener.
 */
package com.fennevik.model.frags;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennevik.model.R;
import com.fennevik.model.adapters.DocumentAdapter;
import com.fennevik.model.beans.DocumentBean;
import com.fennevik.model.beans.DocumentDownloadBean;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.utils.HttpUtil;
import com.fennevik.model.utils.Utils;
import com.fennevik.model.views.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentFragment extends Fragment implements View.OnClickListener {
    private ListView listView;
    private WebView webView;
    private LinearLayout tipsLayout;
    private TextView fileNameView, fileInfoView, downloadButton;

    private DocumentAdapter adapter;
    private List<DocumentBean> documents;
    /**
     * Stack of loaded lists: the last element is the list on screen, and its size tells back() and
     * goBack() whether a parent level remains.
     */
    private List<List<DocumentBean>> history;
    private LoadingDialog loadingDialog;
    private OnFileClickListener fileClickListener;

    /**
     * selectedIndex is the position in documents that dialogs, downloads and opens act on. mode
     * comes from the arguments: 0, 1 and 3 browse from the root, 2 opens one file given in the
     * arguments, and 3 also turns file taps into a send-or-view dialog.
     */
    private int pageIndex = 0, selectedIndex = 0, mode;
    /**
     * needsDownload decides whether the download button fetches the file or opens the local copy,
     * and downloading stops a second request while a FileCallBack is still running.
     */
    private boolean atRoot = true,//是否在根目录
            contentShown = false,// 是否显示了内容视图
            needsDownload = true,//是否需要下载
            downloading = false;//是否正在下载文件

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, container, false);
        tipsLayout = (LinearLayout) view.findViewById(R.id.ll_tips);
        fileNameView = (TextView) view.findViewById(R.id.tv_file_name);
        fileInfoView = (TextView) view.findViewById(R.id.tv_file_info);
        downloadButton = (TextView) view.findViewById(R.id.tv_download);
        downloadButton.setOnClickListener(this);

        webView = (WebView) view.findViewById(R.id.wv_document);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Dismisses the loading dialog once the page has loaded, pairing with the showLoading call
        // in showWebPage.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }
        });
        history = new ArrayList<>();
        documents = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.lv_documents);
        adapter = new DocumentAdapter(getContext(), documents);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedIndex = i;
                // A "fold" type marks a folder. atRoot is cleared before the task starts so
                // buildListUrl adds the folder id as kindID.
                if (documents.get(i).getFileType().equals("fold")) {
                    atRoot = false;
                    contentShown = false;
                    new ListLoadTask().execute(documents.get(i).getFileID());
                    showLoading();
                } else {
                    // In mode 3 a file tap offers to send the file back to the calling activity or
                    // view it, instead of opening it directly.
                    if (mode == 3)
                        showActionDialog();
                    else {
                        new ContentLoadTask().execute(selectedIndex);
                        showLoading();
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedIndex = i;
                // A file's long press is consumed, so releasing it does not also fire the item
                // click; a folder's is not.
                if (!documents.get(i).getFileType().equals("fold")) {
                    showPopupMenu(view);
                    return true;
                }
                return false;
            }
        });

        // Without arguments this browses from the root like modes 0, 1 and 3. The -1 folder id is
        // ignored there because atRoot is still true and buildListUrl leaves kindID out.
        Bundle arguments = getArguments();
        if (arguments == null) {
            showLoading();
            new ListLoadTask().execute(-1);
        } else {
            mode = arguments.getInt("mode");
            switch (mode) {
                case 0:
                case 1:
                case 3:
                    showLoading();
                    new ListLoadTask().execute(-1);
                    break;
                // Builds a one-item list from the fid, filename and authername arguments and loads
                // its content at once; history stays empty. fid goes through Integer.parseInt, so
                // a missing or non-numeric value throws.
                case 2:
                    DocumentBean bean = new DocumentBean();
                    bean.setFileID(Integer.parseInt(arguments.getString("fid")));
                    bean.setFileName(arguments.getString("filename"));
                    bean.setAutherName(arguments.getString("authername"));
                    bean.setFileType(Utils.getFileExtension(bean.getFileName()));
                    documents.add(bean);
                    selectedIndex = documents.size() - 1;
                    showLoading();
                    new ContentLoadTask().execute(selectedIndex);
                    break;
            }
        }
        return view;
    }

    private void showActionDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(documents.get(selectedIndex).getFileName())
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FragmentActivity activity = getActivity();
                        Intent intent = new Intent();
                        DocumentBean bean = documents.get(selectedIndex);
                        // Packs id, name and author into one string with "|-|" separators and an
                        // empty field between name and author, then returns it with result code 34
                        // before finishing. Example: id 7, name a.dwg, author x gives
                        // "link:7|-|a.dwg|-||-|x".
                        intent.putExtra("extra", String.format("link:%d|-|%s|-||-|%s", bean.getFileID(), bean.getFileName(), bean.getAutherName()));
                        activity.setResult(34, intent);
                        activity.finish();
                    }
                })
                .setNeutralButton("查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new ContentLoadTask().execute(selectedIndex);
                        showLoading();
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    /**
     * Resets the download flags so the next file's info panel starts from its own state.
     * clearCache(true) also drops the WebView's disk cache.
     */
    public void showList() {
        needsDownload = true;
        downloading = false;
        webView.clearCache(true);
        tipsLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_download:
                // Both branches show the same toast; only the first starts a request, so repeated
                // taps during a download do not start another one.
                if (needsDownload) {
                    if (!downloading) {
                        requestDownloadUrl();
                        Utils.showToast(getContext(), getString(R.string.downloading_tips));
                    } else
                        Utils.showToast(getContext(), getString(R.string.downloading_tips));
                } else {
                    File file = new File(documents.get(selectedIndex).getFilePath());
                    Log.e("TAG", "path:file://" + documents.get(selectedIndex).getFilePath());
                    // 新建一个启动系统原生的"选择打开方式"页面
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), Utils.getMimeType(file.getPath()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Utils.showToast(getContext(), getString(R.string.open_file_failed));
                    }
                }
                break;
        }
    }

    /**
     * Two-step download: posts a JSON body to /DownloadFile, whose reply carries the download URL
     * in "message" when "success" is true and an error text otherwise. The loading dialog shown
     * here stays up on success until downloadFile's callback hides it; a reply that is not valid
     * JSON only hides it.
     */
    private void requestDownloadUrl() {
        showLoading();
        com.http.okhttp.utils.OkHttpUtils.postString().url(AppConfig.downloadBaseUrl + "/DownloadFile")
                .content(buildDownloadBody())
                .mediaType(MediaType.parse("application/json"))
                .build().execute(new com.http.okhttp.utils.callback.StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    String url = object.getString("message");
                    if (object.getBoolean("success"))
                        downloadFile(url);
                    else {
                        Utils.showToast(getContext(), "获取下载地址失败," + url);
                        hideLoading();
                    }
                } catch (JSONException e) {
                    hideLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                Utils.showToast(getContext(), "获取下载地址失败," + e.getMessage());
            }
        });
    }

    private String buildDownloadBody() {
        DocumentBean bean = documents.get(selectedIndex);
        // the file name is quoted and escaped so it stays a valid JSON string
        return String.format(Locale.CHINA, "{\"filename\":%s,\"uid\":%d,\"fid\":%d}", JSONObject.quote(bean.getFileName()), AppConfig.userId, bean.getFileID());
    }

    private void downloadFile(String url) {
        DocumentBean bean = documents.get(selectedIndex);
        // Each file id gets its own folder, so files with the same name in different folders do
        // not overwrite each other.
        String path = Environment.getExternalStorageDirectory() + "/BIM/Download/" + bean.getFileID();
        // A file name with ".." segments could resolve outside the download folder; such a target
        // stops the download before any request is made.
        if (!isInsideDownloadFolder(new File(path, bean.getFileName()))) {
            hideLoading();
            Utils.showToast(getContext(), "文件下载失败");
            return;
        }
        // Set only after the path check passes, so a rejected download leaves the button usable.
        downloading = true;
        com.http.okhttp.utils.OkHttpUtils.get().url(url).build().execute(new com.http.okhttp.utils.callback.FileCallBack(path, bean.getFileName()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                Utils.showToast(getContext(), "文件下载失败\n" + e.getMessage());
                downloading = false;
            }

            @Override
            public void onResponse(File file, int id) {
                hideLoading();
                downloading = false;
                Utils.showToast(getContext(), getString(R.string.file_download_success));
                // A visible tips panel means the user is on the file info screen, so only the
                // button is refreshed. Otherwise the download came from the popup menu or
                // openFile, and the file is opened right away.
                if (tipsLayout.getVisibility() == View.VISIBLE) {
                    if (isFileDownloaded()) {
                        downloadButton.setText(getString(R.string.open_file_by_other_app));
                        needsDownload = false;
                    } else {
                        downloadButton.setText(getString(R.string.download_file));
                        needsDownload = true;
                    }
                } else
                    openFile();
            }
        });
    }

    /**
     * Offered only for files, through the long press handler. Choosing the single item opens the
     * file, downloading it first if it is not on disk yet.
     */
    private void showPopupMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.getMenu().add("分享");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                openFile();
                return false;
            }
        });
        menu.show();
    }

    /**
     * Opens the local copy with a chooser for any app; if it is not on disk, starts the download,
     * whose callback opens the file when the tips panel is hidden.
     */
    private void openFile() {
        if (isFileDownloaded()) {
            File file = new File(documents.get(selectedIndex).getFilePath());
            Log.e("TAG", "path:file://" + documents.get(selectedIndex).getFilePath());
            // 新建一个启动系统原生的"选择打开方式"页面
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "*/*");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Utils.showToast(getContext(), getString(R.string.open_file_failed));
            }
        } else
            requestDownloadUrl();
    }

    /**
     * Checks the fixed path <external>/BIM/Download/<fileID>/<fileName>. As a side effect it
     * records that path on the bean, which onClick and openFile then read.
     */
    private boolean isFileDownloaded() {
        DocumentBean bean = documents.get(selectedIndex);
        String path = Environment.getExternalStorageDirectory() + "/BIM/Download/" + bean.getFileID() + "/" + bean.getFileName();
        File file = new File(path);
        if (file.exists() && isInsideDownloadFolder(file)) {
            bean.setFilePath(path);
            return true;
        } else
            return false;
    }

    private boolean isInsideDownloadFolder(File file) {
        try {
            // The trailing separator stops a sibling such as a "DownloadX" folder from matching
            // the prefix. Canonical paths resolve ".." and symbolic links, and an IOException
            // counts as outside.
            String base = new File(Environment.getExternalStorageDirectory() + "/BIM/Download/").getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs the list request on a worker thread and applies the result on the UI thread.
     * onPreExecute shows the loading dialog even when the caller already did, since showLoading
     * reuses one dialog.
     */
    private class ListLoadTask extends AsyncTask<Integer, Integer, List<DocumentBean>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected List<DocumentBean> doInBackground(Integer... integers) {
            return fetchList(integers);
        }

        @Override
        protected void onPostExecute(List<DocumentBean> list) {
            showDocuments(list);
        }

        /**
         * Only the first argument is used as the folder id. The server reply is parsed as a JSON
         * array of DocumentBean.
         */
        protected List<DocumentBean> fetchList(Integer... fold) {
            String params = buildListUrl(fold[0]);
            String rst = HttpUtil.post(params, AppConfig.docBaseUrl + "doc");
            Gson gson = new Gson();
            return gson.fromJson(rst, new TypeToken<List<DocumentBean>>() {
            }.getType());
        }

        protected void showDocuments(List<DocumentBean> dataList) {
            super.onPostExecute(dataList);
            // documents is replaced, not filled, so item clicks index into the new list. Pushing
            // it onto history is what lets back() return to it.
            documents = dataList;
            history.add(documents);
            if (fileClickListener != null)
                fileClickListener.onFileStateChanged(atRoot, contentShown);
            hideLoading();
            adapter.setDocuments(dataList);
        }
    }

    /**
     * position keeps the tapped index so showFileInfo shows the same item the request was made
     * for.
     */
    private class ContentLoadTask extends AsyncTask<Integer, Void, DocumentDownloadBean> {
        private int position = 0;

        @Override
        protected DocumentDownloadBean doInBackground(Integer... integers) {
            return fetchContent(integers);
        }

        @Override
        protected void onPostExecute(DocumentDownloadBean downloadBean) {
            showContent(downloadBean);
        }

        protected DocumentDownloadBean fetchContent(Integer... fileIndex) {
            position = fileIndex[0];
            // Reads documents on the worker thread, so the list must not be replaced while the
            // task runs.
            String params = buildContentUrl(documents.get(position));
            String rst = HttpUtil.post(params, AppConfig.contentBaseUrl + "fileContent");
            Gson gson = new Gson();
            return gson.fromJson(rst, DocumentDownloadBean.class);
        }

        protected void showContent(DocumentDownloadBean downloadBean) {
            super.onPostExecute(downloadBean);
            hideLoading();
            if (downloadBean != null) {
                // PDF content URLs are marked unsuccessful so they go to the info panel with a
                // download button instead of the WebView.
                if (Utils.getFileExtension(downloadBean.getMessage()).equals("pdf"))
                    downloadBean.setSuccess(false);
                contentShown = true;
                if (downloadBean.isSuccess()) {
                    listView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    tipsLayout.setVisibility(View.GONE);
                    showWebPage(downloadBean.getMessage());
                } else {
                    listView.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    showFileInfo();
                    tipsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // With no parsed result the list is shown again and the host is told no content is
                // open.
                contentShown = false;
                listView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.GONE);
            }
            if (fileClickListener != null)
                fileClickListener.onFileStateChanged(atRoot, contentShown);
        }

        private void showWebPage(String content) {
            showLoading();
            webView.loadUrl(content);
        }

        private void showFileInfo() {
            DocumentBean bean = documents.get(position);
            fileNameView.setText(bean.getFileName());
            // The format string takes the author name and the creation time, in that order.
            fileInfoView.setText(String.format(getString(R.string.file_info_format), bean.getAutherName(), bean.getCreateTimer()));
            if (isFileDownloaded()) {
                downloadButton.setText(getString(R.string.open_file_by_other_app));
                needsDownload = false;
            } else {
                downloadButton.setText(getString(R.string.download_file));
                needsDownload = true;
            }
        }
    }

    /**
     * Example: uid 5, project 3, inside folder 12 gives "uid=5&pid=3&kindID=12"; at the root it is
     * "uid=5&pid=3".
     */
    private String buildListUrl(int fold) {
        String params = "uid=" + AppConfig.userId;
        params += "&pid=" + AppConfig.currentProject.getPid();
        if (!atRoot)
            params += "&kindID=" + fold;
        return params;
    }

    private String buildContentUrl(DocumentBean bean) {
        String params = "uid=" + AppConfig.userId;
        params += "&fid=" + bean.getFileID();
        // The name is URL-encoded so spaces and "&" do not break the form fields; "a b.txt"
        // becomes "a%20b.txt".
        params += "&filename=" + Uri.encode(bean.getFileName());
        return params;
    }

    /**
     * Pops one folder level when more than one list is stored and marks the root once fewer than
     * two remain. The return value lets the caller leave when already at the root. Example:
     * history size 3 becomes 2 and returns false; size 2 becomes 1 and returns true.
     */
    public boolean back() {
        if (history.size() > 1) {
            documents = history.get(history.size() - 2);
            history.remove(history.size() - 1);
            adapter.setDocuments(documents);
        }
        if (history.size() < 2)
            atRoot = true;
        return atRoot;
    }

    /**
     * Closes an open file view first; only a later call pops a folder level. Unlike back(), it
     * reports nothing to the caller.
     */
    public void goBack() {
        if (contentShown) {
            contentShown = false;
            showList();
        } else {
            if (history.size() > 1) {
                documents = history.get(history.size() - 2);
                history.remove(history.size() - 1);
                adapter.setDocuments(documents);
            }
            if (history.size() < 2)
                atRoot = true;
        }
    }

    public boolean isAtRoot() {
        return atRoot;
    }

    /**
     * Creates one dialog on first use and reuses it for every later load.
     */
    private void showLoading() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
    }

    /**
     * Checks isShowing, so when several callbacks end the same load, only the first dismisses the
     * dialog.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        fileClickListener = listener;
    }

    /**
     * Receives atRoot and contentShown after each list or content load, so the host can choose
     * what its back action does.
     */
    public interface OnFileClickListener {
        void onFileStateChanged(boolean isAtRoot, boolean isInContent);
    }
}

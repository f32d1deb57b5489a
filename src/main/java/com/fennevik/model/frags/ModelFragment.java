/*
 * Hosts a WebView that renders models from a local HTML page and links native controls to
 * JavaScript functions in that page. Buttons and double taps call page functions through
 * evaluateJavascript. The page reports back through JS alerts, whose comma-separated text becomes
 * selectedModels and either opens a confirmation dialog or shows an info toast. loadModel works
 * only after onPageFinished has set pageLoaded. It then starts LoadModelTask, which reads the
 * model file in the background and hands its content to the page, reporting the outcome to the
 * registered listener.
 */
package com.fennevik.model.frags;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.http.okhttp.utils.OkHttpUtils;
import com.http.okhttp.utils.callback.StringCallback;
import com.fennevik.model.MyApplication;
import com.fennevik.model.R;
import com.fennevik.model.activities.WebActivity;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.utils.Config;
import com.fennevik.model.utils.Utils;
import com.fennevik.model.views.LoadingDialog;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every toolbar image registered in initViews and dispatches on
 * the view id.
 */
public class ModelFragment extends Fragment implements View.OnClickListener {

    private WebView webView;
    private LoadingDialog loadingDialog;
    /**
     * Set only by onPageFinished and never reset; loadModel refuses to start while it is false.
     */
    private boolean pageLoaded = false;
    /**
     * Toggled by the move button; moveModel sends 1 to the page when it is true and 3 when it is
     * false.
     */
    private boolean moveMode;
    /**
     * Shown after the page confirms a hide and hidden again when cancelling the hide returns 0 or
     * -1.
     */
    private ImageView backView;
    /**
     * Built lazily on the first selection that needs confirmation, then reused for later ones.
     */
    private Dialog selectDialog;
    private ModelSelectedListener listener;
    /**
     * The fields of the latest alert message; index 0 is sent as the eid for property lookup.
     */
    private String[] selectedModels;
    /**
     * Stored by loadModel so that LoadModelTask can pass it into the page call.
     */
    private boolean autoPlay;
    private Toast toast;
    /**
     * Zero means not yet measured; the first double tap computes it from the WebView parent's
     * width.
     */
    private double pxPerDegree = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_model, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setLoadingText("模型渲染中...");
        webView = view.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Every touch on the WebView goes through the gesture detector so double taps can be
        // forwarded to the page.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from intercepting the touch stream while the user manipulates
                // the model.
                webView.requestDisallowInterceptTouchEvent(true);
                // Returning true consumes the event, so the WebView's own touch handling does not
                // run for it.
                return gestureDetector.onTouchEvent(event);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoaded = true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e("TAG", "onJsAlert: message:" + message);
                // Confirming first lets the page's alert call return, whatever the handling below
                // does.
                result.confirm();
                if (message != null) {
                    try {
                        // A message like "a,b,c" yields three entries, replacing any previous
                        // selection.
                        selectedModels = message.split(",");
                    } catch (Exception e) {
                        Utils.showToast(getContext(), "解析失败," + e.getMessage());
                        return true;
                    }
                    // Status 2 asks the user to confirm the selection; otherwise only a nine-field
                    // message shows a toast, with its ninth field, selectedModels[8].
                    if (Config.status == 2) {
                        showSelectDialog();
                    } else {
                        if (selectedModels.length == 9) {
                            showInfoToast(selectedModels[selectedModels.length - 1]);
                        }
                    }
                }
                // Returning true tells the WebView the alert is handled, so no default dialog
                // appears.
                return true;
            }
        });
        webView.loadUrl("file:///android_asset/appmodel.html");
        view.findViewById(R.id.im_move).setOnClickListener(this);
        view.findViewById(R.id.im_return).setOnClickListener(this);
        view.findViewById(R.id.im_info).setOnClickListener(this);
        view.findViewById(R.id.im_hide).setOnClickListener(this);
        view.findViewById(R.id.im_help).setOnClickListener(this);
        backView = view.findViewById(R.id.im_back);
        backView.setOnClickListener(this);
    }

    /**
     * The button handler reads selectedModels at click time, so the reused dialog always confirms
     * the current selection.
     */
    private void showSelectDialog() {
        if (selectDialog == null) {
            selectDialog = new AlertDialog.Builder(getContext())
                    .setTitle("确认选择此模型?")
                    .setPositiveButton("取消", null)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onModelConfirmed(selectedModels);
                            }
                        }
                    }).create();
        }
        selectDialog.show();
    }

    /**
     * Shows the loading dialog first, then dismisses it at once if the page is not ready; on the
     * ready path LoadModelTask dismisses it when done.
     */
    public void loadModel(boolean autoPlay, String modelId) {
        this.autoPlay = autoPlay;
        loadingDialog.setLoadingText("模型加载中...");
        loadingDialog.show();
        if (!pageLoaded) {
            loadingDialog.dismiss();
            Utils.showToast(getContext(), "请等待网页加载完成");
        } else {
            new LoadModelTask().execute(modelId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_move:
                // Flips the mode, swaps the icon to match, and then sends the new mode to the
                // page.
                moveMode = !moveMode;
                if (moveMode) {
                    ((ImageView) v).setImageResource(R.mipmap.move_seleted);
                } else {
                    ((ImageView) v).setImageResource(R.mipmap.move);
                }
                moveModel();
                break;
            case R.id.im_return:
                returnToInit();
                break;
            case R.id.im_info:
                // Needs at least two fields, so a message without commas does not start a property
                // request.
                if (selectedModels != null && selectedModels.length > 1) {
                    requestProperty(selectedModels[0]);
                } else {
                    Utils.showToast(MyApplication.context, "请先选中一个模型!");
                }
                break;
            case R.id.im_hide:
                hideModel();
                break;
            case R.id.im_back:
                cancelHide();
                break;
        }
    }

    private void hideModel() {
        // evaluateJavascript passes back the JSON-encoded return value, so a returned string
        // arrives wrapped in quotes; contains() matches it either way.
        webView.evaluateJavascript("hidModelAction()", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                handleResult((String) value);
            }

            public void handleResult(String result) {
                // "yes" means the model was hidden, so the back control appears to allow undoing
                // it; "noselect" means nothing was selected.
                if (result.contains("yes")) {
                    backView.setVisibility(View.VISIBLE);
                } else if (result.contains("noselect")) {
                    Utils.showToast(MyApplication.context, "请先选中一个模型!");
                }
                Log.e("TAG", "evaluateJavascript hidModelAction value:" + result);
            }
        });
    }

    private void cancelHide() {
        webView.evaluateJavascript("canclehidModelAction()", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                handleResult((String) value);
            }

            public void handleResult(String result) {
                Log.e("TAG", "evaluateJavascript value:" + result);
                // The page result is parsed as an integer; 0 or -1 hides the back control, and any
                // other value leaves it visible.
                int r = Integer.valueOf(result);
                if (r == 0 || r == -1) {
                    backView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void returnToInit() {
        webView.evaluateJavascript("returnToInit()", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                handleResult((String) value);
            }

            public void handleResult(String result) {
                Log.e("TAG", "returnToInit value:" + result);
            }
        });
    }

    private void moveModel() {
        // Offsets are always zero; for example, with move mode on the call is
        // "moveModelWithOffset(0.0, 0.0, 0.0,1)".
        final String jsMethod = "moveModelWithOffset(" + 0.0 + ", " + 0.0 + ", " + 0.0 + "," + (moveMode ? 1 : 3) + ")";
        Log.e("TAG", "move: " + jsMethod);
        webView.evaluateJavascript(jsMethod, new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                handleResult((String) value);
            }

            public void handleResult(String result) {
                Log.e("TAG", "returnToInit value:" + result);
            }
        });
    }

    /**
     * Reads the model file off the main thread, then calls the page in onPostExecute on the main
     * thread. A null modelContent signals failure between the two steps.
     */
    private class LoadModelTask extends AsyncTask<String, Void, Void> {
        private String modelContent;
        private String modelId;

        @Override
        protected Void doInBackground(String... params) {
            // The first parameter is a file name appended directly to AppConfig.modelDir.
            modelId = params[0];
            try {
                modelContent = Utils.readFile(AppConfig.modelDir + modelId);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // Removes CRLF pairs and every space, including any inside values, so the content is
            // passed as one compact line.
            modelContent = modelContent.replace("\r\n", "");
            modelContent = modelContent.replace(" ", "");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On a failed read, the dialog is closed, the listener gets false, and a toast is
            // shown.
            if (modelContent == null) {
                loadingDialog.dismiss();
                if (listener != null) {
                    listener.onLoadResult(false);
                }
                Utils.showToast(MyApplication.context, "模型文件加载失败");
                return;
            }
            // The content is escaped into a single-quoted JS literal, e.g.
            // loadModelByJS('<content>',true,'<id>').
            webView.evaluateJavascript("loadModelByJS('" + WebActivity.escapeJsString(modelContent) + "'," + autoPlay + ",'" + modelId + "')"
                    , new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            handleResult((String) value);
                        }

                        // Any value returned by loadModelByJS counts as success; the result text
                        // is only logged.
                        public void handleResult(String result) {
                            loadingDialog.dismiss();
                            if (listener != null) {
                                listener.onLoadResult(true);
                            }
                            Log.e("TAG", "evaluateJavascript value:" + result);
                        }
                    });
        }
    }

    private void requestProperty(String eid) {
        // Requests GET baseUrl/property?eid=<id>; request errors surface only as a toast with the
        // exception message.
        OkHttpUtils.get().url(AppConfig.baseUrl + "/property?eid=" + eid).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Utils.showToast(getContext(), e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("TAG", "response:" + response);
                // A literal "null" body is dropped silently, and so is a JSON parse failure below.
                if (response.equals("null")) return;
                String mpData = null;
                try {
                    JSONObject data = new JSONObject(response).optJSONObject("data");
                    mpData = data == null ? null : data.optString("mp");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // A missing data object or a missing or empty "mp" field counts as no details, and no
                // page is opened.
                if (mpData == null || mpData.equals("")) {
                    Utils.showToast(getActivity(), "模型暂无详情");
                    return;
                }
                // Opens WebActivity in mode 1 on a local page, handing it the mp value as the
                // "data" extra.
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("url", "file:///android_asset/mprop.html");
                intent.putExtra("data", mpData);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a long-duration toast with a custom TextView once, at the right edge and 150 px down
     * from centre; later calls only replace its text.
     */
    private void showInfoToast(String info) {
        if (toast == null) {
            toast = new Toast(MyApplication.context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.END | Gravity.CENTER_VERTICAL, 0, 150);
            TextView textView = new TextView(getContext());
            toast.setView(textView);
            textView.setAlpha(0.8f);
            textView.setBackgroundResource(R.drawable.mode_info);
            textView.setGravity(Gravity.CENTER);
            int margin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            textView.setPadding(margin, margin, margin, margin);
        }
        // Guards the cast, so text is set and the toast shown only when the view is the TextView
        // set above.
        if (toast.getView() instanceof TextView) {
            ((TextView) toast.getView()).setText(info);
            toast.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView when the fragment is destroyed.
        if (webView != null) webView.destroy();
    }

    /**
     * Only double taps reach the page; the other callbacks only log and keep the default return
     * values.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.e("TAG", "onSingleTapConfirmed: ");
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // scale touch coordinates so the page width maps to 360 units
            if (pxPerDegree == 0) {
                // Assumes the WebView's parent is a RelativeLayout.
                int webWidth = ((RelativeLayout) webView.getParent()).getWidth();
                pxPerDegree = webWidth / 360.0;
            }
            float x = e.getX();
            float y = e.getY();
            Log.e("TAG", "onDoubleTap:------------->x" + x + ", y:" + y);
            // %f formats with six decimals and a decimal point in any locale, e.g.
            // "dbclickHandler(180.000000,90.000000)".
            final String jsMethod = String.format(Locale.US, "dbclickHandler(%f,%f)", x / pxPerDegree, y / pxPerDegree);
            Log.e("TAG", "jsMethod:" + jsMethod);
            webView.evaluateJavascript(jsMethod, new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    handleResult((String) value);
                }

                public void handleResult(String result) {
                    Log.e("TAG", "onReceiveValue :" + result);
                }
            });
            // Returning false reports the double tap as not consumed by this listener.
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Log.e("TAG", "onDoubleTapEvent: ");
            return super.onDoubleTapEvent(e);
        }
    });

    /**
     * Receives confirmed selections from the dialog and the outcome of each loadModel call.
     */
    public interface ModelSelectedListener {
        void onModelConfirmed(String[] modelIds);

        void onLoadResult(boolean success);
    }

    /**
     * A null listener is allowed, since every call site checks it before use.
     */
    public void setOnModelSelectedListener(ModelSelectedListener listener) {
        this.listener = listener;
    }
}

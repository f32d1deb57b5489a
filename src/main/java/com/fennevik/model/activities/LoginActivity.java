/*
 * Drives the login screen. It prefills fields from saved logins and posts the credentials to the
 * server. It then chains a chat login, a device registration and project selection before opening
 * MainActivity. Saved logins load in a background task into the index-aligned addresses and
 * loginInfos that the history dialog reads. A successful login stores the user in AppConfig and in
 * the user field, which registerServer later passes to handleProjects, and it saves the
 * credentials through a second background task. The loading dialog stays up from the button tap
 * until an error or the registration response dismisses it.
 */
package com.fennevik.model.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.http.okhttp.utils.OkHttpUtils;
import com.http.okhttp.utils.callback.StringCallback;
import com.http.okhttp.utils.request.RequestCall;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fennevik.model.MyApplication;
import com.fennevik.model.R;
import com.fennevik.model.beans.LoginInfoBean;
import com.fennevik.model.beans.ProjectBean;
import com.fennevik.model.beans.UserBean;
import com.fennevik.model.db.LoginInfoDbHelper;
import com.fennevik.model.jchat.database.ChatUserManager;
import com.fennevik.model.jchat.utils.JChatPrefs;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.utils.Utils;
import com.fennevik.model.views.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Server address of each saved login, index-aligned with loginInfos; null until
     * LoadAddressesTask finishes.
     */
    private String[] addresses;
    private List<LoginInfoBean> loginInfos;
    private AlertDialog historyDialog;
    private LoadingDialog loadingDialog;
    /**
     * Set by the login response and read later by registerServer when it passes the projects on.
     */
    private UserBean user;
    /**
     * Kept so the loading dialog's cancel action can abort the login request in flight.
     */
    private RequestCall loginCall = null;
    private TextInputEditText serverAddressInput, usernameInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag exists only from API 23, hence the version check.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_login);
        initViews();
        // Loads saved logins off the UI thread; the fields stay empty until it completes.
        new LoadAddressesTask().execute();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling a dialog dismisses it, so the dialog is shown again with a cancelling
                // message while the request is aborted.
                loadingDialog.show();
                loadingDialog.setLoadingText("正在取消登录");
                if (loginCall != null) {
                    // Null until the first login tap, so a cancel before any request only shows
                    // the dialog again.
                    loginCall.cancel();
                }
            }
        });
        usernameInput = (TextInputEditText) findViewById(R.id.et_username);
        passwordInput = (TextInputEditText) findViewById(R.id.et_password);
        serverAddressInput = (TextInputEditText) findViewById(R.id.et_server_address);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    loadingDialog.setLoadingText("正在登录");
                    loadingDialog.show();
                    // The address is stored before login() reads AppConfig.baseUrl to build the
                    // request URL.
                    AppConfig.setServerAddress(serverAddressInput.getText().toString().trim());
                    login();
                }
            }
        });
        findViewById(R.id.im_login_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginHistory();
            }
        });
    }

    private boolean validateInput() {
        // Only exactly empty text fails; whitespace-only input passes here even though later steps
        // trim it.
        if (serverAddressInput.getText().toString().equals("")) {
            Utils.showToast(this, "请输入服务器地址");
            return false;
        } else if (usernameInput.getText().toString().equals("") || passwordInput.getText().toString().equals("")) {
            Utils.showToast(this, "请输入正确的用户名或密码");
            return false;
        } else {
            return true;
        }
    }

    private void showProjectDialog(final List<ProjectBean> projects) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择项目");
        String[] projectNames = new String[projects.size()];
        for (int i = 0; i < projects.size(); i++) {
            // Names are listed in project order, so the tapped index maps straight back into
            // projects.
            projectNames[i] = projects.get(i).getPname();
        }
        builder.setItems(projectNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppConfig.currentProject = projects.get(which);
                openMainActivity();
            }
        });
        builder.show();
    }

    private void login() {
        // Posts the trimmed credentials as the account and pwd form parameters to the lg path
        // under AppConfig.baseUrl.
        loginCall = OkHttpUtils.post().url(AppConfig.baseUrl + "lg").addParams("account", usernameInput.getText().toString().trim()).addParams("pwd", passwordInput.getText().toString().trim()).build();
        loginCall.execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Log.e("TAG", "onResponse:" + response);
                try {
                    user = new Gson().fromJson(response, UserBean.class);
                } catch (JsonSyntaxException e) {
                    user = null;
                }
                // An empty or "null" body gives no user, and text that is no user object throws
                if (user == null) {
                    loadingDialog.dismiss();
                    Utils.showToast(LoginActivity.this, "登录失败");
                    return;
                }
                // departmentRole is reset to -1 on every successful login.
                AppConfig.userId = user.getUid();
                AppConfig.departmentRole = -1;
                // Saving runs in the background alongside the chat login, and its result does not
                // gate the next steps.
                new SaveLoginTask().execute();
                connectChat();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                Utils.showToast(LoginActivity.this, e.getMessage());
            }
        });
    }

    private void showLoginHistory() {
        if (addresses != null && addresses.length != 0) {
            if (historyDialog == null) {
                // Built once and cached, so it keeps listing the addresses loaded at startup.
                historyDialog = new AlertDialog.Builder(this).setItems(addresses, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index which also selects from loginInfos, because addresses was
                        // filled from it in the same order.
                        LoginInfoBean bean = loginInfos.get(which);
                        usernameInput.setText(bean.getUsername());
                        passwordInput.setText(bean.getPassword());
                        serverAddressInput.setText(bean.getAddress());
                    }
                }).create();
            }
            historyDialog.show();
        }
    }

    private void connectChat() {
        // Strips dashes, dots and at-signs, so a.b-c@d becomes abcd. The result serves as both the
        // chat username and the chat password.
        final String account = usernameInput.getText().toString().replace("-", "").replace(".", "").replace("@", "");
        JMessageClient.login(account, account, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                Log.e("TAG", "gotResult: code" + responseCode + "   msg:" + responseMessage);
                if (responseCode == 0) {
                    // The cached values mirror the chat login just used.
                    JChatPrefs.setCachedUsername(account);
                    JChatPrefs.setCachedPassword(account);
                    UserInfo userInfo = JMessageClient.getMyInfo();
                    File avatarFile = userInfo.getAvatarFile();
                    if (avatarFile != null) {
                        JChatPrefs.setCachedAvatarPath(avatarFile.getAbsolutePath());
                    } else {
                        // Clears any avatar path cached for an earlier account.
                        JChatPrefs.setCachedAvatarPath(null);
                    }
                    String username = userInfo.getUserName();
                    String appKey = userInfo.getAppKey();
                    // A local record is saved only once per pair of username and app key.
                    if (ChatUserManager.getUser(username, appKey) == null) {
                        new ChatUserManager(username, appKey).save();
                    }
                    registerServer();
                } else {
                    // A chat failure does not stop the login: registration still runs, and only a
                    // toast reports the failure.
                    registerServer();
                    Utils.showToast(MyApplication.context, "登录聊天服务失败");
                }
            }
        });
    }

    private void registerServer() {
        // Posts the register body as a UTF-8 JSON string to AppConfig.registerUrl.
        OkHttpUtils.postString().url(AppConfig.registerUrl).mediaType(MediaType.parse("application/json; charset=utf-8")).content(buildRegisterBody()).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // Dismissed first, so every response path ends with the dialog hidden.
                loadingDialog.dismiss();
                try {
                    // A body that is not a JSON object, or that lacks a boolean success key,
                    // throws JSONException and leads to the failure toast.
                    if (new JSONObject(response).getBoolean("success")) {
                        handleProjects(user);
                    } else {
                        Utils.showToast(LoginActivity.this, "注册失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showToast(LoginActivity.this, "注册失败");
                }
                Log.e("TAG", "register:" + response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                Utils.showToast(LoginActivity.this, e.getMessage());
            }
        });
    }

    private String buildRegisterBody() {
        // For example, token t1 and user id 42 give
        // {'deviceToken':'t1','uID':'42','deviceType':'android'}.
        return "{'deviceToken':'" + AppConfig.deviceToken + "','uID':'" + AppConfig.userId + "','deviceType':'android'}";
    }

    private void handleProjects(UserBean user) {
        // A null or empty project list leaves the user on this screen with no further prompt.
        List<ProjectBean> pList = user.getpList();
        if (pList != null) {
            if (pList.size() > 1) {
                // Duplicates are removed first, so two entries with the same pid collapse to one
                // and MainActivity opens directly.
                pList = filterUniqueProjects(pList);
            }
            if (pList.size() == 1) {
                AppConfig.currentProject = pList.get(0);
                openMainActivity();
            } else if (pList.size() > 1) {
                showProjectDialog(pList);
            }
            // The list is dropped from the user once it has been handled.
            user.setpList(null);
        }
    }

    private List<ProjectBean> filterUniqueProjects(List<ProjectBean> list) {
        // Keeps the first project for each pid, in the original order; for example, pids A, B, A,
        // C yield A, B, C.
        List<ProjectBean> result = new ArrayList<>(3);
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                result.add(list.get(i));
            } else {
                boolean isExist = false;
                for (ProjectBean project : result) {
                    boolean exists;
                    if (project.getPid().equals(list.get(i).getPid())) {
                        exists = true;
                    } else {
                        exists = isExist;
                    }
                    // Once any kept project matches, the flag stays true for the rest of the scan.
                    isExist = exists;
                }
                if (!isExist) {
                    result.add(list.get(i));
                }
            }
        }
        return result;
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the login screen, so Back does not return to it.
        finish();
    }

    private class LoadAddressesTask extends AsyncTask<Void, Void, List<LoginInfoBean>> {

        @Override
        protected List<LoginInfoBean> doInBackground(Void... params) {
            // Runs on a worker thread; the helper returns an empty list, not null, when nothing is
            // stored.
            return new LoginInfoDbHelper(LoginActivity.this).getAllLoginInfos();
        }

        @Override
        protected void onPostExecute(List<LoginInfoBean> savedLogins) {
            super.onPostExecute(savedLogins);
            addresses = new String[savedLogins.size()];
            LoginInfoBean defaultInfo = null;
            for (int i = 0; i < savedLogins.size(); i++) {
                LoginInfoBean loginInfoBean = savedLogins.get(i);
                if (loginInfoBean.isDefault()) {
                    // If several rows are flagged as default, the last one wins.
                    defaultInfo = loginInfoBean;
                }
                addresses[i] = loginInfoBean.getAddress();
            }
            // Set after addresses is filled from the same list, which keeps the two index-aligned.
            loginInfos = savedLogins;
            if (defaultInfo != null) {
                usernameInput.setText(defaultInfo.getUsername());
                passwordInput.setText(defaultInfo.getPassword());
                serverAddressInput.setText(defaultInfo.getAddress());
            }
        }
    }

    private class SaveLoginTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Snapshot of the trimmed form fields, taken on the UI thread in onPreExecute before
         * doInBackground runs.
         */
        private LoginInfoBean loginInfo;

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is true or false from the database write, or null when saving was
            // skipped.
            return checkAndSaveLogin(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read here on the UI thread because widgets must not be touched from doInBackground.
            loginInfo = new LoginInfoBean();
            loginInfo.setUsername(usernameInput.getText().toString().trim());
            loginInfo.setPassword(passwordInput.getText().toString().trim());
            loginInfo.setAddress(serverAddressInput.getText().toString().trim());
        }

        // Skips saving when the first entry for this address already holds the same default login
        protected Boolean checkAndSaveLogin(Void... params) {
            // addresses is non-null only once loginInfos is set as well; loginInfos holds the rows
            // read at startup, not later saves.
            if (addresses != null) {
                for (LoginInfoBean history : loginInfos) {
                    if (history.getAddress().equals(loginInfo.getAddress())) {
                        if (history.getUsername().equals(loginInfo.getUsername()) && history.getPassword().equals(loginInfo.getPassword()) && history.isDefault()) {
                            return null;
                        }
                        // Only the first entry with a matching address is examined.
                        break;
                    }
                }
            }
            // Any other case is saved, which updates the row for this address or inserts a new
            // one.
            return new LoginInfoDbHelper(LoginActivity.this).saveLoginInfo(loginInfo);
        }
    }
}

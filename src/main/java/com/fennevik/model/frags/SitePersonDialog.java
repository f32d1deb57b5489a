/*
 * Dialog that loads the people for a role in the current project, lists them through
 * SitePersonAdapter, and returns the ones marked selected when the completed button is tapped.
 * setRole must be called before the view is created, because onCreateView at once shows a loading
 * dialog and calls loadPersons, which puts role into the request URL. A successful response
 * replaces persons and is handed to the adapter. The completed click later scans persons for
 * selected beans and passes a non-empty result to OnPersonsSelectedListener.
 */
package com.fennevik.model.frags;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.http.okhttp.utils.OkHttpUtils;
import com.http.okhttp.utils.callback.StringCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennevik.model.MyApplication;
import com.fennevik.model.R;
import com.fennevik.model.adapters.SitePersonAdapter;
import com.fennevik.model.beans.ResponseBean;
import com.fennevik.model.beans.SitePersonBean;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.utils.Utils;
import com.fennevik.model.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SitePersonDialog extends DialogFragment {

    private SitePersonAdapter adapter;
    /**
     * Reset to an empty list on each view creation and replaced by the server's list; the
     * completed click reads each bean's isSelected flag from whatever this holds.
     */
    private List<SitePersonBean> persons;
    /**
     * Sent as the role query parameter; stays 0 unless setRole runs first.
     */
    private int role;
    private LoadingDialog loadingDialog;
    private OnPersonsSelectedListener listener;

    public interface OnPersonsSelectedListener {
        void onPersonsSelected(List<SitePersonBean> persons);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.layout_site_person, container, false);
        persons = new ArrayList<>();
        ListView listView = (ListView) dialogView.findViewById(R.id.lv_contacts);
        adapter = new SitePersonAdapter(getContext());
        listView.setAdapter(adapter);
        TextView completedTextView = (TextView) dialogView.findViewById(R.id.tv_completed);
        completedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first; if nothing is selected it just closes without
                // calling the listener.
                dismiss();
                List<SitePersonBean> selectedPersons = new ArrayList<>();

                for (SitePersonBean person : persons) {
                    if (person.isSelected()) {
                        selectedPersons.add(person);
                    }
                }

                if (selectedPersons.size() != 0) {
                    if (listener != null) {
                        listener.onPersonsSelected(selectedPersons);
                    }
                }
            }
        });
        // Shown before the request and dismissed at the start of both callbacks, so it closes on
        // success, network error and parse error alike.
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
        loadPersons();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        return dialogView;
    }

    public void enableSingleSelect() {
        // Sets a static field, so single-select applies to every SitePersonAdapter in the process
        // from then on, not only to this dialog's.
        SitePersonAdapter.singleSelect = true;
    }

    public void setRole(int role) {
        this.role = role;
    }


    private void loadPersons() {
        // Example: role 2 and pid P give ...GetRoleDepartmentUser?role=2&ProjectId=P, built on
        // AppConfig.userUrl rather than baseUrl.
        String url = String.format("%sGetRoleDepartmentUser?role=%d&ProjectId=%s",
                AppConfig.userUrl, role, AppConfig.currentProject.getPid());
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                Utils.showToast(MyApplication.context, "获取人员列表信息失败," + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {

                loadingDialog.dismiss();
                ResponseBean<SitePersonBean> bean = null;
                try {
                    bean = new Gson().fromJson(response, new TypeToken<ResponseBean<SitePersonBean>>() {
                    }.getType());
                } catch (Exception e) {
                    // A malformed body shows the parser's message and leaves persons unchanged.
                    Utils.showToast(MyApplication.context, "解析人员列表信息失败," + e.getMessage());
                    return;

                }
                // An empty body or one without data leaves persons as the earlier empty list.
                if (bean == null || bean.getData() == null) {
                    Utils.showToast(MyApplication.context, "解析人员列表信息失败");
                    return;
                }
                // On success the server's list replaces persons, and the same list is passed to
                // the adapter.
                persons = bean.getData();
                adapter.setPersons(persons);
            }
        });
    }

    public void setListener(OnPersonsSelectedListener listener) {
        this.listener = listener;
    }
}

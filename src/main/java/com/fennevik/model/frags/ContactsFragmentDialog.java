/*
 * Shows the current project's contacts in a dialog so the user can pick several and hand them to a
 * listener. A background task posts the user and project ids and parses the JSON reply with Gson.
 * It sorts the contacts and inserts department heading rows. On the main thread it then replaces
 * the shared contacts list used by the adapter, the item click and the completed handler. Swipe
 * refresh reloads the list. Tapping the completed view closes the dialog and reports the selected
 * contacts, and tapping a person places a call.
 */
package com.fennevik.model.frags;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennevik.model.R;
import com.fennevik.model.adapters.ContactAdapter;
import com.fennevik.model.beans.ContactBean;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.utils.HttpUtil;
import com.fennevik.model.utils.Utils;
import com.fennevik.model.views.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsFragmentDialog extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;

    /**
     * Loaded rows, headings included; the item click and the completed handler both read this
     * field, and after a load it holds the same rows as the adapter.
     */
    private List<ContactBean> contacts;

    private ContactAdapter contactAdapter;

    private ContactSelectListener listener;

    private TextView refreshTipsView;

    private String lastUpdated = "无";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_contacts, container, false);
        contacts = new ArrayList<>();
        ListView contacts_lv = (ListView) layout.findViewById(R.id.lv_contacts);
        contactAdapter = new ContactAdapter(getContext(), contacts);


        // The adapter runs in mode 2 here; the completed handler reads each contact's isSelected
        // flag to find the picked ones.
        contactAdapter.setMode(2);
        contacts_lv.setAdapter(contactAdapter);
        refreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.srl_process);
        refreshLayout.setOnRefreshListener(this);

        refreshTipsView = (TextView) layout.findViewById(R.id.tv_refresh_tips);

        TextView completedTv = (TextView) layout.findViewById(R.id.tv_completed);
        // The completed view is made visible only in this dialog's use of the shared layout.
        completedTv.setVisibility(View.VISIBLE);
        completedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it closes even when nothing is selected. The
                // listener hears only about a non-empty selection, and only if setListener was
                // called.
                dismiss();
                List<ContactBean> selectedContacts = new ArrayList<>();
                for (ContactBean contact : contacts) {
                    if (contact.isSelected()) {
                        selectedContacts.add(contact);
                    }
                }
                if (selectedContacts.size() == 0) {
                    return;
                }
                if (listener != null) {
                    listener.onContactsSelected(selectedContacts);
                }
            }
        });
        new LoadDialogContactsTask().execute();

        contacts_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the field directly, which after a load holds the adapter's rows, heading
                // rows included, so those are skipped below. Unlike the full-screen list, no mode
                // check guards the call here.
                ContactBean contactBean = contacts.get(position);

                if (contactBean.isTitle()) {
                    return;
                }

                Intent intent = new
                        Intent(android.content.Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"
                        + contactBean.getTelephone()));
                try {
                    startActivity(intent);
                } catch (SecurityException e) {
                    e.printStackTrace();

                    Utils.showToast(getContext(), getString(R.string.call_faided_toast));
                }
            }
        });
        return layout;
    }

    private class LoadDialogContactsTask extends AsyncTask<Void, Void, List<ContactBean>> {

        @Override
        protected List<ContactBean> doInBackground(Void... params) {
            String json = HttpUtil.post(buildQueryString(), AppConfig.baseUrl+"ac");
            Log.e("TAG", "contact:" + json);
            Gson gson = new Gson();

            List<ContactBean> contacts;
            Type type = new TypeToken<List<ContactBean>>() {

            }.getType(); // 获得汇集对象的类型
            contacts = gson.fromJson(json, type);

            // Sorting by ContactBean's natural order before inserting headings gives one heading
            // per department, provided that order groups contacts by department.
            Collections.sort(contacts);

            Log.e("TAG", gson.toJson(contacts));
            return insertDepartmentTitles(contacts);
        }

        @Override
        protected void onPostExecute(List<ContactBean> contactBeans) {
            super.onPostExecute(contactBeans);

            // 停止刷新动画
            if (refreshLayout.isRefreshing()) {
                refreshLayout.stopRefreshing();
            }

            // Replacing the field keeps the click and completed handlers on the rows now shown;
            // lastUpdated changes only for a non-null result.
            contacts = contactBeans;
            contactAdapter.setContacts(contactBeans);

            if (contactBeans != null) {
                lastUpdated = Utils.getDisplayTime(getContext());
            }
        }
    }

    @Override
    public void onPullDown() {

    }

    @Override
    public void onPullRelease() {

    }

    @Override
    public void onRefresh() {
        // The tips show the previous successful load's time, because lastUpdated changes only when
        // this new load finishes.
        refreshTipsView.setText(String.format(getContext().getString(R.string.last_updated_time_format), lastUpdated));
        new LoadDialogContactsTask().execute();
    }

    /**
     * 插入部门标题
     * @param contacts 包含冗余部门的联系人
     * @return 包含单独部门标题的联系人
     */
    private List<ContactBean> insertDepartmentTitles(List<ContactBean> contacts) {
        // Each contact whose department differs from the previous contact's gets a heading row
        // first, holding only that department name and the title flag. Example: sorted departments
        // 2,2,4 give heading,A,B,heading,C.
        List<ContactBean> result=new ArrayList<>();
        for (int i=0; i<contacts.size(); i++) {
            if (i==0) {
                ContactBean contactBean = new ContactBean();
                contactBean.setDpartName(contacts.get(i).getDpartName());
                contactBean.setTitle(true);
                result.add(contactBean);
            } else if (contacts.get(i).getDepartment() != contacts.get(i-1).getDepartment()) {
                ContactBean contactBean = new ContactBean();
                contactBean.setDpartName(contacts.get(i).getDpartName());
                contactBean.setTitle(true);
                result.add(contactBean);
            }
            result.add(contacts.get(i));
        }
        return result;
    }

    /**
     * Form body such as uid=12&pid=7, built from the global user id and the current project's pid;
     * currentProject must be set before loading.
     */
    private String buildQueryString() {
        String baseQueryString = "uid=" + AppConfig.userId;

        return baseQueryString + "&pid=" + AppConfig.currentProject.getPid();
    }

    /**
     * Must be set before the completed view is tapped, or the selection is dropped once the dialog
     * closes.
     */
    public void setListener(ContactSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives only a non-empty list of the contacts whose selected flag is set, in the order they
     * appear in the dialog.
     */
    public interface ContactSelectListener {
        void onContactsSelected(List<ContactBean> contactBeans);
    }
}

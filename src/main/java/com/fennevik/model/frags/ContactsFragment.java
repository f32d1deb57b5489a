/*
 * Loads the current project's contacts from the server, puts a heading row before each department
 * and shows them in a pull-to-refresh list. A background task posts the user and project ids,
 * parses the JSON reply with Gson and inserts the headings. On the main thread it then replaces
 * the shared contacts list and hands it to the adapter. Each swipe refresh starts a new load.
 * filterContacts narrows the shown rows by department or contact name, and showAllContacts
 * restores them. When the global mode is 1, tapping a person places a phone call.
 */
package com.fennevik.model.frags;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.fennevik.model.utils.Config;
import com.fennevik.model.utils.HttpUtil;
import com.fennevik.model.utils.Utils;
import com.fennevik.model.views.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;

    /**
     * Full list as shown, heading rows included; it starts empty so the adapter has a list before
     * the first load, and each finished load replaces it.
     */
    private List<ContactBean> contacts;

    /**
     * 按部门名称或联系人名称筛选后的联系人
     */
    private List<ContactBean> filteredContacts;

    private ContactAdapter contactAdapter;

    private TextView refreshTipsView;

    /**
     * Display time of the last load that returned a non-null list; the refresh tips show it when
     * the next refresh starts, and this placeholder until then.
     */
    private String lastUpdated = "无";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_contacts, container, false);
        contacts = new ArrayList<>();
        ListView contacts_lv = (ListView) layout.findViewById(R.id.lv_contacts);
        contactAdapter = new ContactAdapter(getContext(), contacts);


        contacts_lv.setAdapter(contactAdapter);
        refreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.srl_process);
        refreshLayout.setOnRefreshListener(this);

        refreshTipsView = (TextView) layout.findViewById(R.id.tv_refresh_tips);
        // The first load starts as soon as the view exists; its result replaces the empty list
        // given to the adapter above.
        new LoadContactsTask().execute();

        contacts_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Calls are placed only when the global mode is 1; in any other mode a tap does
                // nothing.
                if (Config.mode == 1) {
                    // position indexes the list shown (all or filtered), which also holds the heading
                    // rows from insertDepartmentTitles, so headings have to be skipped below.
                    ContactBean contactBean = (ContactBean) parent.getItemAtPosition(position);

                    if (contactBean.isTitle()) {
                        return;
                    }

                    // ACTION_CALL dials at once, and startActivity throws SecurityException when
                    // the call permission is not granted; the toast reports that instead of
                    // letting the screen crash.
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

            }
        });
        return layout;
    }

    /**
     * Keeps, in order, every row of the full list whose department name or non-null contact name
     * contains queryText, and shows that copy without changing the full list. Heading rows are
     * built with only a department name, so a heading stays when its department matches. An empty
     * query matches every row. Example: query "Li" keeps a contact named "Li Wei" in any
     * department, and every row of a department whose name contains "Li".
     */
    public void filterContacts(String queryText) {
        filteredContacts = new ArrayList<>(contacts);
        List<ContactBean> removedContacts = new ArrayList<>();
        for (ContactBean contactBean : contacts) {
            if (contactBean.getDpartName().contains(queryText)
                    || (contactBean.getName() != null && contactBean.getName().contains(queryText))) {
                continue;
            }
            removedContacts.add(contactBean);
        }
        filteredContacts.removeAll(removedContacts);
        contactAdapter.setContacts(filteredContacts);
    }

    /**
     * Shows the unfiltered list again; filteredContacts is left as it is and is rebuilt on the
     * next filter call.
     */
    public void showAllContacts() {
        contactAdapter.setContacts(contacts);
    }

    private class LoadContactsTask extends AsyncTask<Void, Void, List<ContactBean>> {

        @Override
        protected List<ContactBean> doInBackground(Void... params) {
            // Runs off the main thread; the posted form body carries the user and current project
            // ids from buildQueryString.
            String json = HttpUtil.post(buildQueryString(), AppConfig.baseUrl+"ac");
            Log.e("TAG", "contact:" + json);
            Gson gson = new Gson();

            List<ContactBean> contacts;
            Type type = new TypeToken<List<ContactBean>>() {

            }.getType(); // 获得汇集对象的类型
            contacts = gson.fromJson(json, type);
            // Rows keep the server's order here, so there is one heading per department only if
            // the server groups contacts by department.
            return insertDepartmentTitles(contacts);
        }

        @Override
        protected void onPostExecute(List<ContactBean> contactBeans) {
            super.onPostExecute(contactBeans);

            // 停止刷新动画
            if (refreshLayout.isRefreshing()) {
                refreshLayout.stopRefreshing();
            }

            // The field is replaced so that later filtering works on the newly loaded list; a null
            // result is passed on as well, and lastUpdated then stays as it was.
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
        // The tips show the time of the previous successful load, because lastUpdated changes only
        // when this new load finishes.
        refreshTipsView.setText(String.format(getContext().getString(R.string.last_updated_time_format), lastUpdated));
        new LoadContactsTask().execute();
    }

    /**
     * Copies the contacts in order and puts a heading row before the first contact and before each
     * contact whose department differs from the one before it. Example: departments 3,3,5,3 give
     * heading,A,B,heading,C,heading,D, so a department split across runs gets one heading per run.
     */
    private List<ContactBean> insertDepartmentTitles(List<ContactBean> contacts) {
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
     * Builds the form body, for example uid=12&pid=7, from the global user id and the current
     * project's pid; currentProject must be set before a load starts.
     */
    private String buildQueryString() {
        String baseQueryString = "uid=" + AppConfig.userId;

        return baseQueryString + "&pid=" + AppConfig.currentProject.getPid();
    }
}

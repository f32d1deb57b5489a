/*
 * Shows the current project's site list in a paged RecyclerView, fetching pages of ten from the
 * server with OkHttpUtils and parsing the JSON with Gson. Creating the view or pulling to refresh
 * resets to page 0 in replace mode, and each load-more event from the scroll listener raises
 * pageIndex and loads in append mode. loadSites and its callbacks share pageIndex, loadMode,
 * hasMore and the sites list. Taps go to the OnSiteActionListener, and a long press on a
 * qualifying item opens a menu whose first entry is also forwarded there.
 */
package com.fennevik.model.frags;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.http.okhttp.utils.OkHttpUtils;
import com.http.okhttp.utils.callback.StringCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennevik.model.MyApplication;
import com.fennevik.model.R;
import com.fennevik.model.adapters.SiteAdapter;
import com.fennevik.model.beans.ResponseBean;
import com.fennevik.model.beans.SiteBean;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.utils.OnLoadMoreListener;
import com.fennevik.model.utils.Utils;
import com.fennevik.model.views.SwipeRefreshLayout;

import java.util.List;

import okhttp3.Call;

public class SiteListFragment extends Fragment {

    /**
     * Shared through getInstance, so sites, pageIndex, listener and the other fields keep their
     * values when the fragment's view is destroyed and created again.
     */
    private static SiteListFragment instance;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private SiteAdapter adapter;
    private TextView tipsView;
    /**
     * Null on a fresh instance until the first replace-mode response arrives; append mode adds to
     * this same list.
     */
    private List<SiteBean> sites;
    /**
     * 1 replaces the list and 2 appends to it. Any other value makes a response be ignored.
     */
    private int loadMode = 1;
    /**
     * Zero-based page number sent in the query; raised before each load-more and lowered again by
     * onLoadFailed if that load fails.
     */
    private int pageIndex = 0;
    /**
     * Becomes false once the page index passes the response's total, which stops onLoadMore from
     * asking for more pages until a refresh or a new view resets it.
     */
    private boolean hasMore = true;
    private Dialog menuDialog;
    private OnSiteActionListener listener;
    /**
     * Position of the long-pressed item, read when the menu's first entry is chosen.
     */
    private int selectedPosition;

    public interface OnSiteActionListener {
        void onSiteClick(SiteBean site);

        void onSiteAction(SiteBean siteBean);
    }

    /**
     * Lazily creates the single shared fragment on the first call and returns that same object
     * afterwards.
     */
    public static SiteListFragment getInstance() {
        if (instance == null) {
            instance = new SiteListFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_site, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.prv_sites);
        tipsView = (TextView) rootView.findViewById(R.id.tv_refresh_tips);
        // The adapter is built with whatever sites holds now; on a reused instance that is the
        // previous list, shown until the new page 0 arrives.
        adapter = new SiteAdapter(getContext(), sites);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Resetting the paging state makes each new view start from page 0 in replace mode,
        // whatever the reused instance loaded last.
        pageIndex = 0;
        loadMode = 1;
        hasMore = true;
        // The menu is built on the activity of the view that shows it.
        menuDialog = null;
        loadSites();
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: after page 1 has loaded with hasMore true, this sets loadMode to 2 and
                // pageIndex to 2, then requests page 2 for appending.
                if (hasMore) {
                    loadMode = 2;
                    pageIndex++;
                    loadSites();
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_sites);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullDown() {

            }

            @Override
            public void onPullRelease() {

            }

            @Override
            public void onRefresh() {
                // A refresh returns to replace mode, so the page 0 response swaps out the whole
                // list instead of appending to it.
                pageIndex = 0;
                loadMode = 1;
                hasMore = true;
                loadSites();
            }
        });

        adapter.setListener(new SiteAdapter.OnSiteClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes sites directly, so the adapter's rows must line up with this
                // list.
                if (listener != null) {
                    listener.onSiteClick(sites.get(position));
                }
            }

            @Override
            public void onItemLongClick(int position) {
                SiteBean bean = sites.get(position);
                // The menu opens only for items whose getOpr equals the logged-in user's id and
                // whose step code is 1; other long presses do nothing.
                if (bean.getOpr() == AppConfig.userId && bean.getStep().getCode() == 1) {
                    selectedPosition = position;
                    showMenu();
                }
            }
        });
        return rootView;
    }

    private void showMenu() {
        // Built once per view and reused. Only item 0 triggers an action.
        if (menuDialog == null) {
            String[] items = getResources().getStringArray(R.array.site_menu);
            menuDialog = new AlertDialog.Builder(getContext())
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    if (listener != null) {
                                        // selectedPosition is read at click time, so the action
                                        // applies to the item long-pressed most recently.
                                        listener.onSiteAction(sites.get(selectedPosition));
                                    }
                                    break;
                            }
                        }
                    })
                    .create();
        }
        menuDialog.show();
    }

    private void loadSites() {
        // Example: pid P, pageIndex 2 and userId 7 give
        // ...getMarkList?ProjectId=P&pageIndex=2&pageSize=10...&processorId=7...;
        // AppConfig.currentProject must be non-null here.
        String url = String.format("%sgetMarkList?ProjectId=%s&pageIndex" +
                        "=%d&pageSize=10&Kind=-1&Dsc&stepCode=-1&processorId=%d&undo=-1&templateId=-1", AppConfig.baseUrl,
                AppConfig.currentProject.getPid(), pageIndex, AppConfig.userId);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error shows the exception message, and onLoadFailed undoes the page
                // bump.
                Utils.showToast(getContext(), "获取标签列表失败," + e.getMessage());
                onLoadFailed();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("TAG", "site:" + response);
                ResponseBean<SiteBean> bean = null;
                try {
                    // A parse exception is only logged; bean stays null and the check below
                    // handles it.
                    bean = new Gson().fromJson(response, new TypeToken<ResponseBean<SiteBean>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("TAG", "site:" + response);
                // On failure nothing below runs. The list and hasMore keep their state.
                if (bean == null || bean.getData() == null) {
                    Utils.showToast(MyApplication.context, "解析标签列表失败");
                    onLoadFailed();
                    return;
                }
                // loadMode is read when the response arrives, not when the request was sent, so
                // the mode in force at that moment decides between replace and append.
                if (loadMode == 1) {
                    sites = bean.getData();
                    tipsView.setText("最后更新时间:" + Utils.getDisplayTime(MyApplication.context));
                } else if (loadMode == 2) {
                    if (bean.getData().size() != 0) {
                        int firstId = bean.getData().get(0).getID();
                        boolean isNew = true;

                        // a page whose first item is already listed is not appended again
                        for (SiteBean site : sites) {
                            if (site.getID() == firstId) {
                                isNew = false;
                                break;
                            }
                        }
                        if (isNew) {
                            sites.addAll(bean.getData());
                        }
                    }
                } else {
                    return;
                }
                // Example: with getTotal 3, page 2 gives 2 <= 2, so hasMore stays true, and page 3
                // gives 3 <= 2, so loading stops and the bottom toast shows. This also runs when a
                // repeated page was skipped.
                hasMore = pageIndex <= (bean.getTotal() - 1);
                if (!hasMore) {
                    Utils.showToast(MyApplication.context, "已经到底部");
                }
                // Passes the list again even when nothing was appended, then stops the refresh
                // spinner if a pull started this load.
                adapter.setSites(sites);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.stopRefreshing();
                }
            }
        });
    }

    /**
     * A failed load-more asks for the same page next time, and a failed refresh stops its spinner.
     */
    private void onLoadFailed() {
        // Example: a load-more that raised pageIndex from 2 to 3 and then failed puts it back to
        // 2, so the next onLoadMore asks for page 3 again.
        if (loadMode == 2) {
            pageIndex--;
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.stopRefreshing();
        }
    }

    /**
     * Receives both item taps and the menu's first action; with no listener set, both are dropped.
     */
    public void setListener(OnSiteActionListener listener) {
        this.listener = listener;
    }
}

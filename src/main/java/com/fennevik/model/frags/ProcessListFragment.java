/*
 * Lists workflow tasks of two kinds, pending (listType 2) and finished (1), each with its own list
 * and last-updated text, sharing one adapter and ListView. Every load runs in ProcessLoadTask,
 * which posts uid, pid and, for finished tasks, a minTimer cursor, then applies the parsed
 * ProcessBean list in onPostExecute on the UI thread. Refresh, a type switch and an activity
 * result reload from the top (loadMode 1); scrolling to the end of the finished list loads more
 * (loadMode 2), appending rows until a load returns none and the footer is removed. Tapping a row
 * hands the task to the ProcessSelectListener.
 */
package com.fennevik.model.frags;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fennevik.model.R;
import com.fennevik.model.adapters.ProcessAdapter;
import com.fennevik.model.beans.ProcessBean;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.utils.HttpUtil;
import com.fennevik.model.utils.Utils;
import com.fennevik.model.views.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程列表页面
 */
public class ProcessListFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener{

    private ListView listView;
    private List<ProcessBean> processes;
    private List<ProcessBean> finishedProcesses;
    private ProcessAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView refreshTips;
    /**
     * Shown only with the finished list; removed when a load-more returns nothing and added back
     * on refresh or on switching to that list.
     */
    private View footerView;
    private ProcessSelectListener listener;
    private int listType=2;//当前流程列表类别，1为已完成，2为待处理
    /**
     * Read when a task builds its cursor and again when it finishes, unlike the type, which each
     * task captures.
     */
    private int loadMode =1;//1为刷新，2为加载更多
    /**
     * Shown in the tip for the pending list; it is replaced by the display time after each pending
     * load. finishedLastUpdated plays the same role for the finished list.
     */
    private String pendingLastUpdated ="无";
    private String finishedLastUpdated=pendingLastUpdated;
    private static ProcessListFragment instance;
    /**
     * Only load-more tasks are kept here, so only they hold back another load-more.
     */
    private ProcessLoadTask moreTask;

    public static ProcessListFragment getInstance(){
        if(instance==null){
            instance=new ProcessListFragment();
        }
        return instance;
    }
    /**
     * The cached lists start empty on each new view, and the first load uses whatever listType and
     * loadMode are current.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_process,container,false);
        processes=new ArrayList<>();
        finishedProcesses=new ArrayList<>();
        adapter=new ProcessAdapter(getContext(),this.processes,1,listType);
        refreshLayout=view.findViewById(R.id.srl_process);
        refreshLayout.setOnRefreshListener(this);
        listView=view.findViewById(R.id.lv_process);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        refreshTips=view.findViewById(R.id.tv_refresh_tips);
        footerView=View.inflate(getContext(),R.layout.item_process_footer,null);
        new ProcessLoadTask().execute();
        return view;
    }

    public void setListener(ProcessSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPullDown() {

    }

    @Override
    public void onPullRelease() {

    }

    /**
     * The tip shows the time of the last successful load of the shown type; for the finished list
     * the footer is put back so load-more can resume.
     */
    @Override
    public void onRefresh() {
        loadMode =1;
        if(this.listType==1){
            if(listView.getFooterViewsCount()==0){
                listView.addFooterView(footerView);
            }
            refreshTips.setText(String.format(getContext().getString(R.string.last_updated_time_format),finishedLastUpdated));
        }else{
            refreshTips.setText(String.format(getContext().getString(R.string.last_updated_time_format),pendingLastUpdated));
        }
        new ProcessLoadTask().execute();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more applies only to the finished list and never during a refresh or while an earlier
        // load-more is still loading. It fires when scrolling stops with the last row, including the
        // footer, visible.
        if(this.listType==1&&!refreshLayout.isRefreshing()&&(moreTask==null||moreTask.getStatus()==AsyncTask.Status.FINISHED)){
            switch (scrollState){
                case SCROLL_STATE_IDLE:
                    // With 20 rows plus the footer, getCount is 21, so the load starts once
                    // position 20 is visible.
                    if(view.getLastVisiblePosition() == view.getCount() - 1){
                        loadMode =2;
                        (moreTask=new ProcessLoadTask()).execute();
                    }
                    break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Position indexes the list of the shown type; a tap on the footer, whose position equals the
     * list size, throws IndexOutOfBoundsException, which is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if(listener!=null){
                listener.onProcessSelected(listType ==2?processes.get(position):finishedProcesses.get(position));
            }
        }catch (IndexOutOfBoundsException e){

        }
    }

    /**
     * A refresh starts from the server time; a load-more uses the last finished row's
     * completedTime1 as the cursor for the next page, falling back to the server time when the
     * list is empty.
     */
    private String getMinTimer(){
        String result;
        if(loadMode ==1){
            result= Utils.getServerTime(getContext());
        }else{
            int size=finishedProcesses.size();
            if(size==0){
                result=Utils.getServerTime(getContext());
            }else{
                result=finishedProcesses.get(size-1).getCompletedTime1();
            }
        }
        return result;
    }

    /**
     * For userId 7 and pid P it gives uid=7&pid=P, plus &minTimer= and the value when one is
     * given.
     */
    private String buildParams(String minTimer){
        StringBuilder builder=new StringBuilder();
        builder.append("uid=");
        builder.append(AppConfig.userId);

        builder.append("&pid=");
        builder.append(AppConfig.currentProject.getPid());

        if(minTimer!=null){
            builder.append("&minTimer=");
            builder.append(minTimer);
        }

        return builder.toString();
    }

    /**
     * 加载流程列表任务
     */
    private class ProcessLoadTask extends AsyncTask<Void,Void,List<ProcessBean>>{
        /**
         * Captured when the task is created, so the reply is applied only if that type is still
         * shown.
         */
        private final int type=listType;

        @Override
        protected List<ProcessBean> doInBackground(Void... params) {
            String urlSuffix="";
            String requestParams="";
            // Any type other than 1 or 2 leaves both strings empty, posting an empty body to
            // baseUrl itself.
            if(type==1){
                urlSuffix="fs";
                requestParams=buildParams(getMinTimer());
            }else if(type==2){
                urlSuffix="wait";
                requestParams=buildParams(null);
            }
            String result= HttpUtil.post(requestParams,AppConfig.baseUrl+urlSuffix);
            Log.e("TAG","process:"+result);
            Gson gson=new Gson();
            List<ProcessBean> processes=null;
            try {
                processes=gson.fromJson(result,new TypeToken<List<ProcessBean>>(){}.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return processes;
        }

        @Override
        protected void onPostExecute(List<ProcessBean> processes) {
            super.onPostExecute(processes);
            // The refresh indicator stops for every finished task, even one whose result is
            // dropped below.
            if(refreshLayout.isRefreshing()){
                refreshLayout.stopRefreshing();
            }
            // A load for the type shown before a switch is dropped; the switch loads its own type.
            if(type!=listType){
                return;
            }
            // No reply, or one that is not a list: the shown list stays.
            if(processes==null){
                Utils.showToast(getContext(),"获取流程列表失败");
                return;
            }

            if(listType ==2){
                ProcessListFragment.this.processes=processes;
                adapter.setProcesses(ProcessListFragment.this.processes);
                pendingLastUpdated =Utils.getDisplayTime(getContext());
            }else if(listType==1){
                // A load-more appends to the cached list; a refresh replaces it with the new list
                // object, which the adapter then receives.
                if(loadMode ==2){
                    if(processes.size()==0&&listView.getFooterViewsCount()>0){
                        listView.removeFooterView(footerView);
                    }
                    finishedProcesses.addAll(processes);
                }else if(loadMode ==1){
                    finishedProcesses=processes;
                }
                // The time is recorded only after a successful load.
                finishedLastUpdated=Utils.getDisplayTime(getContext());
                adapter.setProcesses(finishedProcesses);
            }
        }
    }

    /**
     * 设置当前展示的列表类型，1已完成/2待办理
     * 调用后将自动触发加载数据
     */
    public void setListType(int type){
        // The cached list of the new type is shown straight away, then reloaded from the top in the
        // background.
        this.listType=type;
        loadMode =1;
        // Tells the adapter which type it is drawing before it gets that type's list.
        adapter.setMode(this.listType);
        if(listType==1){
            if(listView.getFooterViewsCount()==0){
                listView.addFooterView(footerView);
            }
            adapter.setProcesses(finishedProcesses);
            refreshTips.setText(String.format(getContext().getString(R.string.last_updated_time_format),finishedLastUpdated));
        }else if(listType==2){
            adapter.setProcesses(processes);
            if(listView.getFooterViewsCount()>0){
                listView.removeFooterView(footerView);
            }
            refreshTips.setText(String.format(getContext().getString(R.string.last_updated_time_format),pendingLastUpdated));
        }
        new ProcessLoadTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 1 returning RESULT_OK reloads the current list, from the top.
        if(requestCode==1&&resultCode== Activity.RESULT_OK){
            loadMode =1;
            new ProcessLoadTask().execute();
        }
    }

    /**
     * Receives the tapped task from onItemClick.
     */
    public interface ProcessSelectListener{
        void onProcessSelected(ProcessBean process);
    }
}

/*
 * Shows one selected workflow task: a list of its process records and, in send mode, the next
 * steps it can move to, then posts the user's decision. startProcess clears the previous task's
 * data and fires two independent POSTs, flowInitBase for the next steps and wkd for the record
 * list. The flags flowInitLoaded and listLoaded let whichever reply arrives second dismiss the
 * shared loading dialog. Contacts picked for a next step are written into steps, and the send
 * button turns the checked steps plus the task's ids into a flowInstance request. openFlowChart
 * and openFormInfo build web page URLs from the same ids and open them in WebActivity.
 */
package com.fennevik.model.frags;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.http.okhttp.utils.OkHttpUtils;
import com.http.okhttp.utils.callback.StringCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fennevik.model.R;
import com.fennevik.model.activities.WebActivity;
import com.fennevik.model.adapters.ProcessAdapter;
import com.fennevik.model.adapters.StepAdapter2;
import com.fennevik.model.beans.ContactBean;
import com.fennevik.model.beans.OptsBean;
import com.fennevik.model.beans.ProcessBean;
import com.fennevik.model.beans.ProcessInitBean;
import com.fennevik.model.beans.SendProcessBean;
import com.fennevik.model.beans.StepActonBean;
import com.fennevik.model.beans.StepBean;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.utils.Utils;
import com.fennevik.model.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessDetailsFragment extends Fragment{
    /**
     * 1 while the record list is shown and 2 while the send layout is shown; ProcessFragment reads
     * it to decide whether going back leaves send mode or returns to the list.
     */
    public int state=1;
    private List<ProcessBean> processes;
    /**
     * Next steps parsed from the flowInitBase reply; null until then, or when that reply cannot be
     * parsed, which buildSendJson turns into an empty result.
     */
    private List<StepBean> steps;
    private StepAdapter2 nextStepAdapter;
    private ProcessActionListener listener;
    private LoadingDialog loadingDialog;
    /**
     * Adapter for the record list; initViews creates it with the current processes, and the wkd
     * reply hands the parsed list over.
     */
    private ProcessAdapter stepAdapter;
    /**
     * Shared single instance handed out by getInstance, so ProcessFragment and this class always
     * talk to the same page.
     */
    private static ProcessDetailsFragment instance;
    private ListView stepList;
    /**
     * The task being shown; every request body and web URL reads its ids, so startProcess must set
     * it before any of them are built.
     */
    private ProcessBean process;
    private LinearLayout sendLayout;
    private ContactsFragmentDialog contactsDialog;
    /**
     * Set by showSendMode: 2 makes the sent opt type "back", 1 selects the first comment text and
     * any other value the second; it stays 0 until showSendMode is first called.
     */
    private int mode;
    /**
     * Both flags are reset by startProcess and set by the success and error paths of their request
     * alike, so the dialog closes even when a request fails.
     */
    private boolean listLoaded=false;
    private boolean flowInitLoaded=false;

    /**
     * Lazily created and never replaced, so the listener carries over from one selection to the
     * next; startProcess drops what the previous process loaded.
     */
    public static ProcessDetailsFragment getInstance(){
        if(instance==null){
            instance=new ProcessDetailsFragment();
        }
        return instance;
    }

    /**
     * onViewReady fires only after initViews, so the startProcess it triggers finds the adapters
     * and dialog in place; every new view, each time this page replaces the list, starts the
     * selected process again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_process_detail,container,false);
        initViews(view);
        if(listener!=null){
            listener.onViewReady();
        }
        Log.e("TAG","Process onCreateView view.getParent():"+view.getParent());
        return view;
    }

    /**
     * Builds a new dialog and new adapters on every inflate, replacing any held from an earlier
     * view of this shared instance.
     */
    private void initViews(View view){
        loadingDialog=new LoadingDialog(getContext());
        stepList=view.findViewById(R.id.lv_steps);
        // processes may still be null or the previous process's here; startProcess clears it, and the
        // list is handed over through setProcesses when the "wkd" request returns.
        stepAdapter=new ProcessAdapter(getContext(),processes,2,0);
        stepList.setAdapter(stepAdapter);

        sendLayout=view.findViewById(R.id.ll_send);

        ListView nextStepList=view.findViewById(R.id.lv_next_one);
        nextStepAdapter=new StepAdapter2(getContext());
        nextStepList.setAdapter(nextStepAdapter);
        // A tap on a next step's default entry opens the contact picker for that step's position.
        nextStepAdapter.setListener(new StepAdapter2.DefaultClickListener() {
            @Override
            public void onDefaultClick(int position) {
                showContactsDialog(position);
            }
        });

        view.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
    }

    /**
     * The dialog object is kept between opens, but its listener is set again on each call so the
     * callback writes into the step at the current position.
     */
    private void showContactsDialog(final int position){
        if(contactsDialog==null){
            contactsDialog=new ContactsFragmentDialog();
        }
            contactsDialog.setListener(new ContactsFragmentDialog.ContactSelectListener() {
                @Override
                public void onContactsSelected(List<ContactBean> list) {
                    if(list.size()>=0){
                        // The chosen contacts replace that step's list, and the whole steps list
                        // is handed back so the adapter redraws it.
                        steps.get(position).setContacts(list);
                        nextStepAdapter.setSteps(steps);
                    }
                }
            });
        FragmentManager manager=getFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();
        contactsDialog.show(transaction,"showContactsSelectedDialog");
    }

    /**
     * Hides the record list and shows the send layout; mode is stored for buildSendJson.
     */
    public void showSendMode(int mode){
        this.mode=mode;
        this.state=2;
        stepList.setVisibility(View.GONE);
        sendLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves mode unchanged, so a later send reuses the last mode chosen.
     */
    public void back(){
        state=1;
        stepList.setVisibility(View.VISIBLE);
        sendLayout.setVisibility(View.GONE);
    }

    public void setListener(ProcessActionListener listener) {
        this.listener = listener;
    }

    /**
     * Needs onCreateView to have run first, because loadingDialog is created in initViews. Both
     * requests are fired without waiting for each other, after the previous process's loads, steps
     * and history are cleared.
     */
    public void startProcess(ProcessBean process){
        this.process=process;
        listLoaded=false;
        flowInitLoaded=false;
        steps=null;
        processes=null;
        // Passing the null list clears the previous task's records at once instead of leaving them
        // on screen while the new ones load.
        stepAdapter.setProcesses(processes);
        loadingDialog.setLoadingText("流程初始化中");
        loadingDialog.show();
        loadFlowInit();
        loadProcessList();
    }

    private void loadFlowInit(){
        OkHttpUtils.postString().url(AppConfig.baseUrl + "flowInitBase")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(buildInitJson())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed init leaves steps null, so a later send reports the init
                        // failure instead of posting.
                        Utils.showToast(getContext(),"流程初始化失败，"+e.getMessage());
                        Log.e("TAG","flowInitBase url:"+AppConfig.baseUrl + "flowInitBase");
                        // The body is built again from process only to be logged next to the URL.
                        Log.e("TAG","flowInitBase content:"+buildInitJson());
                        flowInitLoaded=true;
                        if(listLoaded){
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TAG","flowInitBase result:"+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // Expects a body shaped like {"opt":{"steps":[...]}}. On a
                            // JSONException, steps stays null, and the adapter is refreshed with
                            // that.
                            String opts=jsonObject.getJSONObject("opt").get("steps").toString();
                            Gson gson=new Gson();
                            // A TypeToken is needed so Gson builds a list of StepBean rather than
                            // of generic maps.
                            steps=gson.fromJson(opts,new TypeToken<List<StepBean>>(){}.getType());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        nextStepAdapter.setSteps(steps);
                        flowInitLoaded=true;
                        if(listLoaded){
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Serializes a ProcessInitBean carrying the task's flow, step, group and instance ids, with
     * the task's own id as taskid.
     */
    private String buildInitJson(){
        ProcessInitBean processInitBean=new ProcessInitBean();
        processInitBean.setFlowid(process.getFlowId());
        processInitBean.setStepid(process.getStepId());
        processInitBean.setGroupid(process.getGroupId());
        processInitBean.setInstanceid(process.getInstanceId());
        processInitBean.setTaskid(process.getId());
        Gson gson =new Gson();
        return gson.toJson(processInitBean);
    }

    private void loadProcessList(){
        OkHttpUtils.postString().url(AppConfig.baseUrl + "wkd")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(buildListParams())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Utils.showToast(getContext(),e.getMessage());
                        listLoaded=true;
                        if(flowInitLoaded){
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TAG","getProcessDetails:"+response);
                        Gson gson=new Gson();
                        // Replaces the record list wholesale with the reply, parsed as a list of
                        // ProcessBean.
                        processes=gson.fromJson(response,new TypeToken<List<ProcessBean>>(){}.getType());
                        listLoaded=true;
                        // Runs before the adapter gets the list, so current-step records are
                        // already flagged when drawn.
                        markCurrentStep();
                        if(flowInitLoaded){
                            loadingDialog.dismiss();
                        }
                        // The adapter is updated after the dialog check, so records show whether
                        // or not flowInitBase has replied.
                        stepAdapter.setProcesses(processes);
                    }
                });
    }

    /**
     * buildSendJson returns null when next steps are offered and none is checked, or a checked step
     * has no member. It returns "" when steps was never loaded, and the JSON body otherwise.
     */
    private void sendData(){
        final String content=buildSendJson();
        Log.e("TAG","sendData:"+content);
        if(content==null){
            Utils.showToast(getContext(),"请先选择下一步操作人");
        }else if(content.equals("")) {
            Utils.showToast(getContext(),"流程初始化失败");
        }else{
            // Reuses the dialog from initViews; both reply paths dismiss it.
            loadingDialog.setLoadingText("流程初始化中");
            loadingDialog.show();
            OkHttpUtils.postString().url(AppConfig.baseUrl + "flowInstance")
                    .content(content)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Utils.showToast(getContext(),"操作失败:"+e.getMessage());
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("TAG","send:"+response);
                            // Dismissed before parsing, so a malformed reply still closes the
                            // dialog.
                            loadingDialog.dismiss();
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                boolean success=jsonObject.getBoolean("success");
                                // On failure the toast appends the server's "mes" text; if success
                                // or, on failure, mes is missing, the JSONException is caught and
                                // no toast appears.
                                Utils.showToast(getContext(),"提交"+(success?"成功":"失败,"+jsonObject.getString("mes")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

    }

    /**
     * For each checked step it builds the member string: the picked contacts' flowUIDs joined by
     * commas, for example contacts with UIDs a, b and c give "a,b,c", or the step's own preset
     * member when no contacts were picked.
     */
    private String buildSendJson(){
        List<StepActonBean> stepActonBeans=new ArrayList<>();
        if(steps!=null){
            for(StepBean step:steps){
                if(step.isCheck()){
                    StepActonBean stepActonBean=new StepActonBean();
                    String member="";
                    List<ContactBean> contacts=step.getContacts();
                    if(contacts!=null){
                        for(ContactBean bean:contacts){
                            member+=bean.getFlowUID();
                            // The comma is skipped for the contact that equals the list's last
                            // element.
                            if(!bean.equals(contacts.get(contacts.size()-1))){
                                member+=",";
                            }
                        }
                    }else{
                        member=step.getMember();
                    }
                    if(member!=null&&!member.equals("")){
                        stepActonBean.setMember(member);
                        stepActonBean.setCstep(step.getCstep());

                        stepActonBeans.add(stepActonBean);
                    }else{
                        // One checked step without any member aborts the whole build with null.
                        return null;
                    }
                }
            }
            // Steps on offer but none checked gives null; an empty steps list goes on and is sent
            // as "completed".
            if(stepActonBeans.size()==0&&steps.size()!=0){
                return null;
            }
            OptsBean optsBean =new OptsBean();
            // mode 2 sends "back"; otherwise a flow without next steps is "completed", else "submit".
            optsBean.setType(mode==2?"back":steps.size()==0?"completed":"submit");
            optsBean.setSteps(stepActonBeans);
            SendProcessBean sendProcessBean =new SendProcessBean();
            sendProcessBean.setFlowid(process.getFlowId());
            sendProcessBean.setGroupid(process.getGroupId());
            sendProcessBean.setInstanceid(process.getInstanceId());
            // Every send marks issign as "1".
            sendProcessBean.setIssign("1");
            sendProcessBean.setStepid(process.getStepId());
            sendProcessBean.setTaskid(process.getId());
            sendProcessBean.setComment(mode==1?"同意":"不同意");
            // userId is sent as text.
            sendProcessBean.setSendID(""+AppConfig.userId);
            sendProcessBean.setOpt(optsBean);
            // serializeNulls keeps fields left null in the body as explicit nulls instead of
            // dropping them.
            Gson gson=new GsonBuilder().serializeNulls().create();
            return gson.toJson(sendProcessBean);
        }

        return "";
    }

    /**
     * Flags every record whose stepId equals the current task's stepId, so more than one record
     * can be marked.
     */
    private void markCurrentStep(){
        for(ProcessBean record:processes){
            if(record.getStepId().equals(process.getStepId())){
                record.setCurrStep(true);
            }
        }
    }

    /**
     * Builds a single-quoted body by hand; for flowId F1, groupId G1 and userId 7 it gives
     * {'flowID':'F1','groupID':'G1','uID':'7'}, posted with the JSON media type.
     */
    public String buildListParams(){
        StringBuilder builder=new StringBuilder();
        builder.append("{");
        builder.append("'flowID':");
        builder.append("'");
        builder.append(process.getFlowId());
        builder.append("'");
        builder.append(",");
        builder.append("'groupID':");
        builder.append("'");
        builder.append(process.getGroupId());
        builder.append("'");
        builder.append(",");
        builder.append("'uID':");
        builder.append("'");
        builder.append(AppConfig.userId);
        builder.append("'");
        builder.append("}");
        return builder.toString();
    }

    public void openFlowChart(){
        // The two %s take flowId and groupId in that order; the other parameters are sent as
        // written.
        String params="displaymodel=1&flowid1=%s&groupid=%s&appid=&tabid=&title=&flowid=&sender=&date1=&date2=&iframeid=roadui_window_0993327539793059&openerid=";
        params=String.format(params,process.getFlowId(),process.getGroupId());
        StringBuilder builder=new StringBuilder();
        builder.append(AppConfig.webRoot);
        builder.append("/RoadFlow/FlowTasks/DetailApp.aspx?");
        builder.append(params);

        String url=builder.toString();
        openWeb(url,"流程图");
    }

    public void openFormInfo(){
        // The five %s take, in order, flowId, stepId, instanceId, the task's own id as taskid, and
        // groupId.
        String params="flowid=%s&stepid=%s&instanceid=%s&taskid=%s&groupid=%s&appid=&display=1";
        params=String.format(params,process.getFlowId(),process.getStepId(),process.getInstanceId(),process.getId(),process.getGroupId());
        StringBuilder builder=new StringBuilder();
        builder.append(AppConfig.webRoot);
        builder.append("/RoadFlow/FlowRun/DefaultApp.aspx?");
        builder.append(params);

        String url=builder.toString();
        openWeb(url,"表单信息");
    }

    /**
     * Opens WebActivity with mode 2 and the given title and URL as extras.
     */
    private void openWeb(String url,String title){
        Log.e("TAG","url:"+url);
        Intent intent=new Intent(getContext(), WebActivity.class);
        intent.putExtra("mode",2);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        startActivity(intent);
    }

    /**
     * Called at the end of each onCreateView, once the page can accept startProcess.
     */
    public interface ProcessActionListener{
        void onViewReady();
    }
}

/*
 * Shows a list of history steps, each row with its name, formatted creation time and the people
 * involved, plus a message and a nested file list for every step that is not the last. For each
 * bind of such a step, the nested list gets a new PhotoAdapter filled with the step's pictures
 * followed by its other files. File clicks from it are forwarded to the listener set through
 * setListener, so the host handles files from all rows in one place.
 */
package com.fennevik.model.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennevik.model.R;
import com.fennevik.model.beans.FilesBean;
import com.fennevik.model.beans.HistoryStepBean;
import com.fennevik.model.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class StepAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<HistoryStepBean> steps;

    public StepAdapter(Context context) {
        this.context = context;
    }

    public void setSteps(List<HistoryStepBean> steps) {
        this.steps = steps;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillViewHolder((StepViewHolder)holder, position);
    }

    public StepViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_history_steps, null);
        return new StepViewHolder(view);
    }

    public void fillViewHolder(StepViewHolder holder, int position) {
        HistoryStepBean step = steps.get(position);
        holder.nameText.setText(step.getName());
        // The label and value are combined by formatLabel, with the value drawn in black.
        holder.timeText.setText(formatLabel("处理时间:", Utils.toDisplayTime(step.getCreate_time())));
        // The last step shows only its sponsor and clears the message and file list, since a
        // reused holder may still hold them from another step.
        if (step.isLast()) {
            holder.personText.setText(TextUtils.isEmpty(step.getSponsor())? "未指定" :step.getSponsor());
            holder.messageText.setText("");
            holder.photoList.setAdapter(null);
        } else {
            // An empty sponsor or processor is replaced by the same fixed placeholder, so sponsor
            // A with no processor shows A, an arrow, then the placeholder.
            holder.personText.setText(String.format("%s -> %s", TextUtils.isEmpty(step.getSponsor())? "未指定" :step.getSponsor(), TextUtils.isEmpty(step.getProcessor())? "未指定" :step.getProcessor()));
            holder.messageText.setText(formatLabel("消息:", step.getMessage() == null ? "无" : step.getMessage()));
            //setup photos list
            setupPhotos(step, holder.photoList);
        }
    }

    private CharSequence formatLabel(String label, String message) {
        // The &nbsp; keeps a non-breaking space between the label and its value.
        return Html.fromHtml(label + "&nbsp;<font color=\"black\">"+message+"</font>");
    }

    private void setupPhotos(HistoryStepBean step, RecyclerView photoList) {
        // A new layout manager and adapter replace the previous ones on every bind of a step that
        // is not the last.
        photoList.setLayoutManager(new LinearLayoutManager(context));
        List<FilesBean.File> files = new ArrayList<>();
        // Pictures come first, then other files; getFiles and both of its lists must be non-null,
        // since addAll throws on null.
        files.addAll(step.getFiles().getPics());
        files.addAll(step.getFiles().getOthers());
        PhotoAdapter adapter = new PhotoAdapter(context);
        photoList.setAdapter(adapter);
        adapter.setFiles(files);
        adapter.setItemClickListener(new PhotoAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(FilesBean.File file) {
                if (listener!=null) listener.onFileClick(file);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setSteps has been given a list.
        return steps == null ? 0 : steps.size();
    }

    private OnPhotoClickListener listener;
    public interface OnPhotoClickListener{
        void onFileClick(FilesBean.File file);
    }

    public void setListener(OnPhotoClickListener listener){
        this.listener=listener;
    }

    class StepViewHolder extends RecyclerView.ViewHolder{

        private TextView messageText;
        private TextView personText;
        private TextView timeText;
        private TextView nameText;
        private RecyclerView photoList;

        StepViewHolder(View itemView) {
            super(itemView);
            messageText=(TextView)itemView.findViewById(R.id.tv_message);
            personText=(TextView)itemView.findViewById(R.id.tv_person);
            nameText=(TextView)itemView.findViewById(R.id.tv_name);
            timeText=(TextView)itemView.findViewById(R.id.tv_time);
            photoList=(RecyclerView)itemView.findViewById(R.id.rv_photo);
        }
    }
}

/*
 * Renders ProcessBean rows, with view wiring that depends on a fixed type and time display that
 * depends on a changeable mode. The type, set only in the constructor, decides at inflation which
 * views the holder looks up, so it must stay the same while rows are being reused. setProcesses
 * replaces the list and redraws; setMode only stores the value, so the new mode appears after the
 * next redraw or as rows are rebound.
 */
package com.fennevik.model.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennevik.model.R;
import com.fennevik.model.beans.ProcessBean;
import com.fennevik.model.utils.Utils;

import java.util.List;

public class ProcessAdapter extends BaseAdapter {
    private Context context;
    private List<ProcessBean> processes;
    private int type;
    private int mode;

    public ProcessAdapter(Context context, List<ProcessBean> processes, int type, int mode) {
        this.context = context;
        this.processes = processes;
        this.type = type;
        this.mode = mode;
    }

    public void setProcesses(List<ProcessBean> processes) {
        this.processes = processes;
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not asked for any.
        return processes == null ? 0 : processes.size();
    }

    @Override
    public Object getItem(int position) {
        return processes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_process, null);
            holder = new ViewHolder();

            // In type 2 the holder gets the process layout and step title but no type view, and
            // otherwise the reverse; the bind step below follows the same split, so each branch
            // only touches views it looked up.
            if (type == 2) {
                holder.processLayout = (LinearLayout) convertView.findViewById(R.id.ll_process);
                holder.stepTitleView = (TextView) convertView.findViewById(R.id.tv_step_title);
            } else {
                holder.typeView = (TextView) convertView.findViewById(R.id.tv_process_type);
            }
            holder.stepView = (TextView) convertView.findViewById(R.id.tv_step);
            holder.senderView = (TextView) convertView.findViewById(R.id.tv_sender);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_send_time);
            holder.timeLabelView = (TextView) convertView.findViewById(R.id.textView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProcessBean process = processes.get(position);
        if (type == 2) {
            // Type 2 hides the process layout on every row and labels the step by whether it is
            // the current one.
            holder.processLayout.setVisibility(View.GONE);
            if (process.isCurrStep()) {
                holder.stepTitleView.setText("当前步骤");
            } else {
                holder.stepTitleView.setText("步骤");
            }
        } else {
            holder.typeView.setText(process.getFlowName());
        }
        holder.stepView.setText(process.getStepName());
        holder.senderView.setText(process.getSenderName());
        // Mode 1 shows completion time. Mode 2, or type 2, shows send time. For any other
        // combination the time views keep their layout or recycled text.
        if (mode == 1) {
            // With mode 1 and type 2 together, completion time wins, because the mode check comes
            // first.
            holder.timeLabelView.setText("完成时间");
            holder.timeView.setText(Utils.toDisplayTime(process.getCompletedTime1()));
        } else if (mode == 2 || type == 2) {
            holder.timeLabelView.setText("发送时间");
            holder.timeView.setText(Utils.toDisplayTime(process.getSenderTime()));
        }

        return convertView;
    }

    private class ViewHolder {
        private LinearLayout processLayout;
        private TextView typeView;
        private TextView stepView;
        private TextView stepTitleView;
        private TextView senderView;
        private TextView timeView;
        private TextView timeLabelView;
    }
}

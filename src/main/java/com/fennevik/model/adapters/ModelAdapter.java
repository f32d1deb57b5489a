/*
 * Backs a list of ModelBean rows, each showing the model's file name, a status line chosen by
 * whether the model is downloaded, and a selection mark shown only for selected models. setModels
 * replaces the list and triggers a redraw, and getView reads each bean by position. Row views are
 * reused through a ViewHolder kept in the row's tag.
 */
package com.fennevik.model.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevik.model.R;
import com.fennevik.model.beans.ModelBean;

import java.util.List;

public class ModelAdapter extends BaseAdapter {
    private List<ModelBean> models;
    private SelectionListener listener;
    private Context context;

    public ModelAdapter(Context context) {
        this.context = context;
    }

    public void setModels(List<ModelBean> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, the state until setModels is first called, counts as zero rows.
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row pays for inflation and view lookups; a recycled row already carries its
        // holder as its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_model, null);
            holder = new ViewHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
            holder.infoView = (TextView)convertView.findViewById(R.id.tv_info);
            holder.selectView = (ImageView)convertView.findViewById(R.id.im_select);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ModelBean model = models.get(position);
        holder.titleView.setText(model.getmFileName());
        // Status text and mark visibility are set on every call in both branches, so a reused row
        // never shows the previous model's status or mark.
        if (model.isDownLoaded()) {
            holder.infoView.setText("模型已下载");
        } else {
            holder.infoView.setText("模型还在云端");
        }

        if (model.isSelected()) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    private class ViewHolder {
        private TextView titleView;
        private TextView infoView;
        private ImageView selectView;
    }

    public interface SelectionListener {

    }
}

/*
 * Shows each ItemBean's value as a single text row, with setItems replacing the list and
 * redrawing.
 */
package com.fennevik.model.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennevik.model.R;
import com.fennevik.model.beans.ItemBean;

import java.util.List;

public class TitleAdapter extends BaseAdapter {
    private List<ItemBean> items;
    private Context context;

    public TitleAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, the state before setItems runs, counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleView;
        // The row's only cached child is the title text view, so it is stored directly as the
        // row's tag instead of in a holder object.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_title, null);
            titleView = (TextView)convertView.findViewById(R.id.tv_title);
            convertView.setTag(titleView);
        } else {
            titleView = (TextView)convertView.getTag();
        }

        titleView.setText(items.get(position).getValue());

        return convertView;
    }
}

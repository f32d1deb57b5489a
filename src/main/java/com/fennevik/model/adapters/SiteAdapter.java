/*
 * Shows SiteBean entries in a RecyclerView using the item_list layout: each holder hides the
 * ll_item block, shows the rl_mark area and sets a padded site icon, and each bind fills in the
 * description, the step name and a background color chosen by step code. A touch listener on each
 * row tells taps from long presses by timing. ACTION_DOWN stores the time in the shared
 * lastClickTime, and ACTION_UP passes the row's position tag to dispatchClick, which calls
 * onItemLongClick after more than 500 ms and onItemClick otherwise.
 */
package com.fennevik.model.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevik.model.R;
import com.fennevik.model.beans.SiteBean;

import java.util.List;

public class SiteAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SiteBean> sites;
    /**
     * One timestamp for all rows, set on each press and again after each dispatched click.
     */
    private long lastClickTime=0;

    public SiteAdapter(Context context, List<SiteBean> sites) {
        this.context = context;
        this.sites = sites;
        // Read here because SiteViewHolder applies it to the icon as each holder is created.
        padding = context.getResources().getDimensionPixelSize(R.dimen.site_padding);
    }

    public void setSites(List<SiteBean> sites) {
        this.sites = sites;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillViewHolder((SiteViewHolder)holder, position);
    }

    class SiteViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;
        private TextView stateText;

        public SiteViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.im_icon);
            title = (TextView) view.findViewById(R.id.tv_title);
            stateText = (TextView) view.findViewById(R.id.tv_state);
            // item_list is shared with the contact rows; hiding ll_item and showing rl_mark gives
            // it the site look.
            view.findViewById(R.id.ll_item).setVisibility(View.GONE);
            view.findViewById(R.id.rl_mark).setVisibility(View.VISIBLE);
            icon.setImageResource(R.mipmap.site_icon);
            icon.setPadding(padding,padding,padding,padding);
            icon.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            lastClickTime=System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            // The position comes from the tag written in fillViewHolder, so a
                            // reused row reports its current position; other actions, such as move
                            // or cancel, dispatch nothing.
                            dispatchClick((int)v.getTag());
                            break;
                    }
                    //true for canceling other logic
                    return true;
                }
            });
        }
    }

    public SiteViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_list, null);
        return new SiteViewHolder(view);
    }

    public void fillViewHolder(SiteViewHolder holder, int position) {
        SiteBean site = sites.get(position);
        holder.title.setText(site.getDsc());
        // The shown name comes from the nested step object, while the color below is chosen by the
        // outer step's code.
        holder.stateText.setText(site.getStep().getStep().getName());
        holder.stateText.setTextColor(Color.WHITE);
        holder.icon.getRootView().setTag(position);
        // Code 1 is red, 2 and 3 yellow, 4 to 6 blue, 7 and 8 green; any other code leaves the
        // background as it is.
        switch (site.getStep().getCode()) {
            case 1:
                holder.stateText.setBackgroundColor(Color.RED);
                break;
            case 2:
            case 3:
                holder.stateText.setBackgroundColor(Color.YELLOW);
                break;
            case 4:
            case 5:
            case 6:
                holder.stateText.setBackgroundColor(Color.BLUE);
                break;
            case 7:
            case 8:
                holder.stateText.setBackgroundColor(Color.GREEN);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return sites == null ? 0 : sites.size();
    }

    public interface OnSiteClickListener{
        void onItemLongClick(int position);
        void onItemClick(int position);
    }

    private void dispatchClick(int position) {
        if (listener!=null) {
            // For example, press at 1000 ms and release at 1700 ms gives 700 > 500, a long click;
            // release at 1300 ms gives 300, a plain click.
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                listener.onItemLongClick(position);
            } else {
                listener.onItemClick(position);
            }
            // With no listener set, neither callback runs and the time is not reset here.
            lastClickTime=System.currentTimeMillis();
        }
    }

    private OnSiteClickListener listener;
    public void setListener(OnSiteClickListener listener){
        this.listener=listener;
    }

    private int padding;
}

/*
 * Shows PhotoBean bitmaps in rows, each with a delete button except the last row. setPhotos keeps
 * the caller's list reference, so the delete handler's removal changes that same list. Row views
 * are reused, and the delete button's tag holds the current position, refreshed on every getView,
 * so the one listener attached at inflation acts on whichever row is shown now.
 */
package com.fennevik.model.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennevik.model.R;
import com.fennevik.model.beans.PhotoBean;

import java.util.List;

public class PhotoAdapter2 extends BaseAdapter {
    private List<PhotoBean> photos;
    private Context context;

    public PhotoAdapter2(Context context) {
        this.context = context;
    }

    public void setPhotos(List<PhotoBean> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_photo, null);
            holder = new ViewHolder();
            holder.photoView = (ImageView)convertView.findViewById(R.id.im_photo);
            holder.deleteView = (ImageView)convertView.findViewById(R.id.im_delete);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal recycles the bitmap first, then drops the bean and redraws, so later
                    // rows shift up one place; deleting position 2 of 5 leaves 4 rows, re-tagged 0
                    // to 3 in the redraw.
                    int tag = (Integer)v.getTag();
                    photos.get(tag).getBitmap().recycle();
                    photos.remove(tag);
                    notifyDataSetChanged();
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.deleteView.setTag(position);
        if (position == photos.size() - 1) {
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
        }

        // At position 10 the photo view is hidden and no bitmap is read for that position.
        if (position == 10) {
            holder.photoView.setVisibility(View.GONE);
        } else {
            holder.photoView.setVisibility(View.VISIBLE);
            holder.photoView.setImageBitmap(photos.get(position).getBitmap());
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView photoView;
        private ImageView deleteView;
    }
}

/*
 * Feeds a list with one row per DocumentBean: its file name, an icon chosen from its file type
 * and, except for folders, an author line. The list comes in through the constructor or
 * setDocuments, which swaps the reference and requests a redraw, and getView then reads the bean
 * at each position. A freshly inflated row has its child views looked up once and cached in a
 * ViewHolder on its tag, and recycled rows read that holder back.
 */
package com.fennevik.model.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevik.model.R;
import com.fennevik.model.beans.DocumentBean;

import java.util.List;

public class DocumentAdapter extends BaseAdapter {
    private List<DocumentBean> documents;
    private Context context;

    public DocumentAdapter(Context context, List<DocumentBean> documents) {
        this.context = context;
        this.documents = documents;
    }

    public void setDocuments(List<DocumentBean> documents) {
        this.documents = documents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list never asks getView for a row in that state.
        return documents == null ? 0 : documents.size();
    }

    @Override
    public Object getItem(int position) {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView  = View.inflate(context, R.layout.item_list, null);
            holder = new ViewHolder();

            holder.imageView = (ImageView)convertView.findViewById(R.id.im_icon);
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_item_title);
            holder.descriptionView = (TextView)convertView.findViewById(R.id.tv_item_description);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        DocumentBean document = documents.get(position);
        holder.titleView.setText(document.getFileName());

        // The file type must be non-null, since both equals and the string switch dereference it.
        // Each branch sets the icon and the description visibility, so a recycled row never keeps
        // the previous item's look.
        if (document.getFileType().equals("fold")) {
            holder.imageView.setImageResource(R.mipmap.folder_icon);
            holder.descriptionView.setVisibility(View.GONE);
            holder.descriptionView.setHeight(60);
        } else {
            // Matching is exact: docx uses the doc icon, while DOCX or jpg fall to the unknown
            // icon.
            switch (document.getFileType()) {
                case "doc":
                case "docx":
                    holder.imageView.setImageResource(R.mipmap.doc_icon);
                    break;
                case "xlsx":
                case "xls":
                    holder.imageView.setImageResource(R.mipmap.xls_icon);
                    break;
                case "pdf":
                    holder.imageView.setImageResource(R.mipmap.pdf_icon);
                    break;
                case "png":
                    holder.imageView.setImageResource(R.mipmap.png_icon);
                    break;
                default:
                    holder.imageView.setImageResource(R.mipmap.unknown_file_icon);
                    break;
            }
            holder.descriptionView.setVisibility(View.VISIBLE);
            // The author line is the localized title string followed directly by the author name,
            // with no separator added.
            holder.descriptionView.setText(String.format("%s%s",
                    context.getString(R.string.author_title), document.getAutherName()));
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView descriptionView;
    }
}

/*
 * Lists files in a RecyclerView, each row showing the name taken from the file's URL and an icon
 * chosen by extension. onCreateViewHolder and onBindViewHolder pass the work to inflateViewHolder
 * and fillViewHolder. Each bound row stores its File as a view tag, and a click hands that File to
 * the listener set with setItemClickListener. setFiles replaces the whole list and redraws; before
 * it is called the adapter reports no items.
 */
package com.fennevik.model.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevik.model.R;
import com.fennevik.model.beans.FilesBean;
import com.fennevik.model.utils.Utils;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter{

    private List<FilesBean.File> files;
    private Context context;

    public PhotoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillViewHolder((PhotoViewHolder)holder, position);
    }

    public void setFiles(List<FilesBean.File> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    public PhotoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout_ attributes on the item's root view are not
        // applied.
        View view= View.inflate(context, R.layout.item_file,null);
        return new PhotoViewHolder(view);
    }

    public void fillViewHolder(PhotoViewHolder holder, int position) {
        String name = Utils.getFileName(files.get(position).getFileUrl());
        holder.title.setText(name);
        // The click handler reads the File back from this tag, which each bind overwrites, so a
        // reused row reports the file it currently shows.
        holder.title.getRootView().setTag(files.get(position));
        holder.title.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null){
                    itemClickListener.onFileClick((FilesBean.File)v.getTag());
                }
            }
        });
        // The extension is compared exactly as Utils.getFileExtension returns it; anything but
        // png, pdf, xls, xlsx, doc or docx, such as jpg, gets the unknown-file icon.
        switch (Utils.getFileExtension(name)) {
            case "png":
                holder.icon.setImageResource(R.mipmap.png_icon);
                break;
            case "pdf":
                holder.icon.setImageResource(R.mipmap.pdf_icon);
                break;
            case "xlsx":
            case "xls":
                holder.icon.setImageResource(R.mipmap.xls_icon);
                break;
            case "doc":
            case "docx":
                holder.icon.setImageResource(R.mipmap.doc_icon);
                break;
            default:
                holder.icon.setImageResource(R.mipmap.unknown_file_icon);
                break;
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder{

        private ImageView icon;
        private TextView title;

        PhotoViewHolder(View itemView) {
            super(itemView);
            icon=(ImageView)itemView.findViewById(R.id.im_icon);
            title=(TextView)itemView.findViewById(R.id.tv_title);
        }
    }

    @Override
    public int getItemCount() {
        // Zero until setFiles has been given a list.
        return files == null ? 0 : files.size();
    }

    public interface OnFileClickListener{
        void onFileClick(FilesBean.File file);
    }

    /**
     * While this is null, file clicks do nothing.
     */
    private OnFileClickListener itemClickListener;
    public void setItemClickListener(OnFileClickListener listener){
        this.itemClickListener=listener;
    }
}

/*
 * Binds ContactBean rows for a ListView, where each bean is either a department header showing
 * only its tag text or a contact row with icon, name, telephone and, in mode 2, a selection
 * checkbox. Selection is stored in the beans: the checkbox listener writes the checked state back
 * to the bean tagged on the box, and in single-select mode it also clears the previously selected
 * bean and redraws the list. setMode and setContacts both redraw after changing their state.
 */
package com.fennevik.model.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevik.model.R;
import com.fennevik.model.beans.ContactBean;

import java.util.List;

public class ContactAdapter extends BaseAdapter {

    private Context context;
    private List<ContactBean> contacts;

    public ContactAdapter(Context context, List<ContactBean> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    // 1: plain list, 2: checkboxes shown for selection
    private int mode = 1;

    /**
     * Static, so one value is shared by every ContactAdapter instance.
     */
    public static boolean singleSelectMode=false;

    /**
     * Used only in single-select mode; holds the bean last checked so it can be cleared when
     * another one is picked.
     */
    private ContactBean selectedContact;

    public void setContacts(List<ContactBean> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so each row gets its
        // own new checkbox and listener.
        View item = View.inflate(context, R.layout.item_list, null);
        ContactViewHolder holder = new ContactViewHolder();
        item.setTag(holder);
        holder.tagText = (TextView) item.findViewById(R.id.tv_item_tag);
        holder.titleText = (TextView) item.findViewById(R.id.tv_item_title);
        holder.icon = (ImageView) item.findViewById(R.id.im_icon);
        holder.descriptionText = (TextView) item.findViewById(R.id.tv_item_description);
        holder.checkBox=(CheckBox) item.findViewById(R.id.cb_selected);
        // The listener is attached before setChecked, so binding a selected bean fires it on the
        // new unchecked box; the box then matches its bean, and the listener leaves it.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips calls where the box already matches its bean, as after setChecked during
                // binding or during the redraw below, so only a real toggle changes a bean.
                if (((ContactBean) buttonView.getTag()).isSelected() == isChecked) {
                    return;
                }
                if (singleSelectMode) {
                    if (selectedContact != null) {
                        // For example, with A selected and B tapped: A is set unselected, the list
                        // is redrawn so A's box shows unchecked, then B becomes selectedContact
                        // and takes the new state.
                        selectedContact.setSelected(false);
                    }
                    //force update the old selected checkbox's layout!!!
                    // while refreshing, checkbox's onCheckChanged will be triggered,
                    // so be cautious while writing its logic
                    notifyDataSetChanged();
                    selectedContact = (ContactBean) buttonView.getTag();
                    selectedContact.setSelected(isChecked);
                } else {
                    ContactBean contact = (ContactBean) buttonView.getTag();
                    contact.setSelected(isChecked);
                }
            }
        });

        ContactBean bean = contacts.get(position);
        // The bean is tagged on the box so the listener finds its row's bean from the button
        // alone.
        holder.checkBox.setTag(bean);
        // Header rows hide all contact views and the checkbox and show only the department name.
        if (bean.isTitle()) {
            holder.icon.setVisibility(View.GONE);
            holder.descriptionText.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
            holder.tagText.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.tagText.setText(bean.getDpartName());
        } else {
            holder.tagText.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.mipmap.contact_icon);
            holder.descriptionText.setText(bean.getTelephone());
            holder.titleText.setText(bean.getName());
            // Outside mode 2 the box is hidden, so the user cannot toggle it.
            if (mode == 2) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(bean.isSelected());
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        return item;
    }

    private class ContactViewHolder {

        private TextView tagText;
        private ImageView icon;
        private TextView titleText;
        private TextView descriptionText;
        private CheckBox checkBox;
    }
}

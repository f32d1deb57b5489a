/*
 * Lists SitePersonBean rows with a name and a checkbox whose state is written back into each bean.
 * A static singleSelect flag switches between one-at-a-time selection, tracked in selectedPerson,
 * and independent checks. Unlike the other adapters, getView inflates a new row on every call and
 * ignores convertView, so each row gets a fresh checkbox and listener tied to its own bean through
 * the checkbox tag.
 */
package com.fennevik.model.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fennevik.model.R;
import com.fennevik.model.beans.SitePersonBean;

import java.util.List;

public class SitePersonAdapter extends BaseAdapter {
    /**
     * Being static, this value is shared by every SitePersonAdapter, so setting it for one list
     * sets it for all.
     */
    public static boolean singleSelect = false;
    private List<SitePersonBean> persons;
    /**
     * The last person picked in single-select mode; null until the first tap.
     */
    private SitePersonBean selectedPerson;
    private Context context;

    public SitePersonAdapter(Context context) {
        this.context = context;
    }

    public void setPersons(List<SitePersonBean> persons) {
        this.persons = persons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return persons == null ? 0 : persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = View.inflate(context, R.layout.item_site_person, null);
        ViewHolder holder = new ViewHolder();
        convertView.setTag(holder);

        holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_title);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selected);
        SitePersonBean person = persons.get(position);
        // The row is bound before the listener is attached, so binding never runs the listener
        // (whose refresh would bind the row again); only a tap does.
        holder.checkBox.setTag(person);
        holder.titleView.setText(person.getName());
        holder.checkBox.setChecked(person.isSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (singleSelect){
                    // In single-select mode the previous pick is cleared before the tapped person
                    // is stored and given the new state, so among picks made through this listener
                    // only the latest stays selected.
                    if (selectedPerson != null){
                        selectedPerson.setSelected(false);
                    }
                    notifyDataSetChanged();
                    selectedPerson=(SitePersonBean)buttonView.getTag();
                    selectedPerson.setSelected(isChecked);
                }else{
                    // In multi-select mode each tap changes only the tapped person's bean.
                    SitePersonBean tappedPerson = (SitePersonBean) buttonView.getTag();
                    tappedPerson.setSelected(isChecked);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView titleView;
        private CheckBox checkBox;
    }
}

/*
 * Lists StepBean rows with a checkbox, the step's name and a text of default people, and reports
 * taps on that text to a DefaultClickListener. setSteps stores the list, marks its first step
 * checked and redraws. Rows are reused through a ViewHolder; the checkbox and the default view
 * each get one listener at inflation and learn which row they serve from tags set on every bind:
 * the step bean for the checkbox, the position for the default view.
 */
package com.fennevik.model.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fennevik.model.R;
import com.fennevik.model.beans.ContactBean;
import com.fennevik.model.beans.StepBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StepAdapter2 extends BaseAdapter {
    private List<StepBean> steps;
    private DefaultClickListener listener;
    private Context context;

    public StepAdapter2(Context context) {
        this.context = context;
    }

    public void setSteps(List<StepBean> steps) {
        this.steps = steps;
        // A null or empty list skips the default pick; otherwise step 0 is checked each time a
        // list is set, even if it had been cleared before.
        if (steps != null && steps.size() > 0) {
            StepBean selectedStep = steps.get(0);
            selectedStep.setCheck(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return steps == null ? 0 : steps.size();
    }

    @Override
    public Object getItem(int position) {
        return steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_next_one,null);
            holder = new ViewHolder();

            holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_select);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    StepBean step = (StepBean)buttonView.getTag();
                    Log.e("TAG", "onCheckedChanged old:" + step.isCheck());
                    Log.e("TAG", "onCheckedChanged new:" + isChecked);
                    step.setCheck(isChecked);
                }
            });
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
            holder.defaultView = (TextView)convertView.findViewById(R.id.tv_default);
            holder.defaultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = (Integer)v.getTag();
                        listener.onDefaultClick(position);
                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        StepBean step = steps.get(position);
        // The tag is updated before setChecked, so if rebinding a reused row fires the listener,
        // it writes the new step's own value back to that same step rather than to the row's
        // previous step.
        holder.checkBox.setTag(step);
        holder.checkBox.setChecked(step.isCheck());
        holder.nameView.setText(step.getCstep().getName());

        // Contacts, when present, are joined with a trailing space each, so contacts A and B give
        // "A B ". Without contacts the text is read from the default-name JSON under the key
        // returned by getMember; a parse failure or a missing key leaves it empty.
        String paramValue = "";
        if (step.getContacts() != null) {
            for (ContactBean contact : step.getContacts()) {
                paramValue += contact.getName() + " ";
            }
        } else {
            try {
                JSONObject object = new JSONObject(step.getDefaultName().toString());
                paramValue = object.getString(step.getMember());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        holder.defaultView.setText(paramValue);
        holder.defaultView.setTag(position);

        return convertView;
    }

    public void setListener(DefaultClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder {
        private CheckBox checkBox;
        private TextView nameView;
        private TextView defaultView;
    }

    public interface DefaultClickListener {
        void onDefaultClick(int position);
    }
}

package com.jaldeza.magento2genericapp.classes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.quick2door.androidapp.R;

import java.util.List;

/**
 * Adapter for a list of checkbox rows (one filter value per row). Each toggle updates the item and
 * is reported to the host activity when it implements OnCheckBoxToggleListener.
 */
public class CheckBoxListAdapter extends ArrayAdapter<CheckBoxItem> {

    /**
     * Told of every toggle: the item's id and its new state.
     */
    public interface OnCheckBoxToggleListener {
        void onCheckBoxToggled(String id, boolean selected);
    }

    private Context context;
    private LayoutInflater inflater;
    private List<CheckBoxItem> items;

    public CheckBoxListAdapter(Context context, int resource, List<CheckBoxItem> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CheckBoxRowHolder holder;

        if (convertView == null) {
            holder = new CheckBoxRowHolder();
            convertView = this.inflater.inflate(R.layout.list_checkbox_row, parent, false);

            holder.container = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.colorView = convertView.findViewById(R.id.viewColor);

            convertView.setTag(holder);
        } else {
            holder = (CheckBoxRowHolder) convertView.getTag();
        }

        final CheckBoxItem item = items.get(position);

        // The listener is cleared before the state is set, so binding a recycled row reports
        // nothing.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(item.getName());
        holder.checkBox.setChecked(item.isSelected());
        AppUtils.applyFont(this.context, holder.checkBox);

        // A colour value shows a swatch; a missing or malformed one hides it.
        holder.colorView.setVisibility(View.GONE);
        if (item.getColorValue() != null && !item.getColorValue().trim().isEmpty()) {
            try {
                String color = item.getColorValue().trim();
                holder.colorView.setBackgroundColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
                holder.colorView.setVisibility(View.VISIBLE);
            } catch (IllegalArgumentException e) {
                holder.colorView.setVisibility(View.GONE);
            }
        }

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setSelected(isChecked);
                if (context instanceof OnCheckBoxToggleListener) {
                    ((OnCheckBoxToggleListener) context).onCheckBoxToggled(item.getId(), isChecked);
                }
            }
        });

        // A tap anywhere on the row toggles its checkbox.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.toggle();
            }
        });

        return convertView;
    }

    private class CheckBoxRowHolder {
        LinearLayout container;
        CheckBox checkBox;
        View colorView;
    }
}

/*
 * Binds filter menu entries of type FilterFragment.FilterMenuItem to list rows, showing each
 * entry's name and, when its badge count is positive, a badge with that count. The first bind of a
 * row inflates the layout and stores its views in a MenuRowHolder as the row's tag. Later binds of
 * a recycled row reuse that holder instead of looking the views up again.
 */
package com.jaldeza.magento2genericapp.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.fragments.FilterFragment;

import java.util.List;

public class FilterMenuAdapter extends ArrayAdapter<FilterFragment.FilterMenuItem> {

    private Context context;
    private LayoutInflater inflater;
    private List<FilterFragment.FilterMenuItem> items;

    public static boolean enabled = true;

    public FilterMenuAdapter(Context context, int resource, List<FilterFragment.FilterMenuItem> items) {
        // The resource argument is not passed on; every row uses list_row_filter_left_menu.
        super(context, R.layout.list_row_filter_left_menu, items);
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater)this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MenuRowHolder holder;

        if (convertView == null) {
            holder = new MenuRowHolder();
            convertView = this.inflater.inflate(R.layout.list_row_filter_left_menu, parent, false);

            holder.nameView = (TextView) convertView.findViewById(R.id.textViewNameOfMenu);
            holder.badgeView = (TextView) convertView.findViewById(R.id.textViewItemBadge);
            holder.container = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);

            convertView.setTag(holder);
        }
        else {
            holder = (MenuRowHolder) convertView.getTag();
        }

        // A count of 3 shows the badge with '3'. A count of 0 or below hides it and resets its
        // text, so a recycled row never keeps the previous entry's number.
        if (items.get(position).getBadgeCount() > 0) {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setText(String.valueOf(items.get(position).getBadgeCount()));
        }
        else {
            holder.badgeView.setVisibility(View.GONE);
            holder.badgeView.setText("0");
        }
        holder.nameView.setText(items.get(position).getName());
        
        if (holder.badgeView != null) {

            // The app font is reapplied on every bind and only to the badge; the name text keeps
            // whatever font it already has.
            AppUtils.applyFont(this.context, holder.badgeView);
        }

        return convertView;
    }

    private class MenuRowHolder {
        TextView nameView;
        TextView badgeView;
        LinearLayout container;
    }
}

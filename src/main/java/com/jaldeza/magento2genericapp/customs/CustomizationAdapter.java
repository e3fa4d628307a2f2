/*
 * Builds list rows for the items of one product option. For text and textbox options, each row
 * holds a label with the item's value and a multi-line edit field. Both are tagged with the option
 * and item ids, and the edit field is filled with any selected value saved on the item. Row
 * content is read by position from the option's own item array, not from the adapter's list.
 */
package com.jaldeza.magento2genericapp.customs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.models.product.Items;
import com.jaldeza.magento2genericapp.models.product.Options;

import java.util.List;

/**
 * List of customization items for one product option. Only "text" and "textbox" options get row
 * content.
 */
public class CustomizationAdapter extends ArrayAdapter<Items> {

    GlobalClass appState;

    private Options options;
    private List<Items> items;
    private Context context;
    private LayoutInflater inflater;

    private int selectedIndex = -1;

    public CustomizationAdapter(Context context, int rowLayoutResourceId, List<Items> items, Options theOptions) {
        super(context, R.layout.list_customization_selection_row, items);

        this.context = context;
        // The application object must be a GlobalClass, or this cast throws.
        appState = (GlobalClass) context.getApplicationContext();

        this.items = items;
        this.options = theOptions;

        // Get layout inflater to inflate views inside list view
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomizationViewHolder holder = null;

        // A row's views are built for its position. A recycled row is returned as it was built
        // only for that same position; for another one a new row is built.
        if (convertView == null || ((CustomizationViewHolder) convertView.getTag()).position != position) {
            holder = new CustomizationViewHolder();
            holder.position = position;
            // Inflated against the parent to get layout params but not attached, because the
            // ListView attaches the row itself.
            convertView = inflater.inflate(
                    R.layout.list_customization_selection_row, parent,
                    false);

            holder.rowContainer = (LinearLayout) convertView
                    .findViewById(R.id.linearLayoutListItem);

            // Any other option type leaves the row container empty.
            if (options.getType().equalsIgnoreCase("text") || options.getType().equalsIgnoreCase("textbox")) {
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(context);
                textView.setLayoutParams(lparams);
                textView.setPadding(10, 10, 10, 0);
                // Tags take the form textview_ or edittext_ followed by the option id and item id,
                // for example edittext_5_12 for option 5 and item 12. This lets findViewWithTag
                // locate a field by option and item.
                textView.setTag("textview_" + options.getId() + "_" + options.getItems()[position].getId());

                textView.setText(options.getItems()[position].getValue());
                AppUtils.applyFont(context, textView);

                EditText editText = new EditText(context);
                editText.setLayoutParams(lparams);
                editText.setPadding(10, 10, 10, 10);
                editText.setTag("edittext_" + options.getId() + "_" + options.getItems()[position].getId());
                editText.setSingleLine(false);
                editText.setHint(options.getItems()[position].getValue());
                // A null or blank saved value leaves the field empty, with the item value shown as
                // its hint.
                if (options.getItems()[position].getSelected_value() != null && !options.getItems()[position].getSelected_value().trim().isEmpty()) {
                    editText.setText(options.getItems()[position].getSelected_value());
                }

                holder.rowContainer.addView(textView);
                holder.rowContainer.addView(editText);
            }

            convertView.setTag(holder);

        } else {
            holder = (CustomizationViewHolder) convertView.getTag();

        }
        return convertView;
    }

    /**
     * Records the position a row was built for, which is what getView checks before reusing the
     * row.
     */
    private class CustomizationViewHolder {
        LinearLayout rowContainer;
        int position;
    }
}

/*
 * Shows checkout options as rows with a radio button, name, price and delay text, and keeps the
 * CheckoutOption flags and the visible buttons in step. Clicking a row's container forwards to its
 * radio button. The button's handler unchecks the previously tracked button, clears every option's
 * flag, flags the clicked one, stores its code through the application's GlobalClass and asks the
 * hosting ReviewCheckoutActivity to updateCheckout. The context must be a ReviewCheckoutActivity
 * whose application object is a GlobalClass, or the casts throw ClassCastException.
 */
package com.jaldeza.magento2genericapp.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.ReviewCheckoutActivity;

import java.util.List;

/**
 * Adapter class for showing options which can be single selectable
 */
public class RadioCheckoutAdapter extends ArrayAdapter<CheckoutOption> {

    private Context context;
    GlobalClass globalApp;

    private LayoutInflater inflater;
    private List<CheckoutOption> options;

    /**
     * -1 means no tracked selection yet; selectedRadio is the button of the tracked option and
     * stays null until a bind or a click sets it.
     */
    private int selectedPosition = -1;
    private RadioButton selectedRadio;

    /**
     * Constructor for data initialisation
     */
    public RadioCheckoutAdapter(Context context, int resource, List<CheckoutOption> items) {
        super(context, R.layout.list_checkout_radiobutton_row, items);
        this.context = context;
        this.globalApp = (GlobalClass) this.context.getApplicationContext();
        this.options = items;
        this.inflater = (LayoutInflater)this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Populates each row with data
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final RadioRowHolder holder;

        if (convertView == null) {
            holder = new RadioRowHolder();
            convertView = this.inflater.inflate(R.layout.list_checkout_radiobutton_row, parent, false);

            holder.nameView = (TextView) convertView.findViewById(R.id.textBoxName);
            holder.valueView = (TextView) convertView.findViewById(R.id.textBoxValue);
            holder.delayView = (TextView) convertView.findViewById(R.id.textBoxDelayTime);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            holder.container = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);

            convertView.setTag(holder);
        }
        else {
            holder = (RadioRowHolder) convertView.getTag();
        }

        // The first bound row whose option is flagged becomes the tracked selection; once
        // selectedRadio is set, later flagged rows do not replace it.
        if (this.options.get(position).isSelected() && this.selectedRadio == null) {
            this.selectedPosition = position;
            this.selectedRadio = holder.radioButton;
        }
        // Checked state always comes from the model, so a recycled row shows its own option rather
        // than the one it last displayed.
        holder.radioButton.setChecked(this.options.get(position).isSelected());

        holder.nameView.setText(this.options.get(position).getName());
        holder.valueView.setText(this.options.get(position).getPrice());
        holder.delayView.setText(this.options.get(position).getDelayText());
        AppUtils.applyFont(this.context, holder.nameView);

        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, with option 0 tracked and option 2 clicked, button 0 is unchecked,
                // its flag is cleared and the list is rebound. Clicking the tracked row again
                // skips this step.
                if(selectedRadio != null && position != selectedPosition){
                    selectedRadio.setChecked(false);
                    options.get(selectedPosition).setSelected(false);
                    notifyDataSetChanged();
                }

                // Any other option still flagged, such as a preselected one whose row was never
                // bound, is cleared too. The model flag, tracked position and button are updated
                // before the global selection and checkout refresh, so the refresh sees the new
                // choice.
                for (CheckoutOption option : options) {
                    option.setSelected(false);
                }
                options.get(position).setSelected(true);
                selectedPosition = position;
                selectedRadio = (RadioButton)v;
                // The option's code, not its name or position, is what reaches the global checkout
                // state.
                globalApp.setCheckoutSelection(options.get(position).getCode());
                ((ReviewCheckoutActivity)context).updateCheckout("");
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout container = (LinearLayout)v;
                // Relies on the radio button being the first child of linearLayoutListItem;
                // reordering the layout makes this cast fail.
                RadioButton radioButton = (RadioButton)container.getChildAt(0);
                radioButton.performClick();
            }
        });

        return convertView;
    }

    /**
     * Holder class for view elements
     */
    private class RadioRowHolder {
        TextView nameView;
        TextView valueView;
        TextView delayView;
        RadioButton radioButton;
        LinearLayout container;
    }
}

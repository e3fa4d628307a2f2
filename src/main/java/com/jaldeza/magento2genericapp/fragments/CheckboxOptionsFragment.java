/*
 * Shows a heading and one checkbox per option item from the fragment arguments, and reports the
 * ids of the checked boxes as a JSON array. The boxes and their list exist only after
 * onCreateView, so getSelectedIds must be called after that. The required flag only records what
 * setRequired set (true by default); the fragment does not enforce it itself, and showError marks
 * the heading when called.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.models.product.Items;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CheckboxOptionsFragment extends Fragment {

    private Context context;
    private String heading = "";
    Items[] optionItems;
    /**
     * Created in onCreateView and filled by addCheckBoxes in option order.
     */
    private List<CheckBox> checkBoxes;

    private LinearLayout checkboxContainer;

    private boolean required = true;
    private TextView headingView;

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return this.required;
    }

    private void addCheckBoxes() {
        CheckBox checkBox;
        for (Items item : optionItems) {
            checkBox = new CheckBox(this.context);
            // The label is the value, two spaces, "+" and the bold price, rendered as HTML, e.g.
            // value "Gift wrap" and price "2.00" show as Gift wrap +2.00 with the price in bold.
            checkBox.setText(Html.fromHtml(item.getValue() + "  +<b>" + item.getPrice() + "</b>"));
            // The item id rides on the tag; getSelectedIds casts it back to String.
            checkBox.setTag(item.getId());
            checkBox.setPadding(4, 4, 4, 4);
            checkboxContainer.addView(checkBox);
            checkBoxes.add(checkBox);
        }
    }

    /**
     * Returns the ids of checked boxes in display order; with none checked the result is an empty
     * JSON array.
     */
    public JSONArray getSelectedIds() {
        List<String> items = new ArrayList<>();
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                items.add((String) checkBox.getTag());
            }
        }
        return new JSONArray(items);
    }

    /**
     * Does nothing until onCreateView has found the heading view.
     */
    public void showError() {
        if (this.headingView != null) {
            this.headingView.setError(AppUtils.getString(context, R.string.app_text_required));
            this.headingView.requestFocus();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.fragment_custom_options_checkbox, container, false);
        this.heading = getArguments().getString("headingFragment");
        optionItems = (Items[]) getArguments().getSerializable("optionItems");

        this.headingView = (TextView) rootView.findViewById(R.id.textViewHeadingFragmentCustomOptionsCheckbox);
        this.checkboxContainer = rootView.findViewById(R.id.linearLayoutCheckboxesFragmentCustomOptionsCheckbox);
        this.checkBoxes = new ArrayList<>();

        headingView.setText(this.heading);
        addCheckBoxes();

        return rootView;
    }
}

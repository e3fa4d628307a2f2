/*
 * Shows one labelled text input for a product custom option: the heading comes from the
 * "headingFragment" argument when the view is built, the host reads the trimmed entry through
 * getValue, and it can flag an empty required entry with showRequiredError. The required flag is
 * only stored here for the host to read back.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppUtils;

public class CustomOptionsTextFieldFragment extends Fragment {

    private Context context;

    /* Views starts here */
    private TextView headingView;
    private EditText valueField;

    /* Local variables for the fragment */
    private String heading = "";
    /**
     * Defaults to true, so the field counts as required unless the host calls setRequired(false).
     */
    private boolean required = true;


    // Getter and Setter functions starts here
    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Must be called after onCreateView has run, since valueField is only assigned there;
     * surrounding whitespace is removed, so an entry of only spaces reads as empty.
     */
    public String getValue() {
        return valueField.getText().toString().trim();
    }
    // Getter and Setter functions ends here


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_custom_options_textfield, container, false);

        heading = getArguments().getString("headingFragment");

        headingView = (TextView) view.findViewById(R.id.textViewHeadingFragmentCustomOptionsTextfield);
        valueField = (EditText) view.findViewById(R.id.editTextSelectedValueFragmentCustomOptionsTextfield);

        headingView.setText(heading);

        return view;
    }

    /**
     * Does nothing until the view exists; otherwise it shows the required-field message on the
     * input and moves focus to it.
     */
    public void showRequiredError() {
        if (valueField != null) {
            valueField.setError(AppUtils.getString(context, R.string.app_text_required));
            valueField.requestFocus();
        }
    }
}

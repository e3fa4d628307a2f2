/*
 * Shows a heading and a free-text box for one custom option, returning the trimmed input through
 * getText. The required flag (true by default) is only stored for callers to read, and showError
 * marks the text box and moves focus to it.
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

public class TextAreaFragment extends Fragment {

    private Context context;
    private String heading = "";

    private TextView headingView;
    private EditText inputView;

    private boolean required = true;

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return this.required;
    }

    public String getText() {
        // Trims both ends, e.g. "  note " gives "note" and blank input gives "".
        return this.inputView.getText().toString().trim();
    }

    public void showError() {
        if (this.inputView != null) {
            // Does nothing until onCreateView has found the text box.
            this.inputView.setError(AppUtils.getString(context, R.string.app_text_required));
            this.inputView.requestFocus();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.fragment_custom_options_textarea, container, false);
        // The heading comes from the "headingFragment" argument, so getArguments must not be null.
        this.heading = getArguments().getString("headingFragment");

        this.headingView = (TextView) rootView.findViewById(R.id.textViewHeadingFragmentCustomOptionsTextarea);
        this.inputView = (EditText) rootView.findViewById(R.id.editTextSelectedValueFragmentCustomOptionsTextarea);
        headingView.setText(this.heading);
        return rootView;
    }

}

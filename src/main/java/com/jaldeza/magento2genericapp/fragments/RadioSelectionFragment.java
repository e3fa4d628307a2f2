/*
 * Shows a tappable row for one product option and, when it is tapped, opens a MaterialDialog
 * listing the option's items through CustomizationAdapter. Pressing OK gathers the non-blank text
 * typed for each item into selectedItems and notifies the host through
 * OnSelectionListener.onPopupDone. The skip button either counts the option as done on the host
 * ProductActivity or, for options not marked required, sets the skipped flag and notifies the
 * host. The option data, headings and views come from arguments in onCreateView, and the click
 * listener is attached only after the views exist.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.ProductActivity;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.customs.CustomizationAdapter;
import com.jaldeza.magento2genericapp.models.product.Items;
import com.jaldeza.magento2genericapp.models.product.Options;

import java.util.ArrayList;
import java.util.HashMap;

public class RadioSelectionFragment extends Fragment {
    /**
     * The host activity of this instance, set in onAttach.
     */
    private FragmentActivity activity;

    /* Views starts here */
    public LinearLayout container;
    TextView selectedValueView, headingView;
    MaterialDialog dialog;

    /* Local variables for the fragment */
    String popupHeading = "";
    public String selectedValue = "";
    public String selectedItemName = "";
    public String fragmentHeading = "Fragment Name";

    /* Getter Setter Objects */
    Options options;
    HashMap<String, String> valueMap = new HashMap<>();
    /**
     * Filled only by the OK button, which clears it first and then adds one entry per item with a
     * non-blank value, so it holds only the latest confirmed selection.
     */
    public ArrayList<SelectedItem> selectedItems = new ArrayList<>();

    /**
     * Becomes true only through the skip handler added for options that are not required; once
     * set, it stays true for this instance.
     */
    private Boolean skipped = false;
    private Boolean required = true;

    /**
     * Must run after onCreateView has assigned container, since it registers the tap on that
     * layout.
     */
    private void setupClickListener() {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    private void showPopup() {

        ArrayList<Items> itemsList = new ArrayList<>();

        // An option with no items opens no dialog, so a tap does nothing.
        if (options.getItems().length > 0) {
            for (Items item : options.getItems()) {
                itemsList.add(item);
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                    .title(popupHeading)
                    .negativeText(AppUtils.getString(activity, R.string.app_text_text_skip))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                            // This skip path acts only when nothing has been confirmed yet and the
                            // option's required field is the string "0". In that case it raises
                            // the host ProductActivity's selectedOptionCount and closes the
                            // dialog; otherwise the press does nothing here.
                            if (selectedItems.size() == 0) {
                                if(options.getRequired().equalsIgnoreCase("0")) {
                                    ((ProductActivity) getActivity()).selectedOptionCount++;
                                    dialog.dismiss();
                                }
                            }
                        }
                    })
                    .positiveText(AppUtils.getString(activity, R.string.app_text_text_okay))
                    .cancelable(true)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            View dialogView = dialog.getView();
                            // Clearing first makes each confirm replace the previous selection
                            // rather than add to it.
                            selectedItems.clear();
                            // Collect the non-empty values typed into the popup's fields
                            for (Items item : options.getItems()) {
                                // Fields are found by the tag "edittext_" + option id + "_" + item
                                // id, so option 5 with item 12 looks for "edittext_5_12". An item
                                // without such a field, or with only whitespace typed, is left
                                // out.
                                EditText editView = (EditText) dialogView.findViewWithTag("edittext_" + options.getId() + "_" + item.getId());
                                if (editView != null) {
                                    String val = editView.getText().toString().trim();
                                    if (!val.isEmpty()) {
                                        // The trimmed value is also stored on the item object from
                                        // options, so the Options instance carries the entry as
                                        // well as selectedItems.
                                        item.setSelected_value(editView.getText().toString().trim());
                                        SelectedItem selectedItem = new SelectedItem();
                                        selectedItem.id = item.getId();
                                        selectedItem.value = editView.getText().toString().trim();
                                        selectedItems.add(selectedItem);
                                    }
                                }
                            }
                            listener.onPopupDone();
                        }
                    })
                    .adapter(new CustomizationAdapter(activity, R.layout.list_customization_selection_row, itemsList, options), null);


            // For options flagged not required through setRequired(false), the skip button is
            // registered again with a handler that sets skipped and notifies the host.
            if (!isRequired()) {
                builder.negativeText(AppUtils.getString(activity, R.string.app_text_text_skip))
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                skipped = true;
                                listener.onPopupDone();
                            }
                        });
            }

            dialog = builder.build();


            dialog.show();
        }
    }

    /**
     * Holds one confirmed entry; the enclosing fragment sets id and value directly, and only value
     * is exposed.
     */
    public class SelectedItem {
        private String id;
        private String value;

        public String getValue() {
            return value;
        }
    }

    public Boolean isSkipped() {
        return this.skipped;
    }


    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Boolean isRequired() {
        return this.required;
    }

    public interface OnSelectionListener {
        void onPopupDone();
    }

    private OnSelectionListener listener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must pass this instanceof check and must also be castable to
        // OnSelectionListener and FragmentActivity, or attaching throws.
        if (!(activity instanceof SingleSelectOptionFragment.OnFragmentInteractionListener)) {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }

        listener = (OnSelectionListener) activity;
        this.activity = (FragmentActivity) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_radio_selection_popup, container, false);


        fragmentHeading = getArguments().getString("headingFragment");
        popupHeading = getArguments().getString("headingPopup");


        options = (Options) getArguments().getSerializable("optionItems");

        // The this. prefix is required because the container parameter of onCreateView shadows the
        // field.
        this.container = (LinearLayout) view.findViewById(R.id.lnrLayoutFragmentRadioSelectionPopup);
        selectedValueView = (TextView) view.findViewById(R.id.textViewSelectedValueFragmentRadioSelectionPopup);
        headingView = (TextView) view.findViewById(R.id.textViewHeadingFragmentRadioSelectionPopup);

        // The visible heading is the "headingFragment" argument prefixed with a fixed English
        // word.
        headingView.setText("Select " + fragmentHeading);

        AppUtils.styleTextView(activity, headingView);
        AppUtils.styleTextView(activity, selectedValueView);

        AppUtils.styleLayout(this.container);

        setupClickListener();


        return view;
    }

}

/*
 * Presents option items as a tappable field that opens a multi-choice dialog, keeping the user's
 * picks and summarizing them in a text view. buildOptions turns the items into dialog labels in
 * item order; each change in the dialog rewrites selectedIndexes and selectedIds and the summary
 * text. Pressing OK, or Skip when the option is not required, notifies the host through
 * OnPopupDoneListener. The host reads the public selectedIds and isSkipped afterwards.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.models.product.Items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RadioSelectionPopupFragment extends Fragment {

    public LinearLayout layout;
    TextView selectedValueView, headingView;

    // Callback to the host activity
    private OnPopupDoneListener listener;

    private FragmentActivity activity;
    Items[] optionItems;
    List<String> labels;
    CharSequence[] displayValues;
    /**
     * Maps each label to its item id; with duplicate labels the last item's id wins.
     */
    HashMap<String, String> valueToId = new HashMap<>();
    /**
     * Kept parallel to selectedIds: the entry at position i in both lists comes from the same
     * dialog pick.
     */
    private ArrayList<Integer> selectedIndexes = new ArrayList<>();
    public ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Set to true only by the Skip button.
     */
    private Boolean skipped = false;
    private Boolean required = true;

    public String headingFragment = "Fragment Name";
    String popupHeading = "";
    public String selectedValue = "";
    public String defaultValue = "";


    /**
     * Joins labels with ", " between them, e.g. Red, Blue, Green gives "Red, Blue, Green"; an
     * empty array gives "".
     */
    private String joinValues(CharSequence[] values) {
        StringBuilder builder = new StringBuilder();
        int sizeOfArray = values.length;
        int counter = 1;
        for(CharSequence label : values) {
            builder.append(label);
            if (sizeOfArray == counter) {
                // nothing to do
            } else {
                builder.append(", ");
            }
            counter = counter+1;
        }
        return builder.toString();
    }

    /**
     * Each index is a dialog position, which equals the optionItems position because displayValues
     * is built in item order.
     */
    private void addSelections(Integer[] indexes) {
        for (Integer index : indexes) {
            selectedIndexes.add(index);
            selectedIds.add(optionItems[index].getId());
        }
    }

    private void setupClickListener() {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    private void showDialog() {
        // Stays null when nothing is chosen, so the dialog opens with no checks; otherwise the
        // current picks are copied in so they show as checked.
        Integer[] indexesSelected = null;
        if (
                (selectedIndexes != null) &&
                        (selectedIndexes.size() > 0)
                ) {
            indexesSelected = new Integer[selectedIndexes.size()];
            int i = 0;
            for (int value : selectedIndexes) {
                indexesSelected[i] = value;
                i++;
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(popupHeading)
                .widgetColorRes(R.color.buttonBackgroundColor_Orange)
                .items(displayValues)
                .cancelable(true)
                .alwaysCallMultiChoiceCallback()
                .itemsCallbackMultiChoice(indexesSelected, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // The summary shows the checked labels and is hidden when none are
                        // checked.
                        selectedValueView.setText(joinValues(text));
                        if (!joinValues(text).isEmpty()) {
                            selectedValueView.setVisibility(View.VISIBLE);
                        } else {
                            selectedValueView.setVisibility(View.GONE);
                        }
                        // Both lists are cleared here, so they match the latest dialog state and
                        // reopening shows the same checks.
                        selectedIndexes.clear();
                        selectedIds.clear();
                        addSelections(which);
                        // Returning true accepts the toggle so the dialog keeps the check.
                        return true;
                    }
                })
                .positiveText(AppUtils.getString(activity, R.string.app_text_text_okay))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // Notify the host activity
                        listener.onPopupDone();
                    }
                });
        // Skip is offered only for optional options; it leaves the current picks as they are.
        if (! isRequired()) {
            builder.negativeText(AppUtils.getString(activity, R.string.app_text_text_skip))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction whichButton) {
                            skipped = true;
                            listener.onPopupDone();
                        }
                    });
            ;
        }
        builder.build()
            .show();

    }

    private void buildOptions() {
        labels = new ArrayList<>();
        for (Items item : optionItems) {
            labels.add(item.getValue());
            valueToId.put(item.getValue(), item.getId());
        }
        // Labels keep the order of optionItems, which addSelections relies on to turn dialog
        // positions into ids.
        displayValues = labels.toArray(new CharSequence[labels.size()]);
    }

    public Boolean isSkipped() {
        return skipped;
    }

    public void setRequired(Boolean value) {
        this.required = value;
    }

    public Boolean isRequired() {
        return this.required;
    }

    /**
     * Interface that triggers an action in the host Activity
     */
    public interface OnPopupDoneListener {
        public void onPopupDone();
    }

    // This event fires 1st, before creation of fragment or any views
    // The onAttach method is called when the Fragment instance is associated with an Activity.
    @Override
    public void onAttach(Activity activity) {
        // The host is kept as the context for the dialog, fonts and strings.
        this.activity = (FragmentActivity) activity;
        if (!(activity instanceof SingleSelectOptionFragment.OnFragmentInteractionListener)) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        this.listener = (RadioSelectionPopupFragment.OnPopupDoneListener) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_radio_selection_popup, container, false);
        FragmentManager fm = activity.getSupportFragmentManager();
        headingFragment = getArguments().getString("headingFragment");
        popupHeading = getArguments().getString("headingPopup");
        optionItems = (Items[]) getArguments().getSerializable("optionItems");
        layout = (LinearLayout) view.findViewById(R.id.lnrLayoutFragmentRadioSelectionPopup);
        selectedValueView = (TextView) view.findViewById(R.id.textViewSelectedValueFragmentRadioSelectionPopup);
        headingView = (TextView) view.findViewById(R.id.textViewHeadingFragmentRadioSelectionPopup);
        // The heading is the "headingFragment" argument prefixed with "Select ".
        headingView.setText("Select " + headingFragment);
        AppUtils.applyFont(activity, headingView);
        AppUtils.applyFont(activity, selectedValueView);
        AppUtils.styleLayout(layout);
        // The options are built in this same call, before any tap can open the dialog.
        setupClickListener();
        buildOptions();
        return view;
    }

}

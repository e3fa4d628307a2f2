/*
 * Drives one required or optional choice on the product page. onCreateView shows the select text
 * plus the heading, preselects the first item whose is_selected flag is true, and makes the row
 * open a MaterialDialog list of item values. Picking an item stores it and clears skipped. The
 * skip button, offered only when required is false, sets skipped instead and leaves any earlier
 * choice in place. Both outcomes then call notifyHost. onAttach first checks that the host
 * implements OnFragmentInteractionListener and fails otherwise.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.ProductActivity;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.models.product.Items;

/**
 * The on-page row of a select or radio option. Tapping the row opens a single-choice popup of the
 * option's items; selectedValue then holds the chosen item's id, and the host repeats its add to
 * cart tap when that tap opened the popup.
 */
public class SingleSelectOptionFragment extends Fragment {

    private FragmentActivity activity;
    private OnFragmentInteractionListener listener;

    /**
     * Public so code outside the fragment can reach the row; it is null until onCreateView has
     * run.
     */
    public LinearLayout selectionLayout;
    TextView selectedValueView, headingView;
    MaterialDialog dialog;

    String headingFragment = "";
    String popupHeading = "";
    Items[] optionItems;
    /**
     * Id of the chosen item, "" while nothing is chosen.
     */
    public String selectedValue = "";

    /**
     * Set by the skip button and cleared by picking an item. It starts false, so an optional
     * choice nobody touched is not reported as skipped.
     */
    private Boolean skipped = false;
    /**
     * Starts true, so the skip button appears only after setRequired(false). It is read when the
     * popup is built, so a change takes effect from the next tap on the row.
     */
    private Boolean required = true;

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Boolean isRequired() {
        return this.required;
    }

    public Boolean isSkipped() {
        return this.skipped;
    }

    /**
     * Updates only the row and selectedValue and leaves skipped alone, so the list callback clears
     * skipped itself.
     */
    private void showSelectedItem(Items item) {
        selectedValue = item.getId();
        selectedValueView.setText(item.getValue());
        selectedValueView.setVisibility(View.VISIBLE);
    }

    /**
     * The host repeats its add to cart tap only when that tap opened this popup.
     */
    private void notifyHost() {
        // The instanceof test means only a ProductActivity host is asked to repeat its tap; under
        // any other host the choice is just stored.
        if (getActivity() instanceof ProductActivity
                && ((ProductActivity) getActivity()).addToCartRequested) {
            listener.onSelectionLayoutPerformClick();
        }
    }

    private void showPopup() {
        // With no items there is nothing to pick, so a tap on the row does nothing.
        if (optionItems == null || optionItems.length == 0) {
            return;
        }
        // Values are copied in item order, so the index the list callback passes back indexes
        // optionItems directly.
        CharSequence[] values = new CharSequence[optionItems.length];
        for (int i = 0; i < optionItems.length; i++) {
            values[i] = optionItems[i].getValue();
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(popupHeading)
                .items(values)
                .cancelable(true)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        skipped = false;
                        // Example: for items with the values S, M and L, tapping M gives which =
                        // 1, so the id of optionItems[1] goes into selectedValue.
                        showSelectedItem(optionItems[which]);
                        notifyHost();
                    }
                });

        // The skip button is offered only for optional choices.
        if (!isRequired()) {
            builder.negativeText(AppUtils.getString(activity, R.string.app_text_text_skip))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            skipped = true;
                            notifyHost();
                        }
                    });
        }

        // Each tap builds and shows a new dialog and overwrites the dialog field with it.
        dialog = builder.build();
        dialog.show();
    }

    public interface OnFragmentInteractionListener {
        void onSelectionLayoutPerformClick();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked at attach time, so a host without the callback fails at once instead of at the
        // first selection.
        if (!(activity instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        listener = (OnFragmentInteractionListener) activity;
        // Kept as a FragmentActivity for the dialog builder and the string and font helpers, which
        // use this field.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio_selection_popup, container, false);

        headingFragment = getArguments().getString("headingFragment");
        popupHeading = getArguments().getString("headingPopup");
        optionItems = (Items[]) getArguments().getSerializable("optionItems");

        selectionLayout = (LinearLayout) view.findViewById(R.id.lnrLayoutFragmentRadioSelectionPopup);
        selectedValueView = (TextView) view.findViewById(R.id.textViewSelectedValueFragmentRadioSelectionPopup);
        headingView = (TextView) view.findViewById(R.id.textViewHeadingFragmentRadioSelectionPopup);

        // The row reads as the localized select text, a space, then the option heading from the
        // arguments.
        headingView.setText(AppUtils.getString(activity, R.string.app_text_select) + " " + headingFragment);
        AppUtils.applyFont(activity, headingView);
        AppUtils.applyFont(activity, selectedValueView);
        AppUtils.styleLayout(selectionLayout);

        // An item the store marks as selected is the starting choice.
        if (optionItems != null) {
            for (Items item : optionItems) {
                // Boolean.TRUE.equals treats a null flag as not selected, and break keeps the
                // first marked item when several are marked.
                if (Boolean.TRUE.equals(item.getIs_selected())) {
                    showSelectedItem(item);
                    break;
                }
            }
        }

        selectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });

        return view;
    }

}

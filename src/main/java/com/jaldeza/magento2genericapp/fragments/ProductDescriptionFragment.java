/*
 * Fills the product description panel from its arguments: a heading, a short text and a
 * description rendered as HTML, and a map of attributes turned into one text line each. showText
 * hides a text view whose input is null or blank. Otherwise it renders the trimmed text through
 * Html.fromHtml and applies the shared text style. Attribute rows are built in code and appended
 * to a layout taken from the inflated view. Their order follows the HashMap's iteration order, not
 * the order in which the caller put the entries in.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the product's short text, its description (HTML) and its attributes as "name: value"
 * lines under one heading. Empty parts are hidden.
 */
public class ProductDescriptionFragment extends Fragment {

    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved for showText and the attribute rows, which create or style views with it.
        this.context = context;
    }

    /**
     * Example: "  <b>Cotton</b> " is trimmed and shown as a bold Cotton, while "   " hides the
     * view.
     */
    private void showText(TextView textView, String text) {
        if (text == null || text.trim().isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(Html.fromHtml(text.trim()));
            AppUtils.applyTextStyle(context, textView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_description, container, false);

        String heading = getArguments().getString("headingFragment");
        // May be absent from the arguments; the null check below then adds no attribute rows.
        HashMap<String, String> attributes =
                (HashMap<String, String>) getArguments().getSerializable("attributesHashMap");

        TextView headingView = (TextView) rootView.findViewById(R.id.textViewHeadingFragmentProductDescription);
        TextView shortTextView = (TextView) rootView.findViewById(R.id.textViewShortDescription);
        TextView descriptionView = (TextView) rootView.findViewById(R.id.textViewDescription);
        LinearLayout attributesLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutAttributes);

        headingView.setText(heading);
        AppUtils.applyHeadingStyle(context, headingView);

        showText(shortTextView, getArguments().getString("shortTextDescription"));
        showText(descriptionView, getArguments().getString("textDescription"));

        if (attributes != null) {
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                TextView attributeView = new TextView(context);
                // setPadding takes raw pixels: 4 above and 4 below each row, not scaled for screen
                // density.
                attributeView.setPadding(0, 4, 0, 4);
                // Example: the key Material with the value Cotton gives the line "Material:
                // Cotton".
                attributeView.setText(attribute.getKey() + ": " + attribute.getValue());
                AppUtils.applyTextStyle(context, attributeView);
                attributesLayout.addView(attributeView);
            }
        }

        return rootView;
    }
}

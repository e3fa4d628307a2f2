/*
 * Lists the values of one filter as check box rows. The "Items" argument is converted into
 * CheckBoxItem objects that copy each value's name, id, selection state and colour. These objects
 * back a CheckBoxListAdapter on the fragment's ListView.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.CheckBoxItem;
import com.jaldeza.magento2genericapp.classes.CheckBoxListAdapter;
import com.jaldeza.magento2genericapp.models.Filter.Items;

import java.util.ArrayList;

public class FilterCheckBoxFragment extends Fragment {

    Context context;
    ListView listView;

    ArrayList<Items> items = new ArrayList<>();
    String name;

    @Override
    public void onAttach(Activity activity) {

        // The host activity is kept as the context for the adapter built in onCreateView.
        context = activity;

        super.onAttach(activity);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_filter_check_box_selection, container, false);


        listView = (ListView) view.findViewById(R.id.listView);

        ArrayList<CheckBoxItem> checkBoxItems = new ArrayList<>();

        name = getArguments().getString("Name");
        items = (ArrayList<Items>) getArguments().getSerializable("Items");


        // Rows follow the order of the items argument, one row per item; an empty list gives an
        // empty list view.
        for (Items item : items) {

            CheckBoxItem checkBoxItem = new CheckBoxItem();
            checkBoxItem.setName(item.getName());
            checkBoxItem.setId(item.getId());
            checkBoxItem.setSelected(item.getIsSelected());
            // A missing or empty colour value is normalised to an empty string, so the adapter
            // never receives null for it.
            if (item.getColor_value() != null && !item.getColor_value().isEmpty()) {
                checkBoxItem.setColorValue(item.getColor_value());
            } else {
                checkBoxItem.setColorValue("");
            }

            checkBoxItems.add(checkBoxItem);
        }

        CheckBoxListAdapter adapter = new CheckBoxListAdapter(context, R.layout.list_checkbox_row, checkBoxItems);
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

/*
 * Loads the filter groups for a category from the filters API, shows them as a list, and shows the
 * values of the tapped group in a child FilterCheckBoxFragment. The first group is shown as soon
 * as the response is parsed. The ticked state lives on the Items objects in menuItems; the host
 * reports each toggle back through onItemToggled for the group in selectedGroup. Apply turns every
 * ticked value into JSON and passes it to the hosting CategoryProductsActivity.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.CategoryProductsActivity;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.FilterMenuAdapter;
import com.jaldeza.magento2genericapp.models.Filter.Items;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.network.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Filter groups from appGetFilters on the left (with the number of values ticked in each), the
 * values of the tapped group on the right. Apply hands the ticked values to CategoryProductsActivity.
 * Argument: "categoryId" (may be empty for a search).
 */
public class FilterFragment extends Fragment {

    /**
     * One filter group: its id, name and values.
     */
    public static class FilterMenuItem {
        /**
         * Key under which this group's ticked values appear in getSelectedFilters.
         */
        String id;
        String name;
        ArrayList<Items> items = new ArrayList<>();

        public String getName() {
            return name;
        }

        /**
         * The number of ticked values in the group.
         */
        public int getBadgeCount() {
            // Counts the values whose selected flag is set; for example, three values with two
            // ticked give a badge of 2.
            int count = 0;
            for (Items item : items) {
                if (item.getIsSelected()) {
                    count++;
                }
            }
            return count;
        }
    }

    FragmentActivity activity;
    ListView menuListView;
    ProgressBar progressBar;
    Button applyButton;

    /**
     * The adapter holds this same list, so it is cleared and filled in place and then the adapter
     * is told to redraw.
     */
    ArrayList<FilterMenuItem> menuItems = new ArrayList<>();
    FilterMenuAdapter menuAdapter;
    /**
     * Stays -1 until a group is shown; until then onItemToggled ignores every toggle.
     */
    int selectedGroup = -1;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity, or this cast throws; the field is set before
        // super.onAttach runs.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        menuListView = (ListView) view.findViewById(R.id.listViewFilterMenu);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        applyButton = (Button) view.findViewById(R.id.buttonApplyFilter);
        applyButton.setText(AppUtils.getString(activity, R.string.app_text_apply));
        AppUtils.applyButtonBackground(activity, applyButton);

        menuAdapter = new FilterMenuAdapter(activity, R.layout.list_row_filter_left_menu, menuItems);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showGroup(position);
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CategoryProductsActivity) activity).applyFilters(getSelectedFilters());
            }
        });

        // A missing argument, as for a search, is sent to the server as an empty category id.
        String categoryId = getArguments() != null ? getArguments().getString("categoryId") : null;
        loadFilters(categoryId == null ? "" : categoryId);

        return view;
    }

    private void loadFilters(String categoryId) {
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put(AppConstants.paramCategoryId, categoryId);

        NetworkModel networkModel = new NetworkModel(activity)
                .setURL(AppConstants.apiFilters)
                .setActivity(activity)
                .setParams(params)
                .setMessage("Get Filters")
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onSuccess(String response) {
                        progressBar.setVisibility(View.GONE);
                        handleFiltersResponse(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(activity, AppUtils.getString(activity,
                                R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
        RequestManager.getInstance(activity).addRequest(networkModel);
    }

    private void handleFiltersResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when the key is absent; the catch below passes that to
            // handleException, so the list is left unchanged.
            String installModule = jsonObject.getString("install_module");
            // A non-empty install_module message is shown in place of the filters, and the groups
            // already listed stay.
            if (!installModule.trim().isEmpty()) {
                AppUtils.showInstallModuleMessage(activity, installModule.trim());
                return;
            }

            // Cleared first so that a second response does not append its groups after the first
            // one's.
            menuItems.clear();
            JSONArray groups = jsonObject.optJSONArray("filters");
            if (groups != null) {
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    FilterMenuItem menuItem = new FilterMenuItem();
                    // A group without an id is keyed by its name; for example {"name":"Color"}
                    // gets the id "Color".
                    menuItem.id = group.optString("id", group.optString("name"));
                    menuItem.name = group.optString("name");
                    JSONArray values = group.optJSONArray("items");
                    if (values != null) {
                        // Gson maps the group's items array onto Items objects, which then carry
                        // the ticked state.
                        menuItem.items.addAll(Arrays.asList(
                                new Gson().fromJson(values.toString(), Items[].class)));
                    }
                    menuItems.add(menuItem);
                }
            }
            menuAdapter.notifyDataSetChanged();

            // Shows the first group right away, so the right side is not left empty after loading.
            if (!menuItems.isEmpty()) {
                showGroup(0);
            }
        } catch (Exception e) {
            AppUtils.handleException(activity, e);
        }
    }

    /**
     * Shows the values of one group on the right.
     */
    private void showGroup(int position) {
        selectedGroup = position;

        FilterCheckBoxFragment fragment = new FilterCheckBoxFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Name", menuItems.get(position).getName());
        bundle.putSerializable("Items", menuItems.get(position).items);
        fragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw if the response arrives after the activity has
        // saved its state.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frameLayoutFilterItems, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Called by the host for each toggle of a value of the shown group: the value's state is kept
     * and the group's badge redrawn.
     */
    public void onItemToggled(String id, boolean selected) {
        // Guards against a toggle arriving before any group has been shown, or after a reload left
        // fewer groups than the index.
        if (selectedGroup < 0 || selectedGroup >= menuItems.size()) {
            return;
        }
        for (Items item : menuItems.get(selectedGroup).items) {
            // Matches by id and updates every value with that id in the shown group; values
            // without an id are never matched.
            if (item.getId() != null && item.getId().equals(id)) {
                item.setIsSelected(selected);
            }
        }
        // Redraws the list so that the group's badge count follows the toggle.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * The ticked values as JSON text {"<group id>":["<value id>",...]}, groups without a ticked
     * value left out ("" when nothing is ticked).
     */
    public String getSelectedFilters() {
        try {
            // For example, values "5" and "7" ticked in group "color" and none ticked in "size"
            // give {"color":["5","7"]}.
            JSONObject filters = new JSONObject();
            for (FilterMenuItem menuItem : menuItems) {
                JSONArray ids = new JSONArray();
                for (Items item : menuItem.items) {
                    if (item.getIsSelected()) {
                        ids.put(item.getId());
                    }
                }
                if (ids.length() > 0) {
                    filters.put(menuItem.id, ids);
                }
            }
            // With nothing ticked the result is an empty string, not "{}".
            return filters.length() > 0 ? filters.toString() : "";
        } catch (Exception e) {
            AppUtils.handleException(activity, e);
            return "";
        }
    }
}

package com.jaldeza.magento2genericapp.customs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.CategoryProductsActivity;
import com.jaldeza.magento2genericapp.MainActivity;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.listeners.MenuItemClickListener;
import com.jaldeza.magento2genericapp.models.home.Menu_Category_Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Rows of the navigation drawer. An item with children (a category, the languages, the currencies)
 * expands them in place; any other item is reported to the listener by its position in the list.
 * Child taps are handled here: a category child opens its products, a language or currency child
 * stores the pick.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MenuViewHolder> {

    private ArrayList<Menu_Category_Item> items;
    private Activity activity;
    private HashMap<String, String> languageShopIds;
    private MenuItemClickListener listener;
    /**
     * Expanded rows, kept by item so that an insertion above a row keeps its state.
     */
    private Set<Menu_Category_Item> expandedItems = Collections.newSetFromMap(new IdentityHashMap<Menu_Category_Item, Boolean>());

    public NavigationDrawerAdapter(ArrayList<Menu_Category_Item> items, Activity activity, HashMap<String, String> languageShopIds) {
        this.items = items;
        this.activity = activity;
        this.languageShopIds = languageShopIds;
    }

    public void setMenuItemClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        LinearLayout headerLayout, childrenLayout;
        TextView nameView, expandView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutDrawerItemHeader);
            nameView = (TextView) itemView.findViewById(R.id.textViewDrawerItemName);
            expandView = (TextView) itemView.findViewById(R.id.textViewDrawerItemExpand);
            childrenLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutDrawerItemChildren);
        }
    }

    private static boolean hasChildren(Menu_Category_Item item) {
        return item.getmSecondLevelCategory() != null && !item.getmSecondLevelCategory().isEmpty();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.navigation_drawer_row, parent, false);
        return new MenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, int position) {
        final Menu_Category_Item item = items.get(position);
        holder.nameView.setText(item.getName());
        AppUtils.applyFont(activity, holder.nameView);

        boolean expanded = expandedItems.contains(item);
        holder.childrenLayout.removeAllViews();
        if (hasChildren(item)) {
            holder.expandView.setVisibility(View.VISIBLE);
            holder.expandView.setText(expanded ? "\u2212" : "+");
            if (expanded) {
                for (final Menu_Category_Item child : item.getmSecondLevelCategory()) {
                    TextView childView = (TextView) LayoutInflater.from(activity).inflate(R.layout.navigation_drawer_child_row, holder.childrenLayout, false);
                    childView.setText(child.getName());
                    AppUtils.applyFont(activity, childView);
                    childView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onChildClick(item, child);
                        }
                    });
                    holder.childrenLayout.addView(childView);
                }
            }
        } else {
            holder.expandView.setVisibility(View.GONE);
        }
        holder.childrenLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);

        holder.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                if (hasChildren(item)) {
                    if (!expandedItems.remove(item)) {
                        expandedItems.add(item);
                    }
                    notifyItemChanged(current);
                } else if (listener != null) {
                    listener.onItemClick(current);
                }
            }
        });
    }

    //Handles a tap on a child row of an expanded item
    private void onChildClick(Menu_Category_Item parent, Menu_Category_Item child) {
        if ("lang".equalsIgnoreCase(parent.getType())) {
            PreferenceHelper.setLanguage(activity, child.getCode());
            PreferenceHelper.setLanguageId(activity, child.getId());
            PreferenceHelper.setShopId(activity, languageShopIds.get(child.getId()));
            // Checks the stored texts of the language against the store, downloads them when
            // they are newer, then shows the screen in that language.
            ((MainActivity) activity).setLanguageDetails(PreferenceHelper.getStoreUrl(activity), child.getCode(), true);
        } else if ("currency".equalsIgnoreCase(parent.getType())) {
            PreferenceHelper.setCurrencyId(activity, child.getId());
            PreferenceHelper.setCurrencyCode(activity, child.getCode());
            // The home page is loaded again, with prices in the new currency.
            activity.finish();
            activity.startActivity(new Intent(activity, MainActivity.class));
        } else {
            Intent intent = new Intent(activity, CategoryProductsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(AppConstants.extraCategoryId, child.getId());
            // The "All" child carries the parent's id, and its products are headed by the
            // parent's name.
            bundle.putString(AppConstants.extraCategoryHeading, child.getId().equals(parent.getId()) ? parent.getName() : child.getName());
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

package com.jaldeza.magento2genericapp;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.fragments.AddressFormFragment;

/**
 * Hosts AddressFormFragment, which builds, saves and leaves the address form by itself. The
 * intent extras become the fragment's arguments; without a "request_type" a new address is added,
 * and without an address type it is a shipping address.
 */
public class AddNewShippingAddress extends FragmentActivity {

    Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_shipping_address);
        appContext = getApplicationContext();

        ActionBar actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this);
        AppUtils.applyActionBarColor(appContext, actionBar);
        setTitleText(AppUtils.getString(appContext, R.string.cart_add_address));

        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            if (getIntent().getExtras() != null) {
                arguments.putAll(getIntent().getExtras());
            }
            if (!arguments.containsKey("request_type")) {
                arguments.putString("request_type", "add_shipping_address");
            }
            if (!arguments.containsKey(AppConstants.shippingType)
                    && !arguments.containsKey(AppConstants.billingType)) {
                arguments.putString(AppConstants.shippingType, AppConstants.shippingType);
            }
            AddressFormFragment formFragment = new AddressFormFragment();
            formFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frameLayoutAddressForm, formFragment)
                    .commit();
        }
    }

    /**
     * The action bar title; the form sets "update address" when it edits.
     */
    public void setTitleText(String title) {
        AppUtils.setActionBarTitle(getActionBar(), this, title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

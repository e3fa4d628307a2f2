/*
 * Builds an address form at run time from field descriptions the server returns, lets the user
 * fill it in, and sends it back as a new or updated address. onCreateView reads the arguments, and
 * then loadFormFields fetches the description. buildFormFields passes each item to addFormItem,
 * which appends a label and an input view tagged with the field name and records the item in
 * formItems. Choosing a country calls fillStateSpinner, which loads that country's regions and
 * shows either a region spinner or a free-text region field. On save, collectFormData finds each
 * recorded field by its tag, checks the required ones and builds JSON, and handleSaveResponse
 * picks the next screen, while countryIds and stateIds turn the names shown in spinners into the
 * ids sent to the server.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.gson.Gson;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.AddNewShippingAddress;
import com.jaldeza.magento2genericapp.OrderHistoryActivity;
import com.jaldeza.magento2genericapp.ReviewCheckoutActivity;
import com.jaldeza.magento2genericapp.ShippingAddressActivity;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.models.shipping_address.Countries;
import com.jaldeza.magento2genericapp.models.shipping_address.Group_items;
import com.jaldeza.magento2genericapp.models.shipping_address.Main_Shipping_Address;
import com.jaldeza.magento2genericapp.models.shipping_address.Shipping_Address_Items;
import com.jaldeza.magento2genericapp.models.shipping_address.States;
import com.jaldeza.magento2genericapp.network.RequestManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Object This class is used to load the form fields of shipping
 * or billing address and save it to the server
 */

public class AddressFormFragment extends Fragment implements CalendarDatePickerDialogFragment.OnDateSetListener {
    /**
     * The activity this instance is attached to. Assigned in onAttach before the superclass call.
     */
    private FragmentActivity activity;
    /**
     * Application object, read in onCreateView; it supplies the session data for save requests and
     * receives a new cart id after a successful save.
     */
    GlobalClass app;
    Button cancelButton, saveButton;
    ScrollView scrollView;
    ProgressBar progressBar;
    /**
     * Rebuilt by every showProgressDialog call, so hideProgressDialog acts on whichever dialog was
     * built last.
     */
    MaterialDialog progressDialog;
    /**
     * Container that addFormItem and addRegionFields append to, so views appear in the order the
     * server lists the fields.
     */
    LinearLayout formLayout;
    /**
     * Name-to-id maps: countryIds is filled by populateCountrySpinner and stateIds by
     * fillStateSpinner. Both are read when the form is sent, because the spinners show names but
     * the request carries ids.
     */
    HashMap<String, String> countryIds = new HashMap<>(), stateIds = new HashMap<>();
    /**
     * Every item that got an input view, in form order. collectFormData walks this list and finds
     * each view by its tag. The region and region_id items are never added.
     */
    ArrayList<Shipping_Address_Items> formItems = new ArrayList<>();
    /**
     * requestType comes from the "request_type" argument and must be present; its two edit values
     * set the update title and the region preselection. sourceActivity decides where cancel and
     * save lead.
     */
    private String requestType, sourceActivity;
    /**
     * A non-empty redirectActivity makes cancel only finish the host activity. emptyText is the
     * fallback text for empty fields and for spinner choices with no match.
     */
    private String redirectActivity = "", emptyText = "";
    /**
     * Counts the required phone fields met so far. At 2 a notice is added under the field and the
     * count moves to 3, so the notice appears only once.
     */
    private int requiredPhoneCount = 0;
    /**
     * addressType is "shipping", "billing" or empty, and any value but "shipping" sends the
     * billing key on return. An empty addressId means the save adds an address; any other value
     * means it updates that one.
     */
    private String addressType = "", addressId = "";
    /**
     * Server values of the "region" and "region_id" items, which get no view of their own in
     * addFormItem; addRegionFields and fillStateSpinner use them to refill the region controls.
     */
    private String regionValue = "", regionIdValue = "";

    public void showProgressDialog() {
        // Builds a new indeterminate dialog on each call, passing the font path with its "fonts/"
        // part removed as both typeface names.
        progressDialog = new MaterialDialog.Builder(activity).typeface(
                PreferenceHelper.getFontPath(activity).replace("fonts/", ""),
                PreferenceHelper.getFontPath(activity).replace("fonts/", ""))
                .title(AppUtils.getAppString(activity, R.string.app_text_wait))
                .content(AppUtils.getAppString(activity, R.string.app_text_loading))
                .progress(true, 0).build();
        progressDialog.show();
    }

    /**
     * Turns the picker's zero-based month into a dd/MM/yyyy string, so day 5 with month index 0
     * becomes "05/01/" followed by the year, the same pattern the date field's touch handler
     * parses. Only the view tagged "birthdate" receives the text; if there is none, the chosen
     * date is dropped.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int month, int day) {
        String date = toTwoDigits(day) + "/";
        date += toTwoDigits(month + 1) + "/";
        date += String.valueOf(year);
        EditText birthDateView = (EditText) getView().findViewWithTag(("birthdate"));
        if (birthDateView != null) {
            birthDateView.setText(date);
        }
    }

    /**
     * Pads values up to 9 with a leading zero, so 7 gives "07" and 12 gives "12"; onDateSet uses
     * it for the day and the month.
     */
    public String toTwoDigits(int n) {
        String value = "";
        if (n <= 9) {
            value = "0" + String.valueOf(n);
        } else {
            value = String.valueOf(n);
        }
        return value;
    }

    /**
     * Casts the host to FragmentActivity, so a host of any other type fails here with a
     * ClassCastException; the date picker later needs its support fragment manager.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires arguments holding a "request_type" string, since equalsIgnoreCase is called on it
     * without a null check. The two edit request types override any type key from the arguments,
     * set addressId, and cast the host to AddNewShippingAddress to change the title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_add_new_shipping_address, container,
                false);

        app = ((GlobalClass) activity.getApplicationContext());

        // The stored color is prefixed with "#", so it must be plain hex digits without its own
        // "#", or parseColor throws.
        rootView.setBackgroundColor(Color.parseColor("#" + PreferenceHelper.getBackgroundColor(activity)));

        cancelButton = (Button) rootView.findViewById(R.id.buttonCancel);
        saveButton = (Button) rootView.findViewById(R.id.buttonSave);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        formLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutNewShippingAddressForm);

        saveButton.setTextColor(Color.parseColor("#" +
                PreferenceHelper.getButtonTextColor(activity)));

        AppUtils.styleButton(cancelButton);
        AppUtils.styleButton(saveButton);
        AppUtils.applyThemeColor(activity, saveButton);
        saveButton.setText(AppUtils.getAppString(activity, R.string.app_text_save));
        cancelButton.setText(AppUtils.getAppString(activity, R.string.app_text_cancel));

        // sourceActivity stays null when the key is absent, and the save and cancel handlers check
        // for null before comparing it.
        if (getArguments().containsKey("fragmentActivity")) {
            sourceActivity = getArguments().getString("fragmentActivity");
        }

        // When both keys are present shipping wins; when neither is, addressType stays empty and
        // the return screen gets the billing key.
        if (getArguments().containsKey(AppConstants.shippingType)) {
            addressType = "shipping";
        } else if (getArguments().containsKey(AppConstants.billingType)) {
            addressType = "billing";
        }

        if (getArguments().containsKey("redirect_activity")) {
            redirectActivity = getArguments().getString("redirect_activity");
        }

        requestType = getArguments().getString("request_type");

        // Only the edit request types set addressId, so for every other type the form loads
        // without an id and save adds a new address.
        if (requestType.equalsIgnoreCase("edit_shipping_address")) {
            addressType = "shipping";
            addressId = getArguments().getString(AppConstants.addressIdKey);
            ((AddNewShippingAddress) getActivity()).setTitleText(AppUtils.getAppString(activity, R.string.app_text_update_address));
        } else if (requestType.equalsIgnoreCase("edit_billing_address")) {
            addressType = "billing";
            addressId = getArguments().getString(AppConstants.addressIdKey);
            ((AddNewShippingAddress) getActivity()).setTitleText(AppUtils.getAppString(activity, R.string.app_text_update_address));
        }

        loadFormFields(addressId);

        setupCancelButton();

        setupSaveButton();

        return rootView;
    }

    /**
     * Hides the form behind the progress bar while the field description loads. On a network error
     * both stay hidden and the screen is empty. On success the reply must hold an "install_module"
     * key: a non-empty value goes to handleInstallModule instead of building the form, and an
     * empty one lets buildFormFields add the fields; either way the form is then shown. A missing
     * key or a parse failure throws, which hides the bar but leaves the form hidden.
     */
    public void loadFormFields(String addressId) {
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> getParams = new HashMap<>();
        getParams.put("customer_email",
                AppUtils.getCustomerEmail(getActivity().getApplicationContext()));

        // The address id is sent only when editing; for a new address the key is left out.
        if (!addressId.isEmpty()) {
            getParams.put("id_shipping_address", addressId);
        }

        getParams.put("user_type", "");

        NetworkModel model = new NetworkModel(activity)
                .setURL(AppConstants.apiGetAddressForm)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(getParams)
                .setMessage("FragmentAddNewShippingAddress.java - getShippingAddressFieldDetails - Fetch Shipping Address field details")
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        scrollView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String error = jsonObject.getString("install_module");
                            if (!error.toString().trim().isEmpty()) {
                                AppUtils.handleInstallModule(getActivity(), error.toString().trim());
                            } else {
                                buildFormFields(response.toString());
                            }

                            scrollView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            AppUtils.handleException(getActivity(), e);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

        RequestManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(model);
    }

    public void hideProgressDialog() {
        // Must come after showProgressDialog, since progressDialog is null before its first call.
        progressDialog.hide();
    }

    /**
     * Maps the whole reply with Gson onto Main_Shipping_Address and hands each item to addFormItem
     * in the server's order, together with the country list and the trimmed default country and
     * state ids, which stay empty when absent. These defaults pick the first country selection and
     * the region preselected in fillStateSpinner.
     */
    private void buildFormFields(String Resp) {
        try {
            JSONObject jsonObject = new JSONObject(Resp);

            Main_Shipping_Address shipping_address = new Gson().fromJson(jsonObject.toString(),
                    Main_Shipping_Address.class);

            String defCountryId = "", defState = "";

            if (shipping_address.getDefault_country_id() != null &&
                    !shipping_address.getDefault_country_id().isEmpty()) {
                defCountryId = shipping_address.getDefault_country_id().trim();
            }

            if (shipping_address.getDefault_state_id() != null &&
                    !shipping_address.getDefault_state_id().isEmpty()) {
                defState = shipping_address.getDefault_state_id().trim();
            }

            if (shipping_address.getShipping_address_items().length >= 1) {

                for (Shipping_Address_Items item :
                        shipping_address.getShipping_address_items()) {

                    addFormItem(item, shipping_address.getCountries(), defCountryId, defState);

                }
            }
        } catch (JSONException je) {
            AppUtils.handleException(getActivity(), je);
        }

    }

    /**
     * Appends the views for one field to formLayout and, except for the region items, records it
     * in formItems. Every input view is tagged with the trimmed field name so later lookups by tag
     * find it, and labels get the name plus "_TextView". Region and region_id get no label or
     * input here: their server values go to regionValue and regionIdValue, and their controls come
     * from addRegionFields when the country dropdown is reached.
     */
    private void addFormItem(Shipping_Address_Items formItem, Countries[] countries,
                             String defCountryId, String defState) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        // Margins are raw pixels and are shared by every view this call adds.
        params.setMargins(5, 5, 5, 5);

        // Labels go above text, text area, date and dropdown inputs; radio groups get none.
        if (formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeText) ||
                formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeTextArea) ||
                formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeDate) ||
                formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeDropdown)) {
            // Region labels are skipped here because addRegionFields adds its own label tagged
            // "region_TextView".
            if (!formItem.getName().trim().equalsIgnoreCase("region") &&
                    !formItem.getName().trim().equalsIgnoreCase("region_id")) {
                TextView tvLabel = new TextView(activity);
                tvLabel.setTag((formItem.getName().trim()) + "_TextView");
                tvLabel.setText(formItem.getLabel().trim());
                AppUtils.applyTextStyle(activity, tvLabel);
                formLayout.addView(tvLabel);
            }
        }

        if (formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeText) ||
                formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeTextArea)) {
            if (!formItem.getName().trim().equalsIgnoreCase("region")) {
                EditText etText = new EditText(activity);
                etText.setTag(formItem.getName().trim());
                etText.setHint(formItem.getLabel().trim());
                etText.setText(formItem.getValue().trim());
                if (formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeTextArea)) {
                    etText.setSingleLine(false);
                } else {
                    etText.setSingleLine(true);
                }
                etText.setLayoutParams(params);
                AppUtils.applyTextStyle(activity, etText);

                // Missing or blank values fall back to emptyText.
                if (formItem.getValue() != null && !formItem.getValue().toString().trim().isEmpty()) {
                    etText.setText(formItem.getValue().toString().trim());
                } else {
                    etText.setText(emptyText);
                }

                // Phone fields are never marked as required one by one; requiredPhoneCount only
                // counts the required ones. For example, with both phone and mobile required, the
                // second one brings the count to 2 and a single notice is shown under it.
                if (formItem.getName().trim().equalsIgnoreCase(AppConstants.phoneKey) ||
                        formItem.getName().trim().equalsIgnoreCase(AppConstants.phoneMobileKey)) {
                    if (formItem.getRequired().equalsIgnoreCase("1")) {
                        requiredPhoneCount += 1;
                    }
                } else {
                    // Required fields that start empty are marked at once, before the user types
                    // anything.
                    if (formItem.getRequired().trim().equalsIgnoreCase("1") &&
                            etText.getText().toString().trim().isEmpty()) {
                        etText.setError(AppUtils.getAppString(activity, R.string.app_text_required));
                    } else {
                        etText.setError(null);
                    }
                }

                formItems.add(formItem);

                formLayout.addView(etText);

                if (requiredPhoneCount == 2) {
                    TextView tvPhone = new TextView(activity);
                    tvPhone.setText(AppUtils.getAppString(activity, R.string.app_text_phone_number_required));
                    tvPhone.setLayoutParams(params);
                    tvPhone.setTextColor(ContextCompat.getColor(activity,
                            R.color.discount_percentage_color));
                    AppUtils.applyTextStyle(activity, tvPhone);
                    formLayout.addView(tvPhone);
                    // Moving past 2 keeps later fields from adding the notice again.
                    requiredPhoneCount += 1;
                }
            } else if (formItem.getName().trim().equalsIgnoreCase("region")) {
                regionValue = formItem.getValue();
            }
        } else if (formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeDate)) {
            final EditText etDate = new EditText(activity);
            etDate.setTag(formItem.getName().trim());
            etDate.setHint(formItem.getLabel().trim());
            etDate.setText(formItem.getValue().trim());

            etDate.setSingleLine(true);

            etDate.setLayoutParams(params);
            AppUtils.applyTextStyle(activity, etDate);

            if (formItem.getRequired().trim().equalsIgnoreCase("1") &&
                    etDate.getText().toString().trim().isEmpty()) {
                etDate.setError(AppUtils.getAppString(activity, R.string.app_text_required));
            } else {
                etDate.setError(null);
            }

            // Returns true for every touch, so the field's own touch handling never runs, and the
            // picker opens when the finger lifts. Text already in the field is parsed as
            // dd/MM/yyyy and preselected; Calendar's month is zero-based like the picker's. Text
            // that fails to parse is only logged, and the picker opens on its default date.
            etDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                                .setOnDateSetListener(AddressFormFragment.this)
                                .setThemeLight();

                        if (!etDate.getText().toString().isEmpty()) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            try {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(dateFormat.parse(etDate.getText().toString()));
                                cdp.setPreselectedDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                        cal.get(Calendar.DAY_OF_MONTH));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        cdp.show(activity.getSupportFragmentManager(),
                                "fragment_date_picker_name");
                    }



                    return true;
                }
            });

            formItems.add(formItem);

            formLayout.addView(etDate);
        } else if (formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeDropdown)) {
            // region_id never gets a spinner here; addRegionFields builds one tagged "region_id"
            // below the country spinner.
            if (!formItem.getName().trim().equalsIgnoreCase("region_id")) {
                Spinner spinner = (Spinner) getActivity().getLayoutInflater()
                        .inflate(R.layout.spinner_dynamic_layout, null);
                spinner.setTag(formItem.getName().trim());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    } else {
                    }
                }
                spinner.setPadding(5, 5, 5, 5);
                spinner.setLayoutParams(params);

                formItems.add(formItem);

                formLayout.addView(spinner);

                // For the country item the region label, text field and spinner go right below it,
                // but only when the reply has countries and a default country id; otherwise no
                // region controls exist and putRegion adds nothing. populateCountrySpinner then
                // fills the list, and its selection listener starts the region load.
                if (formItem.getName().trim().equalsIgnoreCase("country")) {
                    if (countries.length > 0 && !defCountryId.trim().isEmpty()) {
                        addRegionFields(params);
                    }

                    populateCountrySpinner(spinner, countries, defCountryId, defState);
                } else {
                    // Any other dropdown lists its group item labels, and the chosen label is what
                    // collectFormData sends.
                    populateGroupSpinner(spinner, formItem.getGroup_items());
                }
            } else if (formItem.getName().trim().equalsIgnoreCase("region_id")) {
                // Keeps the saved region id so fillStateSpinner can preselect it when editing.
                regionIdValue = formItem.getValue();
            }
        } else if (formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeRadio)) {
            final RadioGroup rgRadio = new RadioGroup(activity);
            rgRadio.setTag(formItem.getName());
            rgRadio.setOrientation(LinearLayout.HORIZONTAL);

            // Keeps one button checked by clearing the others whenever one is chosen; a checkedId
            // of -1, which the group reports when cleared, is ignored.
            rgRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId > -1) {
                        for (int i = 0; i < group.getChildCount(); i++) {
                            RadioButton radioButton = (RadioButton) rgRadio.getChildAt(i);

                            if (radioButton != null) { // to make sure RadioButton exists
                                if (checkedId == radioButton.getId()) {
                                    radioButton.setChecked(true);
                                } else {
                                    radioButton.setChecked(false);
                                }
                            }
                        }
                    }
                }
            });

            // Button ids are the item indexes, the first button starts checked, and each button's
            // tag holds the group item name that collectFormData sends. With three items the ids
            // are 0, 1 and 2, and id 0 is preselected.
            int id = 0;

            for (Group_items groupItem :
                    formItem.getGroup_items()) {
                RadioButton rbItem = new RadioButton(activity);
                if (id == 0) {
                    rbItem.setChecked(true);
                }
                rbItem.setPadding(5, 5, 5, 5);
                rbItem.setId(id);
                rbItem.setText(groupItem.getLabel());
                rbItem.setTag(groupItem.getName());
                rgRadio.addView(rbItem);
                id++;
            }

            formItems.add(formItem);

            formLayout.addView(rgRadio);
        }

    }

    /**
     * Adds the region label, a free-text field tagged "region" and a spinner tagged "region_id",
     * with both inputs hidden; after a successful region load fillStateSpinner shows one of them,
     * depending on whether the chosen country has regions. The text is prefilled here only when
     * editing and only if a "region" item came before the country item in the reply, since
     * regionValue stays empty until addFormItem reaches that item.
     */
    private void addRegionFields(LinearLayout.LayoutParams params) {
        TextView tvState = new TextView(activity);
        tvState.setTag("region_TextView");
        tvState.setText(AppUtils.getAppString(activity, R.string.app_text_text_state));
        AppUtils.applyTextStyle(activity, tvState);
        formLayout.addView(tvState);

        EditText etState = new EditText(activity);

        etState.setTag("region");
        etState.setHint(AppUtils.getAppString(activity, R.string.app_text_enter_state));
        etState.setSingleLine(true);

        if (!addressId.isEmpty() && !regionValue.isEmpty()) {
            etState.setText(regionValue);
        }

        etState.setLayoutParams(params);
        AppUtils.applyTextStyle(activity, etState);

        etState.setVisibility(View.GONE);

        formLayout.addView(etState);

        Spinner spinner = (Spinner) getActivity().getLayoutInflater()
                .inflate(R.layout.spinner_dynamic_layout, null);

        spinner.setTag("region_id");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            } else {
            }
        }
        spinner.setPadding(5, 5, 5, 5);
        spinner.setLayoutParams(params);

        spinner.setVisibility(View.GONE);

        formLayout.addView(spinner);
    }

    /**
     * Fills the country spinner with names sorted case-insensitively and selects the one whose id
     * equals defCountryId. The spinner entries are names, so countryIds maps each name back to its
     * id, and when two countries share a name the later id wins. Countries with an empty name are
     * mapped but not listed, and a repeated name is listed only once.
     */
    private void populateCountrySpinner(Spinner spinner, Countries[] countries,
                                        String defCountryId, final String defState) {
        ArrayList<String> arCountries = new ArrayList<String>();

        String country_selected = emptyText;

        for (Countries country :
                countries) {

            countryIds.put(country.getName(), country.getId());

            String country_name = country.getName();
            if (country_name.length() > 0) {
                if (!arCountries.contains(country_name)) {
                    arCountries.add(country_name);
                }
            }

            if (country.getId().equalsIgnoreCase(defCountryId)) {
                country_selected = country.getName();
            }
        }

        Collections.sort(arCountries, String.CASE_INSENSITIVE_ORDER);

        ArrayAdapter<String> countries_aa = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_dropdown_item,
                arCountries);

        spinner.setAdapter(countries_aa);
        spinner.setSelection(countries_aa.getPosition(country_selected));

        // Each selection, including the one reported after the spinner's first layout, reloads the
        // regions for the chosen country. defState is passed each time, so a region with that id
        // is preselected in whichever country contains it.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String country_id = countryIds.get(spinner.getSelectedItem().toString());

                fillStateSpinner(country_id, defState);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows the labels of the group items. With an empty array no adapter is set, the spinner has
     * no selected item, and collectFormData leaves the field out.
     */
    private void populateGroupSpinner(Spinner spinner, Group_items[] groupItems) {
        if (groupItems.length > 0) {
            ArrayList<String> arLabels = new ArrayList<>();

            for (Group_items groupItem :
                    groupItems) {

                arLabels.add(groupItem.getLabel());
            }

            ArrayAdapter<String> labels_aa = new ArrayAdapter<String>(activity,
                    android.R.layout.simple_spinner_dropdown_item,
                    arLabels);

            spinner.setAdapter(labels_aa);
        }
    }

    /**
     * Asks the server for the regions of one country and switches the region controls to match.
     * The views are found by the tags from addRegionFields, and the visibility steps skip any that
     * are missing. With regions, the spinner is shown, the text field is hidden and stateIds maps
     * each listed name to its id; without any, the spinner is hidden and the text field is shown
     * with the saved region text. The progress dialog shown first is hidden on both error and
     * success.
     */
    private void fillStateSpinner(String country_id, final String defState) {
        showProgressDialog();

        final Spinner stateSpinner = (Spinner) getView().findViewWithTag("region_id");
        final EditText regionText = (EditText) getView().findViewWithTag("region");
        TextView labelText = (TextView) getView().findViewWithTag("region_TextView");

        HashMap<String, String> getParams = new HashMap<>();

        getParams.put("country_id", country_id);

        NetworkModel model = new NetworkModel(activity)
                .setURL(AppConstants.apiGetRegions)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(getParams)
                .setMessage("FragmentSignUp.java - fillStateSpinner - Fill state details according to country")
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            hideProgressDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            String error = jsonObject.getString("install_module");

                            if (!error.toString().trim().isEmpty()) {
                                AppUtils.handleInstallModule(getActivity(), error.toString().trim());
                            } else {
                                final ArrayList<String> arStates = new ArrayList<>();

                                Main_Shipping_Address shipping_address = new Gson().fromJson(response.toString(), Main_Shipping_Address.class);

                                if (shipping_address.getStates().length > 0) {
                                    if (stateSpinner != null) {
                                        stateSpinner.setVisibility(View.VISIBLE);
                                    }

                                    if (regionText != null) {
                                        regionText.setVisibility(View.GONE);
                                    }

                                    String stateName = emptyText;

                                    // Names are deduplicated and empty ones skipped. defState
                                    // picks the preselection: with defState "12", the state whose
                                    // id is "12" supplies stateName. When nothing matches,
                                    // stateName stays emptyText, getPosition gives -1 and the
                                    // selection is left alone.
                                    for (States state : shipping_address.getStates()) {

                                        if (state != null && state.getName() != null) {
                                            if (state.getName().length() > 0) {
                                                if (!arStates.contains(state.getName())) {
                                                    arStates.add(state.getName());
                                                    stateIds.put(state.getName(), state.getState_id());
                                                }
                                            }
                                        }

                                        if (!defState.isEmpty()) {
                                            if (defState.equalsIgnoreCase(state.getState_id())) {
                                                stateName = state.getName();
                                            }
                                        }
                                    }

                                    Collections.sort(arStates, String.CASE_INSENSITIVE_ORDER);

                                    ArrayAdapter<String> states_aa = new ArrayAdapter<String>(activity,
                                            android.R.layout.simple_spinner_dropdown_item,
                                            arStates);

                                    stateSpinner.setAdapter(states_aa);
                                    if (states_aa.getPosition(stateName) >= 0) {
                                        stateSpinner.setSelection(states_aa.getPosition(stateName));
                                    }

                                    // When editing, the saved region id overrides the default, so
                                    // the address's own region ends up selected.
                                    if (requestType.equalsIgnoreCase("edit_shipping_address") ||
                                            requestType.equalsIgnoreCase("edit_billing_address")) {
                                        for (States state : shipping_address.getStates()) {
                                            if (!regionIdValue.isEmpty() && regionIdValue.equalsIgnoreCase(state.getState_id())) {
                                                stateSpinner.setSelection(states_aa.getPosition(state.getName()));
                                            }
                                        }
                                    }
                                } else {
                                    if (stateSpinner != null) {
                                        stateSpinner.setVisibility(View.GONE);
                                    }

                                    if (regionText != null) {
                                        regionText.setVisibility(View.VISIBLE);
                                        regionText.setText(regionValue);
                                    }
                                }

                                // The postcode field and its label are shown only when the reply's
                                // zipcode_required is "1"; a reply without that key hides both. A
                                // hidden postcode is left out of the data collectFormData sends.
                                EditText postcodeText = (EditText) getView().findViewWithTag("postcode");
                                TextView postCodeLabel =
                                        (TextView) getView().findViewWithTag("postcode_TextView");

                                if (postcodeText != null && postCodeLabel != null &&
                                        shipping_address.getZipcode_required() != null &&
                                        shipping_address.getZipcode_required().trim().equalsIgnoreCase("1")) {
                                    postcodeText.setVisibility(View.VISIBLE);
                                    postCodeLabel.setVisibility(View.VISIBLE);
                                } else {
                                    if (postcodeText != null) {
                                        postcodeText.setVisibility(View.GONE);
                                    }
                                    if (postCodeLabel != null) {
                                        postCodeLabel.setVisibility(View.GONE);
                                    }
                                }

                                EditText dniText = (EditText) getView().findViewWithTag("dni");
                                TextView dniLabel = (TextView) getView().findViewWithTag("dni_TextView");

                            }
                        } catch (Exception e) {
                            AppUtils.handleException(getActivity(), e);
                        }
                    }
                });

        RequestManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(model);

    }

    /**
     * An empty string from collectFormData means a required field is empty, so nothing is sent and
     * the field error marks show what is missing. A non-empty addressId sends an update; otherwise
     * a new address is added.
     */
    private void setupSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String formData = collectFormData();

                if (!formData.isEmpty()) {
                    if (addressId.isEmpty()) {
                        addNewShippingAddress(formData);
                    } else {
                        updateShippingAddress(formData, addressId);
                    }
                }
            }
        });
    }

    /**
     * Posts the form JSON with the customer email and the session data. The reply goes to
     * handleSaveResponse, which also hides the dialog, and a network error is passed to
     * handleException.
     */
    private void addNewShippingAddress(String shippingDetails) {
        showProgressDialog();

        HashMap<String, String> postParams = new HashMap<>();

        postParams.put("shipping_address", shippingDetails);

        postParams.put("user_email", AppUtils.getCustomerEmail(getActivity().getApplicationContext()));

        postParams.put("session_data", app.getSessionData());

        NetworkModel model = new NetworkModel(activity)
                .setURL(AppConstants.apiAddAddress)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(postParams)
                .setMessage("FragmentAddNewShippingAddress.java - addNewShippingAddress - New Shipping Address")
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        AppUtils.handleException(getActivity(), new Exception(error.fillInStackTrace()));
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(String response) {
                        handleSaveResponse(response);
                    }
                });

        RequestManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(model);
    }

    /**
     * Sends the same fields as addNewShippingAddress plus the address id, to the update endpoint;
     * a network error only hides the dialog.
     */
    private void updateShippingAddress(String shippingDetails, final String id_shipping_address) {
        showProgressDialog();

        HashMap<String, String> postParams = new HashMap<>();

        postParams.put("shipping_address", shippingDetails);

        postParams.put("user_email", AppUtils.getCustomerEmail(getActivity().getApplicationContext()));

        postParams.put("session_data", app.getSessionData());

        postParams.put("id_shipping_address", id_shipping_address);

        NetworkModel model = new NetworkModel(activity)
                .setURL(AppConstants.apiUpdateAddress)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(postParams)
                .setMessage("FragmentAddNewShippingAddress.java - updateShippingAddress - update Shipping Address")
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(String response) {
                        handleSaveResponse(response);
                    }
                });

        RequestManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(model);
    }

    /**
     * Checks the "install_module" key first, then reads status and message from the object under
     * the key "shipping_address_reponse", spelled exactly so. A status of "success" shows the
     * message and moves on, "failure" shows it through showFailureMessage, and any other status
     * shows a generic error. Missing keys throw and end in handleException.
     */
    private void handleSaveResponse(String response) {
        try {
            hideProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String error = jsonObject.getString("install_module");
            if (!error.toString().trim().isEmpty()) {
                AppUtils.handleInstallModule(getActivity(), error.toString().trim());
            } else {
                String status = jsonObject.getJSONObject("shipping_address_reponse").
                        getString("status");
                String message = jsonObject.getJSONObject("shipping_address_reponse").
                        getString("message");

                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                    // A cart id from the reply is stored in the application object and in
                    // preferences only when no cart id is saved yet, so an existing cart is kept.
                    if (jsonObject.has("cart_id")) {
                        if (PreferenceHelper.getCartId(activity).trim().isEmpty()) {
                            String cartId = jsonObject.getString("cart_id");
                            app.setCartId(cartId);
                            PreferenceHelper.setCartId(activity.getApplicationContext(),
                                    cartId);
                        }
                    }

                    // The next screen is order history when the form was opened from there, the
                    // checkout review when the reply reports exactly one address
                    // (shipping_address_count 1), and otherwise the address list for the current
                    // type. Only the order-history path finishes the host activity.
                    if (sourceActivity != null &&
                            sourceActivity.equalsIgnoreCase("OrderHistoryShippingAddress")) {
                        Intent orderHistoryActivity = new Intent(activity,
                                OrderHistoryActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP brings back an instance already in the back
                        // stack and closes the activities above it, instead of stacking a new
                        // copy.
                        orderHistoryActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle orderHistoryBundle = new Bundle();
                        orderHistoryBundle.putString("activityFragment", "Shipping Address");
                        orderHistoryActivity.putExtras(orderHistoryBundle);
                        startActivity(orderHistoryActivity);
                        getActivity().finish();
                    } else if (jsonObject.has("shipping_address_count") &&
                            jsonObject.getInt("shipping_address_count") == 1) {
                        Intent reviewCheckoutActivity = new Intent(activity,
                                ReviewCheckoutActivity.class);
                        reviewCheckoutActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(reviewCheckoutActivity);
                    } else {
                        Intent shippingAddressActivity = new Intent(activity,
                                ShippingAddressActivity.class);
                        shippingAddressActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        Bundle returnBundle = new Bundle();
                        // Any addressType other than "shipping", including an empty one, sends the
                        // billing key.
                        if (addressType.equalsIgnoreCase("shipping")) {
                            returnBundle.putString(AppConstants.shippingType, "shipping");
                        } else {
                            returnBundle.putString(AppConstants.billingType, "billing");
                        }

                        shippingAddressActivity.putExtras(returnBundle);

                        startActivity(shippingAddressActivity);
                    }
                } else if (status.equalsIgnoreCase("failure")) {
                    AppUtils.showFailureMessage(getActivity(), activity, message);
                } else {
                    Toast.makeText(activity, AppUtils.getAppString(activity,
                            R.string.app_text_msg_went_wrong),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(getActivity(), e);
        }
    }

    /**
     * Returns the form as a JSON string, or "" if any visible required text, text area or date
     * field is empty (phone fields are not checked). Because the loop keeps going after a failure,
     * every empty required field gets its error mark in one pass. Visible text, text area and date
     * fields are sent (fields hidden by fillStateSpinner, postcode for example, are left out), and
     * so is the choice of each dropdown (the country as its id) and of each radio group; the
     * region is added by putRegion.
     */
    private String collectFormData() {
        String shippingDetails = "";

        JSONObject jsonParams = new JSONObject();

        // Set to false by any failed required check and never reset, so one empty required field
        // blocks the whole save.
        Boolean paramsOK = true;

        for (Shipping_Address_Items formItem :
                formItems) {
            // An exception from one field is swallowed, so the rest of the form is still read and
            // checked.
            try {
                if (formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeText) ||
                        formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeTextArea)) {
                    EditText editText = (EditText) getView().findViewWithTag(formItem.getName());
                    if (editText != null && editText.getVisibility() == View.VISIBLE) {
                        jsonParams.put(editText.getTag().toString(),
                                editText.getText().toString().trim());

                        // Phone fields are sent but never checked for being required here.
                        if (formItem.getName().trim().equalsIgnoreCase(AppConstants.phoneKey) ||
                                formItem.getName().trim().equalsIgnoreCase(AppConstants.phoneMobileKey)) {

                        } else {
                            if (formItem.getRequired().equalsIgnoreCase("1") &&
                                    editText.getText().toString().trim().isEmpty()) {
                                editText.setError(AppUtils.getAppString(activity, R.string.app_text_required));
                                paramsOK = false;
                            } else {
                                editText.setError(null);
                            }
                        }
                    }
                } else if (formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeDate)) {
                    EditText editText = (EditText) getView().findViewWithTag(formItem.getName());
                    if (editText != null && editText.getVisibility() == View.VISIBLE) {
                        jsonParams.put(editText.getTag().toString(),
                                editText.getText().toString().trim());

                        if (formItem.getRequired().equalsIgnoreCase("1") &&
                                editText.getText().toString().trim().isEmpty()) {
                            editText.setError(AppUtils.getAppString(activity, R.string.app_text_required));
                            paramsOK = false;
                        } else {
                            editText.setError(null);
                        }
                    }
                } else if (formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeDropdown)) {
                    Spinner spinner = (Spinner) getView().findViewWithTag(formItem.getName());
                    if (spinner != null && spinner.getSelectedItem() != null) {
                        // The country is sent as its id, looked up in countryIds by the name the
                        // spinner shows.
                        if (formItem.getName().equalsIgnoreCase("country")) {
                            jsonParams.put(spinner.getTag().toString(), countryIds.get(spinner.getSelectedItem()));
                        } else {
                            // region_id is left to putRegion, which turns the shown region name
                            // into its id.
                            if (spinner.getTag() != null &&
                                    !spinner.getTag().toString().equalsIgnoreCase("region_id")) {
                                jsonParams.put(spinner.getTag().toString(), spinner.getSelectedItem());
                            }
                        }
                    }
                } else if (formItem.getType().equalsIgnoreCase(AppConstants.fieldTypeRadio)) {
                    RadioGroup rgRadio = (RadioGroup) getView().findViewWithTag(formItem.getName());
                    if (rgRadio != null) {
                        // Looks up the checked button by its id among the group's children; the
                        // ids are the indexes set in addFormItem, and the button's tag, a group
                        // item name, is sent.
                        RadioButton rbChoice = (RadioButton) rgRadio.findViewById(rgRadio.getCheckedRadioButtonId());
                        if (rbChoice != null) {
                            jsonParams.put(rgRadio.getTag().toString(), rbChoice.getTag());
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // The region is added only after every check has passed.
        if (paramsOK) {
            putRegion(jsonParams);

            shippingDetails = jsonParams.toString();
        }

        return shippingDetails;
    }

    /**
     * Adds the region from whichever region control is visible: the spinner's chosen name is
     * mapped through stateIds and sent as "region_id", or the text field's trimmed text is sent as
     * "region". If neither is visible, for example when no region controls were built or the
     * region load failed, nothing is added. Returns the value added, or "" if none was; this local
     * regionValue is separate from the field of the same name.
     */
    private String putRegion(JSONObject jsonParams) {
        Spinner regionSpinner = (Spinner) getView().findViewWithTag("region_id");
        EditText regionText = (EditText) getView().findViewWithTag("region");

        String regionValue = "";

        if (regionSpinner != null && regionSpinner.getVisibility() == View.VISIBLE) {
            if (regionSpinner.getSelectedItem() != null) {
                String regionId = stateIds.get(regionSpinner.getSelectedItem());
                regionValue = regionId;
                try {
                    jsonParams.put("region_id", regionId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (regionText != null && regionText.getVisibility() == View.VISIBLE) {
            String region = regionText.getText().toString().trim();
            regionValue = region;
            try {
                jsonParams.put("region", region);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return regionValue;
    }

    /**
     * Leaves without saving. When opened from order history it goes back there with
     * "activityFragment" set to "Shipping Address" and finishes the host; when a redirect activity
     * was given it only finishes the host; otherwise it opens the address list for the current
     * type and finishes the host.
     */
    private void setupCancelButton() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceActivity != null &&
                        sourceActivity.equalsIgnoreCase("OrderHistoryShippingAddress")) {
                    Intent orderHistoryActivity = new Intent(activity,
                            OrderHistoryActivity.class);
                    orderHistoryActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle orderHistoryBundle = new Bundle();
                    orderHistoryBundle.putString("activityFragment", "Shipping Address");
                    orderHistoryActivity.putExtras(orderHistoryBundle);
                    startActivity(orderHistoryActivity);
                    getActivity().finish();
                } else if (!redirectActivity.isEmpty()) {
                        getActivity().finish();
                } else {
                    Intent shippingAddressActivity = new Intent(activity,
                            ShippingAddressActivity.class);
                    shippingAddressActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Bundle returnBundle = new Bundle();
                    // As in handleSaveResponse, any addressType other than "shipping", including
                    // an empty one, returns with the billing key.
                    if (addressType.equalsIgnoreCase("shipping")) {
                        returnBundle.putString(AppConstants.shippingType, "shipping");
                    } else {
                        returnBundle.putString(AppConstants.billingType, "billing");
                    }

                    shippingAddressActivity.putExtras(returnBundle);

                    startActivity(shippingAddressActivity);
                    getActivity().finish();

                }
            }
        });
    }

}

/*
 * Collects input for one of three requests: login, sign-up or a guest e-mail registration. Each
 * button checks its own fields, builds a parameter map and calls sendRequest, which sends it
 * through RequestManager and hands the body to handleResponse with the typed e-mail and whether
 * the guest path sent it. On a success status handleResponse stores the returned session id, then
 * either marks a guest checkout or writes the user's session data, e-mail, name and login flags to
 * both GlobalClass and PreferenceHelper, and openTargetActivity finally starts the requested
 * screen and closes this one. A failure status or a network error only shows a toast and leaves
 * the screen open.
 */
package com.jaldeza.magento2genericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.network.RequestManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Login and sign up. Opened for checkout it also takes a guest e-mail. After success it opens the
 * screen named by activityNameForSuccessfulLogin (with productId when given), or just closes.
 */
public class LoginSignupActivity extends FragmentActivity {

    /**
     * Class name that marks a login on the way to checkout; it is compared with the requested
     * target to decide whether to offer the guest e-mail.
     */
    static final String checkoutTargetActivity = "com.jaldeza.magento2genericapp.ShippingAddressActivity";

    Context appContext;
    GlobalClass globalApp;

    /**
     * Both stay "" when the extras lack them; targetActivity holds a fully qualified class name
     * that openTargetActivity resolves with Class.forName.
     */
    String targetActivity = "";
    String productId = "";

    ProgressBar progressBar;
    EditText loginEmailText, loginPasswordText;
    EditText firstNameText, lastNameText, signupEmailText, signupPasswordText;
    EditText guestEmailText;
    Button loginButton, signupButton, guestButton;
    LinearLayout guestCheckoutLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);
        appContext = getApplicationContext();
        globalApp = (GlobalClass) appContext;

        findViewById(R.id.login_activity_top_main_layout).setBackgroundColor
                (Color.parseColor("#" + PreferenceHelper.getBackgroundColor(appContext)));
        ActionBar actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this);
        AppUtils.applyActionBarColor(appContext, actionBar);
        AppUtils.setActionBarTitle(actionBar, this,
                AppUtils.getString(appContext, R.string.app_text_login_signup));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString(AppConstants.loginSuccessActivityKey) != null) {
                targetActivity = bundle.getString(AppConstants.loginSuccessActivityKey);
            }
            if (bundle.getString(AppConstants.extraProductId) != null) {
                productId = bundle.getString(AppConstants.extraProductId);
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loginEmailText = (EditText) findViewById(R.id.editTextLoginEmail);
        loginPasswordText = (EditText) findViewById(R.id.editTextLoginPassword);
        loginButton = (Button) findViewById(R.id.buttonLogin);
        firstNameText = (EditText) findViewById(R.id.editTextFirstName);
        lastNameText = (EditText) findViewById(R.id.editTextLastName);
        signupEmailText = (EditText) findViewById(R.id.editTextSignupEmail);
        signupPasswordText = (EditText) findViewById(R.id.editTextSignupPassword);
        signupButton = (Button) findViewById(R.id.buttonSignup);
        guestCheckoutLayout = (LinearLayout) findViewById(R.id.linearLayoutGuestCheckout);
        guestEmailText = (EditText) findViewById(R.id.editTextGuestEmail);
        guestButton = (Button) findViewById(R.id.buttonGuestCheckout);

        loginButton.setText(AppUtils.getString(appContext, R.string.app_text_login));
        AppUtils.applyButtonBackground(appContext, loginButton);
        AppUtils.applyButtonBackground(appContext, signupButton);
        AppUtils.applyButtonBackground(appContext, guestButton);

        // The guest e-mail is offered only on the way to checkout.
        boolean forCheckout = checkoutTargetActivity.equals(targetActivity) || globalApp.isCheckoutInProgress();
        // Either condition is enough: a target equal to the checkout screen, or the checkout flag
        // in GlobalClass even when the target is some other screen.
        guestCheckoutLayout.setVisibility(forCheckout ? View.VISIBLE : View.GONE);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signup();
            }
        });
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueAsGuest();
            }
        });
    }

    private void login() {
        String email = loginEmailText.getText().toString().trim();
        // The password is sent as typed, not trimmed, although a password of only spaces fails the
        // filled check.
        String password = loginPasswordText.getText().toString();
        // Each check sits before "&& valid" so it runs even after an earlier one failed; a bad
        // e-mail and an empty password both show their errors in the same tap.
        boolean valid = checkEmail(loginEmailText);
        valid = checkFilled(loginPasswordText) && valid;
        if (!valid) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("session_data", globalApp.getSessionData());
        sendRequest(AppConstants.apiLogin, params, "Login User", email, false);
    }

    private void signup() {
        String email = signupEmailText.getText().toString().trim();
        // Same accumulating pattern as login: all four fields are checked and marked in a single
        // pass.
        boolean valid = checkFilled(firstNameText);
        valid = checkFilled(lastNameText) && valid;
        valid = checkEmail(signupEmailText) && valid;
        valid = checkFilled(signupPasswordText) && valid;
        if (!valid) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("firstname", firstNameText.getText().toString().trim());
        params.put("lastname", lastNameText.getText().toString().trim());
        params.put("email", email);
        params.put("password", signupPasswordText.getText().toString());
        params.put("session_data", globalApp.getSessionData());
        sendRequest(AppConstants.apiRegisterUser, params, "Register User", email, false);
    }

    private void continueAsGuest() {
        String email = guestEmailText.getText().toString().trim();
        if (!checkEmail(guestEmailText)) {
            return;
        }

        // The guest request carries only the e-mail, with no session data; the true flag sends the
        // answer to the guest branch of handleResponse.
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        sendRequest(AppConstants.apiGuestRegistration, params, "Guest Registration", email, true);
    }

    /**
     * Text of only spaces counts as empty and gets the required error.
     */
    private boolean checkFilled(EditText field) {
        if (field.getText().toString().trim().isEmpty()) {
            field.setError(AppUtils.getString(appContext, R.string.app_text_required));
            return false;
        }
        return true;
    }

    private boolean checkEmail(EditText field) {
        // The required check comes first, so an empty field shows the required message rather than
        // the invalid one.
        if (!checkFilled(field)) {
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches()) {
            field.setError(AppUtils.getString(appContext, R.string.account_text_invalid_email));
            return false;
        }
        return true;
    }

    /**
     * email and guest are captured by the callback so the handler knows which form sent the
     * request; label becomes the NetworkModel message.
     */
    private void sendRequest(String method, HashMap<String, String> params, String label,
                             final String email, final boolean guest) {
        progressBar.setVisibility(View.VISIBLE);

        NetworkModel networkModel = new NetworkModel(appContext)
                .setURL(method)
                .setActivity(this)
                .setParams(params)
                .setMessage(label)
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onSuccess(String response) {
                        progressBar.setVisibility(View.GONE);
                        handleResponse(response, email, guest);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A network error shows only the generic message and leaves every stored
                        // login value unchanged.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(appContext, AppUtils.getString(appContext,
                                R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
        RequestManager.getInstance(appContext).addRequest(networkModel);
    }

    private void handleResponse(String response, String email, boolean guest) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when install_module is absent, sending the flow to the catch before
            // any state is stored.
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                AppUtils.showInstallModuleMessage(this, installModule.trim());
                return;
            }

            String status = jsonObject.getString("status");
            String message = jsonObject.optString("message");

            // Any status other than success, compared ignoring case, shows the server message, or
            // the generic one when that is blank, and stops before anything is stored.
            if (!status.equalsIgnoreCase("success")) {
                Toast.makeText(appContext, message.trim().isEmpty() ? AppUtils.getString(appContext,
                        R.string.app_text_msg_went_wrong) : message, Toast.LENGTH_SHORT).show();
                return;
            }

            // The answer's session id replaces the stored one, as after add to cart.
            if (jsonObject.has("SID")) {
                String sessionId = jsonObject.getString("SID");
                globalApp.setSessionId(sessionId);
                PreferenceHelper.saveSessionId(appContext, sessionId);
            }

            if (guest) {
                // The e-mail from the answer wins; the typed one is used only when the key is
                // absent.
                globalApp.setGuestEmail(jsonObject.optString("email", email));
                globalApp.setGuestCheckout(true);
            } else {
                String userEmail = jsonObject.optString("email", email);
                String userName = jsonObject.optString("name").trim();
                // Without a name the first and last names are joined and trimmed; for example,
                // "Ann" and "" give "Ann", and both missing give "".
                if (userName.isEmpty()) {
                    userName = (jsonObject.optString("firstname") + " "
                            + jsonObject.optString("lastname")).trim();
                }
                String sessionData = jsonObject.optString("session_data");

                // Each value goes to GlobalClass for the running app and to PreferenceHelper as
                // well; a missing session_data is stored as "".
                globalApp.setSessionData(sessionData);
                globalApp.setUserEmail(userEmail);
                globalApp.setUserName(userName);
                globalApp.setNormalLogin(true);
                globalApp.setLoggedIn(true);
                // A normal login ends any guest checkout set earlier.
                globalApp.setGuestCheckout(false);
                PreferenceHelper.setSessionData(appContext, sessionData);
                PreferenceHelper.setUserEmail(appContext, userEmail);
                PreferenceHelper.setUserName(appContext, userName);
                PreferenceHelper.setNormalLogin(appContext, true);
                PreferenceHelper.setLoggedIn(appContext, true);

                if (jsonObject.has("cart_count")) {
                    // getInt throws for a non-numeric count, which reaches the catch after the
                    // login state above has already been saved, so the screen then stays open.
                    AppUtils.setCartCount(appContext, jsonObject.getInt("cart_count"));
                }
            }

            // The server's success message, when there is one, is shown before leaving.
            if (!message.trim().isEmpty()) {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
            openTargetActivity();
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }

    /**
     * Opens the screen this login was asked for, then closes.
     */
    private void openTargetActivity() {
        // With no target the screen only closes and the caller comes back into view.
        if (!targetActivity.isEmpty()) {
            try {
                Intent intent = new Intent(this, Class.forName(targetActivity));
                // productId is forwarded only when one came in, so the target receives the product
                // it was opened for.
                if (!productId.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.extraProductId, productId);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                AppUtils.handleException(this, e);
            }
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes without a request, so nothing about the login is stored.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

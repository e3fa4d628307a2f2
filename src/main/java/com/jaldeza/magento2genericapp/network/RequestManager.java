/*
 * Keeps one RequestManager and one Volley queue per application context, and rebuilds both when
 * getInstance sees a different context. addToRequestQueue turns a NetworkModel into a POST
 * StringRequest. It copies the form fields, builds the URL through buildUrl and passes the answer
 * or the error to the model's callback, after optional logging. Caching is off, and each request
 * gets a 30 second timeout with no retries.
 */
package com.jaldeza.magento2genericapp.network;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.classes.TlsSocketFactory;
import com.jaldeza.magento2genericapp.models.NetworkModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's API requests through one Volley queue. Each request is a POST of the model's form
 * fields to <store url>/mobileappbuilder/index/api?method=<name>&version=1.7&SID=<session id>,
 * followed by the language and currency parameters. The answer body goes to the model's onSuccess,
 * a failure to its onError. While the log setting is on, requests and answers go to the share log.
 */
public class RequestManager {

    /**
     * Obtained from the model. When the model returns null, the request still goes out, but
     * neither method is called.
     */
    public interface NetworkCallback {
        void onError(VolleyError e);

        void onSuccess(String response);
    }

    /**
     * Per-attempt socket timeout in milliseconds, 30 seconds. With zero retries, a request that
     * passes it fails once and reaches onError.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Shared instance, replaced by getInstance whenever the application context differs.
     */
    private static RequestManager instance;

    private final Context appContext;
    private final RequestQueue requestQueue;

    private RequestManager(Context appContext) {
        this.appContext = appContext;
        // Stays null unless the TLS-enabled stack is built, so every other case falls through to
        // the default queue below.
        RequestQueue queue = null;
        // Old devices get TLS 1.1/1.2 switched on explicitly
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                queue = Volley.newRequestQueue(appContext, new HurlStack(null, new TlsSocketFactory()));
            } catch (Exception e) {
                // Any failure building the TLS stack falls back to the default queue, so
                // requestQueue is never left unset.
                queue = null;
            }
        }
        if (queue == null) {
            queue = Volley.newRequestQueue(appContext);
        }
        requestQueue = queue;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The contexts are
     * compared by identity, and the old queue is stopped before it is replaced, so it does not go
     * on dispatching.
     */
    public static synchronized RequestManager getInstance(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new RequestManager(appContext);
        }
        return instance;
    }

    public void addRequest(NetworkModel model) {
        // Delegates unchanged; both names send the same request.
        addToRequestQueue(model);
    }

    public void addToRequestQueue(final NetworkModel model) {
        final String url = buildUrl(model.getURL());
        // The fields are copied into a new map, so later changes to the model's map do not alter
        // what is posted. A null map posts no fields.
        final Map<String, String> params = model.getParams() != null
                ? new HashMap<>(model.getParams()) : new HashMap<String, String>();
        // May be null, in which case getHeaders falls back to Volley's default headers.
        final Map<String, String> headers = model.getHeaderParams();
        final NetworkCallback callback = model.getVolleyCallback();

        // The log setting is read on each call, so turning it on or off affects the very next
        // request.
        if (PreferenceHelper.isShareLogEnabled(appContext)) {
            AppUtils.appendLog(appContext, "Request: " + model.getMessage() + "\n" + url + "\n" + params);
        }

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (PreferenceHelper.isShareLogEnabled(appContext)) {
                            AppUtils.appendLog(appContext, "Response: " + model.getMessage() + "\n" + response);
                        }
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (PreferenceHelper.isShareLogEnabled(appContext)) {
                            AppUtils.appendLog(appContext, "Error: " + model.getMessage() + "\n" + error);
                        }
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers != null ? headers : super.getHeaders();
            }
        };
        request.setShouldCache(false);
        // Zero retries means a POST is never resent after a timeout, so the store cannot receive
        // the same action twice from one call.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * The in-memory session id from GlobalClass is preferred. When it is empty, the saved
     * preference is used. For example, method appGetWishlist with session id S becomes the store
     * URL + API prefix + appGetWishlist + query suffix + S + the language and currency parameters.
     */
    private String buildUrl(String method) {
        String sessionId = "";
        // Only when the application class is GlobalClass; otherwise sessionId stays empty and the
        // preference supplies it.
        if (appContext instanceof GlobalClass) {
            sessionId = ((GlobalClass) appContext).getSessionId();
        }
        if (sessionId.isEmpty()) {
            sessionId = PreferenceHelper.getSessionId(appContext);
        }
        return PreferenceHelper.getStoreUrl(appContext) + AppConstants.apiPathPrefix + method
                + AppConstants.apiQuerySuffix + sessionId + AppUtils.getUrlParameters(appContext);
    }
}

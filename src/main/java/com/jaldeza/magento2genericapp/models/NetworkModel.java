package com.jaldeza.magento2genericapp.models;

import android.app.Activity;
import android.content.Context;

import com.jaldeza.magento2genericapp.network.RequestManager;

import java.util.Map;

/**
 * One API request for RequestManager: the API method name (setURL), the form fields, a label for
 * the log, and the callback that receives the answer. Every setter returns this model, so the
 * calls can be chained.
 */
public class NetworkModel {

    private Context context;
    private Activity activity;
    private String url;
    private String message = "";
    private Map<String, String> headerParams;
    private Map<String, String> params;
    private RequestManager.NetworkCallback volleyCallback;

    public NetworkModel(Context context) {
        this.context = context;
    }

    public NetworkModel setContext(Context context) {
        this.context = context;
        return this;
    }

    public NetworkModel setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    // The API method name (an AppConstants.api* value), not a full address
    public String getURL() {
        return url;
    }

    public NetworkModel setURL(String url) {
        this.url = url;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public NetworkModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public NetworkModel setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;
        return this;
    }

    // Form fields of the POST; null sends none
    public Map<String, String> getParams() {
        return params;
    }

    public NetworkModel setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestManager.NetworkCallback getVolleyCallback() {
        return volleyCallback;
    }

    public NetworkModel setVolleyCallback(RequestManager.NetworkCallback volleyCallback) {
        this.volleyCallback = volleyCallback;
        return this;
    }
}

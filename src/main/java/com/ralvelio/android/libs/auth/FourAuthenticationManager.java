/*
 * Keeps the device's link in its own preferences file, opened in multi-process mode, and caches
 * the thing id and deployment URL in fields that reload refreshes. Signing in takes two calls.
 * authenticate posts the credentials to the server's /auth and parses the answer into a
 * PostAuthResult. link then posts the token, thing, label and chosen subscription to /link and
 * stores them only after that post succeeds. The server address is read from the default
 * preferences on every request, so a changed setting applies to the next call.
 */
package com.ralvelio.android.libs.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralvelio.android.libs.auth.network.Http;
import com.ralvelio.android.libs.auth.network.auth.PostAuthResult;
import com.ralvelio.android.libs.auth.ui.auth.AuthLoginActivity;

import java.io.IOException;

/**
 * Signs in against the sign-in server and keeps this device's link: the thing, its label, the
 * chosen subscription and its deployment URL. Authed once a link is stored.
 */
public class FourAuthenticationManager {

    /**
     * The request code used when the login activity is started for a result.
     */
    public static final int REQUEST_AUTHENTICATION = 4;
    /**
     * The default preference, edited in the app's settings, that holds the sign-in server's address.
     */
    public static final String KEY_SERVER = "auth_server";

    private static final String FILE = "four_auth";
    private static final String KEY_THING_ID = "thing_id";
    private static final String KEY_LABEL = "label";
    private static final String KEY_SUBSCRIPTION_ID = "subscription_id";
    private static final String KEY_DEPLOYMENT_URL = "deployment_url";

    private final Context context;
    private String thingId;
    private String deploymentUrl;

    public FourAuthenticationManager(Context context) {
        this.context = context;
        // Reading here makes isAuthed and the getters valid from the moment the object is built.
        reload();
    }

    /**
     * Rereads the stored link, which another instance (the login activity's) may have written.
     */
    public void reload() {
        SharedPreferences link = link();
        thingId = link.getString(KEY_THING_ID, null);
        deploymentUrl = link.getString(KEY_DEPLOYMENT_URL, null);
    }

    public boolean isAuthed() {
        // Only the thing id decides, so a stored link without a deployment URL still counts as
        // authed.
        return thingId != null;
    }

    public Class<? extends Activity> getLoginActivity() {
        return AuthLoginActivity.class;
    }

    public String getThingId() {
        return thingId;
    }

    public String getDeploymentUrl() {
        return deploymentUrl;
    }

    /**
     * POSTs the credentials to the server's /auth; a refusal is an IOException.
     */
    public PostAuthResult authenticate(String username, String password) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        // Http returns an empty string for an empty answer, and Gson parses that to null rather
        // than to a result.
        return new Gson().fromJson(Http.post(server() + "/auth", body), PostAuthResult.class);
    }

    /**
     * POSTs the link to the server's /link and, once it is accepted, stores it.
     */
    public void link(PostAuthResult result, String label, PostAuthResult.SubscriptionResult subscription) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("token", result.getToken());
        body.addProperty("thingId", result.getThing().getId());
        body.addProperty("label", label);
        body.addProperty("subscriptionId", subscription.getId());
        // The post throws on any non-2xx answer, so a refused link never reaches the write below
        // and the stored link stays as it was.
        Http.post(server() + "/link", body);

        // commit writes synchronously, so the reload that follows reads the new values.
        link().edit()
                .putString(KEY_THING_ID, result.getThing().getId())
                .putString(KEY_LABEL, label)
                .putString(KEY_SUBSCRIPTION_ID, subscription.getId())
                .putString(KEY_DEPLOYMENT_URL, subscription.getDeploymentUrl())
                .commit();
        reload();
    }

    private String server() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_SERVER, context.getString(R.string.auth_server_default));
    }

    private SharedPreferences link() {
        return context.getSharedPreferences(FILE, Context.MODE_MULTI_PROCESS);
    }
}

/*
 * Base for the API managers. It builds GET and POST requests against kAPI_ENDPOINT, sends them
 * through AppManager's shared Volley queue and turns each reply into one ApiCallback call. Each
 * reply is read as an envelope with a success flag. On success, the data field goes to onSuccess,
 * and any inReview or download-link fields are copied into StaticManager; otherwise the error and
 * message fields become an ApiError. Subclasses override apiURLPath to give the first path segment
 * used by the shorter request overloads.
 */
package pro.rennotec.onevpnandroid.manager;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.rennotec.onevpnandroid.network.ApiCallback;
import pro.rennotec.onevpnandroid.network.ApiError;
import pro.rennotec.onevpnandroid.controller.MainActivity;

// This is the class help to implement all the common function

public abstract class BaseManager {

    /**
     * Evaluated when each subclass instance is built. AppManager.getInstance() is null before the
     * application's onCreate, so a manager created earlier would throw here.
     */
    protected Context mContext = AppManager.getInstance().getApplicationContext();

    protected BaseManager() {
    }

    // Base API path of the manager, none by default
    protected String apiURLPath() {
        // With null, the shorter overloads append only the more segment to the endpoint.
        return null;
    }

    // Update Static Manager Info
    private void updateStaticManagerInfo(JSONObject response) throws JSONException {
        // Each field is optional. getBoolean also accepts the strings "true" and "false"; any
        // other value throws. The caller catches that throw after data has already been read, so
        // onSuccess still runs.
        if (response.has("inReview")) {
            StaticManager.getInstance().setReview(response.getBoolean("inReview"));
        }

        if (response.has("androidDownloadLink")) {
            StaticManager.getInstance().setAndroidDownloadLink(response.getString("androidDownloadLink"));
        }

        if (response.has("iOSDownloadLink")) {
            StaticManager.getInstance().setiOSDownloadLink(response.getString("iOSDownloadLink"));
        }
    }

    // Return main activity
    protected MainActivity getMainActivity() {
        // Null until AppManager.setMainActivity has been called.
        return AppManager.getInstance().getMainActivity();
    }

    // Method to send a Get request
    protected void getRequest(String basicAPIURLPath, String more, Map<String, String> params, final ApiCallback apiCallback) {

        String apiURL = AppManager.kAPI_ENDPOINT;

        // Base API URL
        Uri.Builder builder = Uri.parse(apiURL).buildUpon();
        // Get API request for a specific type
        if (basicAPIURLPath != null && !basicAPIURLPath.trim().isEmpty()) {
            // appendPath encodes the segment, so a slash inside it is escaped rather than starting
            // a new segment, and null or blank parts are skipped. Example: path servers, more list
            // and params {country: HK} give the endpoint followed by servers/list?country=HK.
            builder.appendPath(basicAPIURLPath);
        }

        // The rest of needed API
        if (more != null && !more.trim().isEmpty()) {
            builder.appendPath(more);
        }

        // Append parameters into the builder
        if (params != null) {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                // Each entry becomes one query parameter, in the map's iteration order.
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        Uri uriToSend = builder.build();

        // Do a Network GET request
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uriToSend.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String success = UtilManager.getInstance().getJsonField(response, "success");
                // success is read as text. getString turns a JSON true into "true", and a missing
                // field gives "", which falls into the failure branch.
                boolean isSuccess = success.equals("true");

                if (isSuccess == true) {
                    // Request success
                    Object result = new Object();

                    try {
                        // If data is absent, get throws, updateStaticManagerInfo is skipped, and
                        // onSuccess receives the plain placeholder Object instead of null.
                        result = response.get("data");

                        // also try to update StaticManage info here
                        updateStaticManagerInfo(response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    apiCallback.onSuccess(result);
                } else {
                    // Request failed
                    String errorTag = UtilManager.getInstance().getJsonField(response, "error");
                    String message = UtilManager.getInstance().getJsonField(response, "message");
                    // Missing error or message fields become empty strings in the ApiError.
                    ApiError error = new ApiError(errorTag, message);

                    apiCallback.onFailed(error);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling
                String responseBody = null;
                try {
                    // networkResponse is null when no HTTP reply arrived, such as on a timeout or
                    // with no connection. The caught NullPointerException then leaves responseBody
                    // null, and the code falls through to the message-only ApiError.
                    responseBody = new String(error.networkResponse.data);
                } catch (NullPointerException e) {
                }

                if (responseBody != null) {
                    // Response Body handling
                    if (UtilManager.getInstance().isJsonValid(responseBody) == true) {
                        // Host base failed
                        String errorTag = UtilManager.getInstance().getJsonField(responseBody, "error");
                        String message = UtilManager.getInstance().getJsonField(responseBody, "message");
                        ApiError apiError = new ApiError(errorTag, message);
                        apiCallback.onFailed(apiError);
                    } else {
                        // Network failed
                        ApiError apiError = new ApiError(error.getMessage());
                        apiCallback.onFailed(apiError);
                    }
                } else {
                    // Network failed
                    ApiError apiError = new ApiError(error.getMessage());
                    apiCallback.onFailed(apiError);
                }
            }
        });

        // Access the RequestQueue through your singleton class.
        AppManager.getInstance().addToRequestQueue(request);
    }

    // Method to send a Get request without any specific tag
    protected void getRequest(String more, Map<String, String> params, final ApiCallback apiCallback) {
        String basicAPIURLPath = apiURLPath();
        // The subclass's apiURLPath becomes the first path segment.
        getRequest(basicAPIURLPath, more, params, apiCallback);
    }

    // Method to send a POST request
    protected void postRequest(String basicAPIURLPath, String more, Map<String, String> params, final ApiCallback apiCallback) {

        // Builds the URL the same way as getRequest, except that params go into the JSON body
        // instead of the query.
        String apiURL = AppManager.kAPI_ENDPOINT;

        // Base API URL
        Uri.Builder builder = Uri.parse(apiURL).buildUpon();

        // For a specific type
        if (basicAPIURLPath != null && !basicAPIURLPath.trim().isEmpty()) {
            builder.appendPath(basicAPIURLPath);
        }

        // The rest of needed API
        if (more != null && !more.trim().isEmpty()) {
            builder.appendPath(more);
        }

        Uri uriToSend = builder.build();

        // Init a JSONObject to hold parameters
        JSONObject jsonObject = new JSONObject(params);

        // Do a Network POST request
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uriToSend.toString(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply and error handling below matches getRequest step for step.
                String success = UtilManager.getInstance().getJsonField(response, "success");
                boolean isSuccess = success.equals("true");

                if (isSuccess == true) {
                    // Request success
                    Object result = new Object();

                    try {
                        result = response.get("data");

                        // also try to update StaticManage info here
                        updateStaticManagerInfo(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    apiCallback.onSuccess(result);
                } else {
                    // Request failed
                    String errorTag = UtilManager.getInstance().getJsonField(response, "error");
                    String message = UtilManager.getInstance().getJsonField(response, "message");
                    ApiError error = new ApiError(errorTag, message);

                    apiCallback.onFailed(error);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling
                String responseBody = null;
                try {
                    responseBody = new String(error.networkResponse.data);
                } catch (NullPointerException e) {
                }

                if (responseBody != null) {
                    // Response Body handling
                    if (UtilManager.getInstance().isJsonValid(responseBody) == true) {
                        // Host base failed
                        String errorTag = UtilManager.getInstance().getJsonField(responseBody, "error");
                        String message = UtilManager.getInstance().getJsonField(responseBody, "message");
                        ApiError apiError = new ApiError(errorTag, message);
                        apiCallback.onFailed(apiError);
                    } else {
                        // Network failed
                        ApiError apiError = new ApiError(error.getMessage());
                        apiCallback.onFailed(apiError);
                    }
                } else {
                    // Network failed
                    ApiError apiError = new ApiError(error.getMessage());
                    apiCallback.onFailed(apiError);
                }
            }
        })
        {
            @Override
            public String getBodyContentType() {
                // Sent as the Content-Type header of the JSON body.
                return "application/json; charset=utf-8";
            }
        };// Access the RequestQueue through your singleton class.
        AppManager.getInstance().addToRequestQueue(request);
    }

    // Method to send a Post request without any tag
    protected void postRequest(String more, Map<String, String> params, final ApiCallback apiCallback) {
        String basicAPIURLPath = apiURLPath();
        postRequest(basicAPIURLPath, more, params, apiCallback);
    }
}

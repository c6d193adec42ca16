/*
 * Reports an API call's outcome: onSuccess with the answer's data, or onFailed with an ApiError.
 */
package pro.rennotec.onevpnandroid.network;

// The callback of an API call made through BaseManager

public interface ApiCallback {

    // result is the "data" of the API's answer
    void onSuccess(Object result);

    void onFailed(ApiError error);
}

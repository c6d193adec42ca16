/*
 * Gives a manager call's outcome to the caller: data, or an error.
 */
package pro.rennotec.onevpnandroid.network;

// The callback of a manager's call: data on success, else error

public interface ResultCallback<T> {

    void onResult(T data, ApiError error);
}

/*
 * Holds an API call's failure as an optional error tag and a message; the one-argument constructor
 * leaves the tag null.
 */
package pro.rennotec.onevpnandroid.network;

// This is the class hold an error of an API call: the API's refusal or a network failure

public class ApiError {

    // The API's error tag, null for a network failure
    private String errorTag;
    /**
     * Shown to the user as is, e.g. in FeedbackActivity's toast.
     */
    private String message;

    public ApiError(String message) {
        this.message = message;
    }

    public ApiError(String errorTag, String message) {
        this.errorTag = errorTag;
        this.message = message;
    }

    public String getErrorTag() {
        return errorTag;
    }

    public String getMessage() {
        return message;
    }
}

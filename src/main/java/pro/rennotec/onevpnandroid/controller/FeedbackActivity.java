/*
 * Shows a text box and a send button. A tap hands the text to UtilManager.sendFeedback, then
 * either thanks the user and closes the screen, or shows the error's message and keeps the screen
 * open.
 */
package pro.rennotec.onevpnandroid.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.vpn.superfastvpn.vpn.fast.R;

import pro.rennotec.onevpnandroid.manager.UtilManager;
import pro.rennotec.onevpnandroid.network.ApiError;
import pro.rennotec.onevpnandroid.network.ResultCallback;

// This is the screen to send feedback to the API

public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Final so the click listener reads the box's text at tap time, not at creation.
        final EditText feedbackText = (EditText) findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes as typed, untrimmed; a blank one such as two spaces comes back as
                // an error, whose message the toast below shows.
                UtilManager.getInstance().sendFeedback(feedbackText.getText().toString(), new ResultCallback<Object>() {
                    @Override
                    public void onResult(Object data, ApiError error) {
                        if (error == null) {
                            Toast.makeText(FeedbackActivity.this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // The text stays, so the user can send it again
                            Toast.makeText(FeedbackActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}

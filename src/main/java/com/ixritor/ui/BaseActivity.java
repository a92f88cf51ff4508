/*
 * Base screen that, while resumed, listens for three local broadcasts about the auth token and
 * offers one reused wait dialog. An auth-response broadcast goes to onAuthTokenResponse, which
 * subclasses override. An expired or invalid broadcast makes it request a fresh token for the
 * stored mobile number. The receiver is registered in onResume and removed in onPause, so
 * broadcasts sent while the screen is paused are missed.
 */
package com.ixritor.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.ProgressBar;

import com.ixritor.connection.RequestServer;
import com.ixritor.data_storage.AppPreference;

/**
 * Wait dialog and token handling shared by the screens: an expired (502) or invalid (501) token
 * reported by BaseFragment makes the screen ask for a new one, and every auth answer reaches
 * onAuthTokenResponse.
 */
public class BaseActivity extends AppCompatActivity {
    private Dialog waitDialog;

    private final BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The expired and invalid actions both fall to the else branch and trigger a new auth
            // request. RESULT defaults to false when the extra is missing.
            if ("com.parkingrhino.auth_response".equals(intent.getAction())) {
                onAuthTokenResponse(intent.getBooleanExtra("RESULT", false));
            } else {
                RequestServer.getInstance().requestAuth(AppPreference.getInstance().getUserMobileNumber(), "", "A");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.parkingrhino.auth_response");
        filter.addAction("com.parkingrhino.auth_expired");
        filter.addAction("com.parkingrhino.auth_invalid");
        LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, filter);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
        super.onPause();
    }

    protected void onAuthTokenResponse(boolean isSuccess) {
    }

    /**
     * The dialog is built once and kept. Back cannot cancel it, so every show needs a matching
     * hideWaitDialog.
     */
    public void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new Dialog(this);
            waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            waitDialog.setContentView(new ProgressBar(this));
            waitDialog.setCancelable(false);
        }
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    public void hideWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}

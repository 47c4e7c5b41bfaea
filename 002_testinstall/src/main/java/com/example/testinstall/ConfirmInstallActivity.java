/*
 * Started with the system's confirmation intent in EXTRA_INTENT, as the install tests show. It
 * launches that intent when present and finishes in every case, so it never displays anything of
 * its own.
 */
package com.example.testinstall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A see-through step between the installer's callback and the system's confirmation screen: it
 * opens the screen carried in Intent.EXTRA_INTENT, then finishes.
 */
public class ConfirmInstallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent confirmIntent = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        // A missing extra is not an error; the activity just closes.
        if (confirmIntent != null) {
            startActivity(confirmIntent);
        }
        finish();
    }
}

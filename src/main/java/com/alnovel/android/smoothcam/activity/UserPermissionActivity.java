/*
 * Shows the about page and fills its version line from the installed package's versionName.
 */
package com.alnovel.android.smoothcam.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;

/** "About": the app's name and version, the user agreement and what each permission is used for. */
public class UserPermissionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_permission);
        findViewById(R.id.iv_about_back).setOnClickListener(v -> finish());
        String version;
        try {
            // Reads this app's own package, so the lookup only fails in unusual states.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the format string still gets an argument, and the label shows with no
            // number.
            version = "";
        }
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.about_version, version));
    }
}

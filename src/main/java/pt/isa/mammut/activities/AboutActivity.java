/*
 * Reads the installed package's version name and shows it in the version label through a format
 * string; if the lookup fails, only the stack trace is printed and the label still shows, with an
 * empty version.
 */
package pt.isa.mammut.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import pt.isa.mammut.R;

/**
 * About screen, opened from Settings: the app name and its version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Starts empty so that the label can still be formatted when the package lookup below
        // throws.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.aboutVersion)).setText(getString(R.string.common_app_version_label, version));
    }
}

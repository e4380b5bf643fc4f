/*
 * Lets the user choose or type the base URL of the REST API. Each radio button fills the text
 * field with a fixed URL, or clears it for a custom one, and onResume sets the field and the radio
 * selection from the saved URL. Leaving the screen by Back, by the save button or through any menu
 * item calls saveApiUrl. That stores a non-empty URL in Preferences and rebuilds the
 * SessionsManager REST adapter with it.
 */
package pt.isa.mammut.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.utils.Preferences;

public class ChangeApiActivity extends BaseActivity {

    private TextView mApiUrl;
    private RadioGroup radioGroup;
    private BootstrapButton saveButton;
    private Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_api);

        mApiUrl = (TextView) findViewById(R.id.apiUrl);
        radioGroup = (RadioGroup) findViewById(R.id.apiCheckboxes);
        saveButton = (BootstrapButton) findViewById(R.id.buttonSave);

        preferences = new Preferences(MammutApp.getInstance().getContext());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated; returning true still enables the options menu so
        // onOptionsItemSelected can receive items such as home.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item saves the API url and leaves
        saveApiUrl();
        // onBackPressed calls saveApiUrl again, so the same value is written twice on this path.
        onBackPressed();

        return true;
    }

    @Override
    public void onBackPressed() {
        // Saving happens before super.onBackPressed finishes the screen, so the text field is
        // still readable.
        saveApiUrl();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener routes through onBackPressed so the save button follows the same
        // save-then-leave path as Back.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both the text and the radio selection are reloaded from Preferences on every resume, so
        // text typed but not saved before leaving is replaced.
        mApiUrl.setText(preferences.getApiUrl());
        checkRadioButton(preferences.getApiUrl());
    }

    public void saveApiUrl() {
        // Empty text, for example after choosing the other option without typing, leaves the
        // previous saved URL and REST adapter unchanged.
        if(mApiUrl.getText() != null && !mApiUrl.getText().toString().isEmpty()) {
            preferences.setApiUrl(mApiUrl.getText().toString());
            SessionsManager.getInstance().setRestAdapter(mApiUrl.getText().toString());
        }
    }

    /**
     * Its View parameter matches the form of a layout onClick handler; the isChecked test ignores
     * events for a button that is no longer checked.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.apiStaging:
                if (checked) {
                    mApiUrl.setText("http://staging.example/api/v1");
                }
                break;
            case R.id.apiProduction:
                if (checked) {
                    mApiUrl.setText("http://production.example/api/v1");
                }
                break;
            case R.id.apiDevelopment:
                if (checked) {
                    mApiUrl.setText("http://development.example:3169/api/v1");
                }
                break;
            case R.id.apiOther:
                if (checked) {
                    // Clearing the field lets the user type a custom URL; if it is left empty,
                    // saveApiUrl keeps the old one.
                    mApiUrl.setText("");
                }
                break;
        }
    }

    public void checkRadioButton(String api) {
        // Matching is on the exact string, so a saved URL that differs in any character, even a
        // trailing slash, selects the other option.
        switch(api) {
            case "http://staging.example/api/v1":
                radioGroup.check(R.id.apiStaging);
                break;
            case "http://production.example/api/v1":
                radioGroup.check(R.id.apiProduction);
                break;
            case "http://development.example:3169/api/v1":
                radioGroup.check(R.id.apiDevelopment);
                break;
            default:
                radioGroup.check(R.id.apiOther);
                break;
        }
    }
}

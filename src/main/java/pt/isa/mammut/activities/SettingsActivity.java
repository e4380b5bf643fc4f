/*
 * Shows the settings screen for the logged-in user: sync frequency, sync network, theme, phone
 * number, logout and the app version. Each preference is chosen in a single-choice MaterialDialog
 * that writes to a shared Preferences instance, then calls loadTextButtons to refresh the two-line
 * summaries. The phone number is only checked when leaving through onBackPressed. A valid number
 * is stored in its normalised form; an empty or invalid one asks for confirmation first. The user
 * field is reread from SessionsManager before every save, so the saved object is always the
 * current session user.
 */
package pt.isa.mammut.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.localstorage.models.SyncLog;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.utils.Preferences;
import pt.isa.mammut.utils.Utils;

/**
 * The public methods that take a View have the click-handler signature and open a dialog or act on
 * the tap.
 */
public class SettingsActivity extends BaseActivity {

    private TextView mAppVersion;
    private EditText mPhoneNumber;
    private Preferences mammutPreferences;
    private BootstrapButton logout;
    private TextView syncNetwork;
    private TextView syncPeriod;
    private TextView phoneNumberLabel;
    private TextView changeTheme;
    /**
     * Parallel to syncFreqValues: the name at index i labels the period at the same index, and the
     * loops rely on both arrays having the same length.
     */
    private String[] syncFreqNames;
    private int[] syncFreqValues;
    /**
     * Index 0 is treated as the light theme both when saving and when building the summary, and
     * any other entry as dark.
     */
    private String[] themes;
    /**
     * Parallel to networkUsedValues; an entry whose value is 1 means sync over Wi-Fi only.
     */
    private String[] networkUsedNames;
    private int[] networkUsedValues;
    /**
     * Read from the session in onCreate and again before each phone save; logout takes the
     * username from this field.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        checkUserLogged();

        mAppVersion = (TextView) findViewById(R.id.appVersion);
        mPhoneNumber = (EditText) findViewById(R.id.editPhoneNumber);
        syncPeriod = (TextView) findViewById(R.id.syncPeriod);
        syncNetwork = (TextView) findViewById(R.id.syncNetwork);
        changeTheme = (TextView) findViewById(R.id.changeTheme);
        phoneNumberLabel = (TextView) findViewById(R.id.phoneNumberLabel);
        logout = (BootstrapButton) findViewById(R.id.buttonLogout);
        syncFreqNames = getResources().getStringArray(R.array.syncFrequencyNames);
        syncFreqValues = getResources().getIntArray(R.array.syncFrequencyValues);
        networkUsedNames = getResources().getStringArray(R.array.networkUsedName);
        networkUsedValues = getResources().getIntArray(R.array.networkUsedValue);
        themes = getResources().getStringArray(R.array.themes);

        // Preferences is built on the application context, not this activity.
        mammutPreferences = new Preferences(MammutApp.getInstance().getContext());

        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;

        // The version text is supplied as a format argument to the common_app_version_label
        // string.
        mAppVersion.setText(getResources().getString(R.string.common_app_version_label, "1.5.13"));


        // With no session user, the logout button and phone field keep their layout defaults.
        if (user != null){
            logout.setText(getString(R.string.settings_button_logout_user, user.getUsername()));
            mPhoneNumber.setText((user.getPhoneNumber() != null) ? user.getPhoneNumber() : "");
        }

        // Needs the resource arrays and preferences set up above, because it indexes both.
        loadTextButtons();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item other than About, including the home or up button, goes through
        // onBackPressed, so the phone check also runs when leaving from the toolbar.
        switch (id) {
            case R.id.action_about:
                final Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            default:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Preselects the entry whose value equals the stored period; a later match overwrites an
     * earlier one, and no match leaves index 0. Example: if the stored period equals
     * syncFreqValues[2], the dialog opens with item 2 checked.
     */
    public void syncPeriod(View view){
        int syncIndex = 0;
        for(int i=0; i < syncFreqValues.length;i++){
            if(syncFreqValues[i] == mammutPreferences.getAutoSyncPeriod()){
                syncIndex = i;
            }
        }

        new MaterialDialog.Builder(this)
                .title(getString(R.string.settings_syncFrequency))
                .items(syncFreqNames)
                .itemsCallbackSingleChoice(syncIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (text != null){
                            mammutPreferences.setAutoSyncPeriod(syncFreqValues[which]);
                            // Reschedules the sync alarm right after storing the period, so the
                            // new interval takes effect without waiting for the old one.
                            Utils.setNextAlarm(mammutPreferences, getApplicationContext());
                            loadTextButtons();
                        }
                        return true; // allow selection
                    }
                })
                .negativeText(getString(R.string.observations_add_dialog_negative))
                .theme((getThemeSelected() == BaseActivity.getThemeMammutLight()) ? Theme.LIGHT : Theme.DARK)
                .show();
    }

    public void syncNetwork(View view){
        new MaterialDialog.Builder(this)
                .title(getString(R.string.settings_network_used))
                .items(networkUsedNames)
                .itemsCallbackSingleChoice(mammutPreferences.getAutoSyncWifiOnly() ? 0 : 1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (text != null){
                            // The choice is stored by value, not position: picking an item whose
                            // value is 1 turns Wi-Fi-only on, and any other value turns it off.
                            mammutPreferences.setAutoSyncWifiOnly((networkUsedValues[which]==1));
                            loadTextButtons();
                        }
                        return true; // allow selection
                    }
                })
                .negativeText(getString(R.string.observations_add_dialog_negative))
                .theme((getThemeSelected() == BaseActivity.getThemeMammutLight()) ? Theme.LIGHT : Theme.DARK)
                .show();
    }

    public void changeTheme(View view){
        new MaterialDialog.Builder(this)
                .title(getString(R.string.settings_theme_label))
                .items(themes)
                .itemsCallbackSingleChoice(mammutPreferences.getTheme(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (text != null) {
                            // Light is chosen by comparing the picked label with themes[0]; any
                            // other label sets dark.
                            if(text.equals(themes[0]))
                                mammutPreferences.setThemeLight();
                            else
                                mammutPreferences.setThemeDark();

                            // Restarts from HomepageActivity with the task cleared, discarding
                            // this and earlier screens.
                            Intent intent = new Intent(getApplicationContext(), HomepageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        return true; // allow selection
                    }
                })
                .negativeText(getString(R.string.observations_add_dialog_negative))
                .theme((getThemeSelected() == BaseActivity.getThemeMammutLight()) ? Theme.LIGHT : Theme.DARK)
                .show();

    }

    /**
     * Each summary is HTML: the label in bold, a line break, then the current choice in small
     * text. If the stored sync period matches no value, that summary's text is left unchanged.
     */
    public void loadTextButtons(){
        // setting button text with current selected value
        for(int i=0; i < syncFreqValues.length;i++){
            if(syncFreqValues[i] == mammutPreferences.getAutoSyncPeriod()){
                syncPeriod.setText(Html.fromHtml("<b>" + getString(R.string.settings_syncFrequency) + "</b><br/><small>"+
                        syncFreqNames[i] + "</small>"));
                break;
            }
        }
        if(mammutPreferences.getAutoSyncWifiOnly()){
            syncNetwork.setText(Html.fromHtml("<b>" + getString(R.string.settings_network_used) + "</b><br/><small>"+
                    networkUsedNames[0] + "</small>"));
        } else {
            syncNetwork.setText(Html.fromHtml("<b>" + getString(R.string.settings_network_used) + "</b><br/><small>"+
                    networkUsedNames[1] + "</small>"));
        }

        // The light label is shown only when the stored theme equals the light theme id; every
        // other value shows themes[1].
        if(mammutPreferences.getTheme() == BaseActivity.getThemeMammutLight()){
            changeTheme.setText(Html.fromHtml("<b>" + getString(R.string.settings_theme_label) + "</b><br/><small>"+
                    themes[0] + "</small>"));
        } else{
            changeTheme.setText(Html.fromHtml("<b>" + getString(R.string.settings_theme_label) + "</b><br/><small>"+
                    themes[1] + "</small>"));
        }

        phoneNumberLabel.setText(Html.fromHtml("<b>" + getString(R.string.settings_phone_number_label) + "</b>"));
    }

    /**
     * Logout runs only with internet available. It ends the session, records a SyncLog entry
     * naming the user, and opens LoginActivity in a cleared task. Offline, it only shows a
     * warning, and the session stays.
     */
    public void logout(View view){
        boolean connectivity = Utils.isInternetAvailable(this);
        if(connectivity) {
            Utils.logoutSession(this);

            new SyncLog(System.currentTimeMillis(), getResources().getString(R.string.settings_log_logout_user, user.getUsername()),SessionsManager.LOCAL_STORAGE_LOGGED_USER, false).save();

            final Intent intent = new Intent(this, LoginActivity.class);
            // Clearing the task keeps back from returning to screens of the logged-out session.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            showPopupWarningMessage(this, getString(R.string.warning_title), getResources().getString(R.string.settings_logout_no_connectivity_dialog_content));
        }
    }

    @Override
    public void onBackPressed() {

        // An empty field asks for confirmation; accepting stores an empty string and closes
        // without validating. Any other text goes through phoneNumberHandler.
        if(mPhoneNumber.getText() == null || mPhoneNumber.getText().toString().isEmpty()){
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(getResources().getString(R.string.warning_title));
            builder.content(getString(R.string.set_phone_number_is_not_set_dialog_content));
            builder.positiveText(getResources().getString(R.string.set_phone_number_is_not_set_dialog_positive));
            builder.negativeText(getResources().getString(R.string.set_phone_number_is_not_set_dialog_negative));
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // Confirming stores an empty string, so any earlier number is overwritten.
                    savePhoneInLocalStorage("");
                    finish();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                }
            });
            builder.theme((getThemeSelected() == BaseActivity.getThemeMammutLight()) ? Theme.LIGHT : Theme.DARK);
            builder.show();
        } else {
            boolean result = phoneNumberHandler();
            if (result) {
                // Only reached after phoneNumberHandler has already saved the normalised number.
                super.onBackPressed();
            } else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(getString(R.string.error_title));
                builder.content(getString(R.string.error_invalid_phone_number));
                builder.positiveText(getString(R.string.error_invalid_phone_number_dialog_proceed_anyway_button));
                builder.negativeText(getString(R.string.error_invalid_phone_number_dialog_back_button));
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Proceeding anyway stores the raw field text exactly as typed.
                        savePhoneInLocalStorage(mPhoneNumber.getText().toString());
                        finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });
                builder.theme((getThemeSelected() == BaseActivity.getThemeMammutLight()) ? Theme.LIGHT : Theme.DARK);
                builder.show();
            }
        }
    }

    /**
     * Returns true only when a session user exists and the text normalises; in that case the
     * normalised value is saved. A missing user also returns false, which leads the caller to the
     * invalid-number dialog.
     */
    private boolean phoneNumberHandler() {
        boolean result = false;
        user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        if (user != null) {
            String phoneTreated = Utils.getNumberPhoneValidFormat(this, mPhoneNumber.getText().toString(), true);
            if (phoneTreated != null) {
                savePhoneInLocalStorage(phoneTreated);
                result = true;
            }
        }
        return result;
    }

    /**
     * Does nothing when no user is logged in, so a confirmed save is then silently dropped.
     */
    private void savePhoneInLocalStorage(String textToSave) {
        user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        if (user != null) {
            user.setPhoneNumber(textToSave);
            user.save();
        }
    }
}

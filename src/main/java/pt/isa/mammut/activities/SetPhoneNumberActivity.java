/*
 * Shows a screen that asks the logged-in user for a phone number, prefilled from the session user,
 * and leads to HomepageActivity once the user saves or skips. The keyboard's enter key and the
 * save button both call savePhoneNumber. If the field is empty, a warning dialog lets the user
 * skip without saving. Otherwise the text is normalised with Utils.getNumberPhoneValidFormat and
 * stored. If it fails to normalise, a dialog offers to store the raw text anyway. Every way
 * forward clears the task, so this screen cannot be reached again with back.
 */
package pt.isa.mammut.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import pt.isa.mammut.R;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.utils.Utils;

public class SetPhoneNumberActivity extends BaseActivity {

    /**
     * Input field that is prefilled in onCreate, and whose text is rewritten with the normalised
     * number just before it is stored.
     */
    private EditText mPhoneNumber;
    private BootstrapButton buttonSave;
    /**
     * Session user, reread from SessionsManager on each save attempt; it is used to prefill the
     * field and as the object that is persisted.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_phone_number);

        // Replaces the default action bar title with the custom_actionbar layout, whose title text
        // is set below.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View customView = getLayoutInflater().inflate(R.layout.custom_actionbar, null);

        TextView title = (TextView) customView.findViewById(R.id.title_actionbar);
        title.setText(getString(R.string.set_phone_number_title));
        // A null typeface with a style makes the TextView use its default typeface in the style
        // reported by Typeface.SANS_SERIF.
        title.setTypeface(null, Typeface.SANS_SERIF.getStyle());
        actionBar.setCustomView(customView);

        // The custom view's parent is the Toolbar; zeroing its content insets lets the custom
        // title span the full bar width.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    // end of actionbar custom text

        checkUserLogged();

        mPhoneNumber = (EditText) findViewById(R.id.insertPhoneNumber);
        // Focus must be on the field before the soft keyboard is requested, so typing goes
        // straight into it.
        mPhoneNumber.requestFocus();
        showKeyboard();

        mPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                // The keyboard's done action (a null event) or a key-down saves, so one key press
                // saves once; a key-up returns false and falls through to default editor handling.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    savePhoneNumber();
                    handled = true;
                }
                return handled;
            }
        });

        buttonSave = (BootstrapButton) findViewById(R.id.savePhoneNumber);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePhoneNumber();
            }
        });

        user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        if (user != null) {
            // A null stored number becomes an empty string, so pressing save at once goes to the
            // "not set" dialog.
            mPhoneNumber.setText((user.getPhoneNumber() != null) ? user.getPhoneNumber() : "");
        }
    }

    private void showKeyboard(){
        // The field has no window token yet in onCreate, so the window shows the soft keyboard
        // when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPhoneNumber.getWindowToken(), 0);
    }

    /**
     * The caller must have checked that user is non-null. The value is written into the field,
     * read back and stored, then the app moves to a cleared homepage task. Example: a valid
     * entry's normalised form replaces the typed text before saving.
     */
    private void saveAndGoToNextFragment(String phoneTreated) {
        mPhoneNumber.setText(phoneTreated);
        user.setPhoneNumber(mPhoneNumber.getText().toString());
        user.save();
        hideKeyboard();

        final Intent intent = new Intent(getApplication(), HomepageActivity.class);
        // CLEAR_TASK with NEW_TASK makes the homepage the only activity, so back cannot return
        // here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Empty text means warn and allow skipping; otherwise the user is reread and the number is
     * normalised, then saved or confirmed. With no logged user, nothing happens.
     */
    private void savePhoneNumber(){
        if(mPhoneNumber.getText() == null || mPhoneNumber.getText().toString().isEmpty()){
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(getResources().getString(R.string.warning_title));
            builder.content(getString(R.string.set_phone_number_is_not_set_dialog_content));
            builder.positiveText(getResources().getString(R.string.set_phone_number_is_not_set_dialog_positive));
            builder.negativeText(getResources().getString(R.string.set_phone_number_is_not_set_dialog_negative));
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // Skipping leaves the stored number untouched and goes straight to the
                    // homepage.
                    hideKeyboard();
                    final Intent intent = new Intent(getApplication(), HomepageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    // Declining only dismisses the dialog, so the user stays here to type a
                    // number.
                    super.onNegative(dialog);
                }
            });
            // The dialog uses LIGHT only when the selected theme equals the light theme id; every
            // other value gives DARK.
            builder.theme((getThemeSelected() == BaseActivity.getThemeMammutLight()) ? Theme.LIGHT : Theme.DARK);
            builder.show();
        } else {
            user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
            if (user != null) {
                String phoneTreated = Utils.getNumberPhoneValidFormat(this, mPhoneNumber.getText().toString(), true);
                // A null result means the text could not be normalised.
                if (phoneTreated != null) {
                    saveAndGoToNextFragment(phoneTreated);
                } else {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.title(getString(R.string.error_title));
                    builder.content(getString(R.string.error_invalid_phone_number));
                    builder.positiveText(getString(R.string.error_invalid_phone_number_dialog_proceed_anyway_button));
                    builder.negativeText(getString(R.string.error_invalid_phone_number_dialog_back_button));
                    builder.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Proceeding anyway stores the raw field text unchanged, so setText
                            // inside saveAndGoToNextFragment leaves the field as it is.
                            saveAndGoToNextFragment(mPhoneNumber.getText().toString());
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
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}

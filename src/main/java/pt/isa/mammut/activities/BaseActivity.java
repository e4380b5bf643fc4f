/*
 * Provides the shared base for the app's screens. onCreate reads the stored theme choice from
 * Preferences and applies it before the superclass builds the window, then prepares a fade-in on
 * the content view and sets the action bar display options. onStart and onStop report the activity
 * to Google Analytics, and onResume replays the fade-in each time the screen returns. Subclasses
 * share themeSelected, which the dialog helpers use to pick a light or dark dialog theme. They
 * also share checkUserLogged, which loads the logged-in user into the static SessionsManager field
 * or sends the user to LoginActivity.
 */
package pt.isa.mammut.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.analytics.GoogleAnalytics;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.utils.Preferences;

public abstract class BaseActivity extends ActionBarActivity {
    // Theme options
    private static final int THEME_MAMMUT_LIGHT = 0;
    /**
     * These two values are what the theme preference is compared against; any other stored value
     * is treated as light in onCreate.
     */
    private static final int THEME_MAMMUT_DARK = 1;

    // Animation to the main activities
    private View view;
    private Animation mLoadAnimation;
    /**
     * Duration in milliseconds, so the fade-in lasts one second; it is reapplied on every onResume
     * before the animation starts.
     */
    private final int animationDuration = 1000;

    /**
     * Stays -1 only until onCreate runs; the switch there leaves it at 0 or 1, and later only
     * setThemeSelected can change it.
     */
    private int themeSelected = -1;

    // Preferences
    private Preferences mammutPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read the preferences to initialize variables from configuration
        mammutPreferences = new Preferences(MammutApp.getInstance().getContext());

        // First of all you must load the theme saved on preferences
        themeSelected = mammutPreferences.getTheme();

        // Now set the theme selected before the inflate
        // All the views and resources acquired must be used the context wrapper with the correct theme
        // to avoid normal behaviour of acquire the application theme. Because of that, by default
        // the available themes are Mammut Dark and Mammut Light(applications theme)
        switch(themeSelected) {
            // setTheme must run before super.onCreate, because the window and any inflated views
            // take their styling from the theme active at that moment.
            case THEME_MAMMUT_LIGHT:
                setTheme(R.style.Mammut_Light);
                break;
            case THEME_MAMMUT_DARK:
                setTheme(R.style.Mammut_Dark);
                break;
            // An unrecognised stored value, for example 5, applies the light style and rewrites
            // themeSelected to 0, so the dialog helpers choose Theme.LIGHT to match.
            default:
                setTheme(R.style.Mammut_Light);
                themeSelected = THEME_MAMMUT_LIGHT;
                break;
        }

        //And call to the superclass
        super.onCreate(savedInstanceState);

        // Initialize the view to make animation
        view = findViewById(android.R.id.content);

        // Initialize the animations needed
        mLoadAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                android.R.anim.fade_in);

        // Configure the action bar
        if (getSupportActionBar() != null) {
            // These calls sit inside the null check because the applied theme may provide no
            // support action bar.
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Get tracker.
        ((MammutApp) getApplication()).getTracker();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Report the activity start to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both fields are set in onCreate, but findViewById can return null, so the animation is
        // skipped rather than started on nothing.
        if(view != null && mLoadAnimation != null) {
            mLoadAnimation.setDuration(animationDuration);
            view.startAnimation(mLoadAnimation);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    public static int getThemeMammutLight() {return THEME_MAMMUT_LIGHT;}

    public static int getThemeMammutDark() {return THEME_MAMMUT_DARK;}

    // Check if the user exists in Local Storage, ie: Normal user or Offline Logged in device

    public void checkUserLogged() {
        // The lookup runs only while the static cached user is null; once a User is found, later
        // calls from any activity return at once.
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
            SessionsManager.LOCAL_STORAGE_LOGGED_USER = User
                    .findByUsername(SessionsManager.getInstance().getLoggedUser());
            // No local record exists for the session's username, so any saved session is logged
            // out before the login screen opens.
            if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) { // forced
                // logout
                if (SessionsManager.getInstance().isSavedSessionExists(this)) {
                    SessionsManager.getInstance().logout(
                            getApplicationContext(),
                            SessionsManager.getInstance().getLoggedUser());
                }
                Intent intent = new Intent(this, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task,
                // including this one, so Back cannot return here without a user.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    // Get current preferences

    public Preferences getPreferences() {
        return mammutPreferences;
    }

    // Utils

    public void showPopupWarningMessage(Activity act, String title, String content, MaterialDialog.ButtonCallback listener) {
        // Any exception from building or showing the dialog is printed and swallowed, so the
        // caller continues with no dialog shown.
        try {
            new MaterialDialog.Builder(act)
                    .title(title)
                    .content(content)
                    .positiveText(getResources().getString(R.string.dialog_ok_button))
                    .theme(themeSelected == THEME_MAMMUT_LIGHT ? Theme.LIGHT : Theme.DARK)
                    .callback(listener)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the overload above, but with no callback, so the OK button only dismisses the
     * dialog.
     */
    public void showPopupWarningMessage(Activity act, String title, String content) {
        try {
            new MaterialDialog.Builder(act)
                    .title(title)
                    .content(content)
                    .positiveText(getResources().getString(R.string.dialog_ok_button))
                    .theme(themeSelected == THEME_MAMMUT_LIGHT ? Theme.LIGHT : Theme.DARK)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the warning helpers, this has no try/catch, so a failure while showing the dialog
     * reaches the caller; any theme value other than light gives Theme.DARK.
     */
    public void showPopupDecision(Activity context, String title, String content, String positiveButton,String negativeButton,MaterialDialog.ButtonCallback listener) {
            new MaterialDialog.Builder(context).title(title).content(content).positiveText(positiveButton)
                    .negativeText(negativeButton).theme(getThemeSelected() == getThemeMammutLight() ? Theme.LIGHT : Theme.DARK)
                    .callback(listener).show();
    }

    public int getThemeSelected() {
        return themeSelected;
    }

    /**
     * Changes only the theme the dialog helpers pick; the activity's own style is set once, in
     * onCreate, and is not reapplied here.
     */
    public void setThemeSelected(int themeSelected) {
        this.themeSelected = themeSelected;
    }

    /**
     * Focus is read before dispatch and read again after, because handling the touch can move
     * focus to another view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (EditText.class.isInstance(v)) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen coordinate into the coordinate space of w's parent, so it
            // can be compared with getLeft and getRight. For example, with w at screen x 100 and
            // left 20, a raw x of 90 gives 90 + 20 - 100 = 10, which is below 20, so the touch is
            // outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Hide the keyboard when touching outside the focused text field
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        // The result of the normal dispatch is returned unchanged, so hiding the keyboard never
        // stops the touch reaching its target view.
        return ret;
    }

}

/*
 * Decides in onCreate whether to skip the form or show it, then sends a sign-in through the
 * session manager's authenticator. The answers come back as event bus calls in a fixed order:
 * onAuthentication saves the session and queues GetUserMeRequest, then onUserMe stores the local
 * user. mAccount is the shared marker of a pending attempt: login sets it, and failed or a
 * successful onUserMe clears it. goOn publishes the user in SessionsManager's static field before
 * leaving.
 */
package pt.isa.mammut.activities;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.squareup.otto.Subscribe;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.AuthenticationEvent;
import pt.isa.mammut.network.events.BaseEvent;
import pt.isa.mammut.network.events.GetUserEvent;
import pt.isa.mammut.network.requests.GetUserMeRequest;
import pt.isa.mammut.utils.AccountUtils;

/**
 * Sign-in screen, the launcher. A saved session goes straight on; otherwise the user signs in with
 * username and password, the session is saved, the local user is created or updated from
 * GET /users/me, and the app goes on to the phone number screen (no number yet) or the homepage.
 * Started by the account authenticator's addAccount, it reports the new account through the
 * AccountAuthenticatorResponse it was given.
 */
public class LoginActivity extends BaseActivity {

    private EditText mUsername;
    private EditText mPassword;
    private BootstrapButton mLoginButton;
    private ProgressBar mProgress;
    private TextView mError;
    /**
     * Non-null only when the account authenticator started this screen; then the saved-session
     * shortcut is skipped and goOn does not open another screen.
     */
    private AccountAuthenticatorResponse mAccountResponse;
    /**
     * The account of the sign-in now pending, or null when there is none; both event handlers
     * return early while it is null.
     */
    private Account mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

        // A saved session with its local user goes straight on.
        if (mAccountResponse == null && SessionsManager.getInstance().isSavedSessionExists(this)) {
            // If the saved session has no matching local user, the code falls through and shows
            // the form.
            User user = User.findByUsername(SessionsManager.getInstance().getLoggedUser());
            if (user != null) {
                goOn(user);
                return;
            }
        }

        setContentView(R.layout.activity_login);
        mUsername = (EditText) findViewById(R.id.loginUsername);
        mPassword = (EditText) findViewById(R.id.loginPassword);
        mLoginButton = (BootstrapButton) findViewById(R.id.loginButton);
        mProgress = (ProgressBar) findViewById(R.id.loginProgress);
        mError = (TextView) findViewById(R.id.loginError);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                login();
                return true;
            }
        });

        // Only this path registers on the bus, and the early return above skips it; onDestroy uses
        // mUsername, which is set only here, to tell the two cases apart.
        SessionsManager.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUsername != null) {
            SessionsManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_change_api) {
            startActivity(new Intent(this, ChangeApiActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void login() {
        String username = mUsername.getText().toString().trim();
        String password = mPassword.getText().toString();
        // The username is trimmed but the password is not, so a password of spaces is sent as
        // typed; either field empty shows an error and sends nothing.
        if (username.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.login_error_empty_fields));
            return;
        }
        setBusy(true);
        // Kept so that the handlers know which user they are answering for, and so that its name
        // becomes the saved session and the local user.
        mAccount = new Account(username, AccountUtils.ACCOUNT_TYPE);
        SessionsManager.getInstance().getAuthenticator().login(mAccount, password);
    }

    @Subscribe
    public void onAuthentication(AuthenticationEvent event) {
        if (mAccount == null) {
            return;
        }
        // A success flag with no result body is handled as a failure.
        if (event.isSuccess() && event.getResult() != null) {
            // The password is read again from the field and saved with the token from the answer;
            // the queued request answers through onUserMe.
            SessionsManager.getInstance().saveAsCurrentSession(this, mAccount, mAccountResponse,
                    mAccount.name, mPassword.getText().toString(), event.getResult().getToken());
            MammutApp.getJobManager().addJobInBackground(new GetUserMeRequest());
        } else {
            failed(event, R.string.login_error_failed);
        }
    }

    @Subscribe
    public void onUserMe(GetUserEvent event) {
        if (mAccount == null) {
            return;
        }
        if (event.isSuccess() && event.getResult() != null) {
            // An existing local user keeps its other fields; only the name and email are refreshed
            // from the answer.
            User user = User.findByUsername(mAccount.name);
            if (user == null) {
                user = new User(mAccount.name, event.getResult().getName(), event.getResult().getEmail(), null);
            } else {
                user.setName(event.getResult().getName());
                user.setEmail(event.getResult().getEmail());
            }
            user.save();
            // Cleared before leaving, so that any later event reaching this screen is ignored.
            mAccount = null;
            goOn(user);
        } else {
            failed(event, R.string.login_error_user);
        }
    }

    private void failed(BaseEvent event, int messageId) {
        mAccount = null;
        setBusy(false);
        // The message resource takes the status code as its format argument; an API error message,
        // if present, is appended after a colon, for example ": JOB_CLOSED_BY_USER".
        String message = getString(messageId, event.getStatusCode());
        if (event.getError() != null && event.getError().getMessage() != null) {
            message += ": " + event.getError().getMessage();
        }
        showError(message);
    }

    private void goOn(User user) {
        // Static field that other screens read as the signed-in user, for example the sync screen.
        SessionsManager.LOCAL_STORAGE_LOGGED_USER = user;
        if (mAccountResponse == null) {
            // A null or empty phone number sends the user to the phone number screen first.
            Class<?> next = (user.getPhoneNumber() == null || user.getPhoneNumber().isEmpty())
                    ? SetPhoneNumberActivity.class : HomepageActivity.class;
            Intent intent = new Intent(this, next);
            // Clearing the task means that Back from the next screen does not return to this form.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // The screen finishes in both cases; when the authenticator started it, it just returns to
        // its caller.
        finish();
    }

    private void setBusy(boolean busy) {
        // The button is disabled while a request runs, so a tap cannot start a second sign-in; an
        // old error is hidden only when work starts.
        mLoginButton.setEnabled(!busy);
        mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        if (busy) {
            mError.setVisibility(View.GONE);
        }
    }

    private void showError(String message) {
        mError.setText(message);
        mError.setVisibility(View.VISIBLE);
    }
}

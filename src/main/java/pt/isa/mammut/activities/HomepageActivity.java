/*
 * Shows the home screen for the cached logged-in user: their name, the last sync time and three
 * buttons with counts of pending, started and closed jobs, the first two also counting jobs
 * scheduled for today. onResume registers this instance in the static context field, resets the
 * sync indicator, refreshes the counts and runs the sync receiver's logic directly. The static
 * syncAnimation method lets code on any thread start the spinner on whichever instance is
 * registered, and onStop clears the registration. The job buttons open JobsActivity with the
 * chosen job type.
 */
package pt.isa.mammut.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.syncManager.SyncActivity;
import pt.isa.mammut.activities.syncManager.service.SyncBroadcastReceiver;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.JobHomepage;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.utils.Utils;

public class HomepageActivity extends BaseActivity {

	/**
	 * Refreshed from SessionsManager in checkJobs; the three check*Jobs methods dereference it, so
	 * they are called only after checkJobs has found it non-null.
	 */
	private User user = null;
	private TextView mActiveUser;

	private TextView mLastSync;
	private Button pendingButton;
	private Button startedButton;
	private Button closedButton;
	private ImageView pendingImage;
	private ImageView startedImage;
	private ImageView closedImage;
	private ProgressBar syncAnimation;
	private Animation animFadeIn;
    private Animation animSync;
	private Animation popEnter;
	private Animation popEnterLong;
	private Animation popEnterxLong;
	private Animation enterRight;
	private Animation enterRightLong;
	private Animation enterRightxLong;
	private TextView labelClosedJobs;
	private TextView labelStartedJobs;
	private TextView labelPendingJobs;
	/**
	 * Static copy of this window's focus state, updated in onWindowFocusChanged.
	 */
	public static boolean hasFocus = false;
	/**
	 * Set in onResume only when empty and cleared in onStop, so between those calls it refers to
	 * the visible instance.
	 */
	public static HomepageActivity context = null;

	/**
	 * Safe to call from any thread because the work is posted to the UI thread; context is checked
	 * again inside the Runnable because onStop may clear it after the post but before the run.
	 */
	public static void syncAnimation() {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					if (context != null) {
						context.syncAnimStart();
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);

		// Used without a null check, so this screen relies on the theme applied in
		// BaseActivity.onCreate providing a support action bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View customView = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
		TextView title = (TextView) customView.findViewById(R.id.title_actionbar);
        title.setText(getString(R.string.homepage_title));
		title.setTypeface(null, Typeface.SANS_SERIF.getStyle());
		actionBar.setCustomView(customView);
		// After setCustomView the custom view sits inside the Toolbar; zero insets let it span the
		// full width with no leading gap.
		Toolbar parent = (Toolbar) customView.getParent();
		parent.setContentInsetsAbsolute(0, 0);

		animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
		animSync = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
		popEnter = AnimationUtils.loadAnimation(this, R.anim.popenter);
		popEnterLong = AnimationUtils.loadAnimation(this, R.anim.popenter_long);
		popEnterxLong = AnimationUtils.loadAnimation(this,
				R.anim.popenter_xlong);
		enterRight = AnimationUtils.loadAnimation(this,
				R.anim.enter_right_to_left);
		enterRightLong = AnimationUtils.loadAnimation(this,
				R.anim.enter_right_to_left_long);
		enterRightxLong = AnimationUtils.loadAnimation(this,
				R.anim.enter_right_to_left_xlong);

		labelClosedJobs = (TextView) findViewById(R.id.labelClosedJobs);
		labelStartedJobs = (TextView) findViewById(R.id.labelStartedJobs);
		labelPendingJobs = (TextView) findViewById(R.id.labelPendingJobs);

		pendingButton = (Button) findViewById(R.id.buttonPendingJobs);
		startedButton = (Button) findViewById(R.id.buttonStartedJobs);
		closedButton = (Button) findViewById(R.id.buttonClosedJobs);

		pendingImage = (ImageView) findViewById(R.id.imagePendingJobs);
		startedImage = (ImageView) findViewById(R.id.imageStartedJobs);
		closedImage = (ImageView) findViewById(R.id.imageClosedJobs);

		mActiveUser = (TextView) findViewById(R.id.userActive);

		mLastSync = (TextView) findViewById(R.id.lastSync);
		syncAnimation = (ProgressBar) findViewById(R.id.syncAnimation);

		// Each row gets its own animation variant, and a row's image and label share one Animation
		// instance so they play together.
		pendingButton.setAnimation(enterRight);
		startedButton.setAnimation(enterRightLong);
		closedButton.setAnimation(enterRightxLong);
		pendingImage.setAnimation(popEnter);
		startedImage.setAnimation(popEnterLong);
		closedImage.setAnimation(popEnterxLong);
		labelPendingJobs.setAnimation(popEnter);
		labelStartedJobs.setAnimation(popEnterLong);
		labelClosedJobs.setAnimation(popEnterxLong);

		// Check if internal session exists
		checkUserLogged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_homepage, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Register in a static variable.
		if (context == null)
			context = this;

		// Show the user info
		mActiveUser.setVisibility(View.VISIBLE);
		mLastSync.setVisibility(View.VISIBLE);
		// syncAnimEnd(false) already calls checkJobs, so the counts are computed twice on each
		// resume.
		syncAnimEnd(false);
		checkJobs();
		// Runs the receiver's onReceive directly with a null Intent, so that method must handle a
		// null Intent.
		checkService();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Unregister sync callback.
		context = null;
	}

	public void syncAnimStart() {
		// Only switches when the spinner is hidden, so repeated calls during one sync do not
		// toggle the views again.
		if (syncAnimation.getVisibility() == View.GONE) {
			syncAnimation.setIndeterminate(true);
			syncAnimation.setVisibility(View.VISIBLE);
			mActiveUser.setVisibility(View.GONE);
			mLastSync.setVisibility(View.GONE);
		}
	}

	public void syncAnimEnd(boolean withError) {
		syncAnimation.setIndeterminate(false);
		syncAnimation.setVisibility(View.GONE);
		mActiveUser.setVisibility(View.VISIBLE);
		mLastSync.setVisibility(View.VISIBLE);
		// After a failed sync the job counts keep their previous text.
		if (!withError)
			checkJobs();
	}

	public void checkJobs() {

		// With no cached user nothing is updated, and the labels keep their layout text.
		user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;

		if (user != null) {
			mActiveUser.setText(getString(R.string.common_active_user_label, user.getName(), user.getUsername()));
			// The last sync value is stored as text and parsed with Long.valueOf. The job counts
			// refresh only once a sync has happened; otherwise the buttons keep their earlier
			// text.
			if (user.getLastSync() != null) {
				mLastSync.setAnimation(null);
				mLastSync.setText(getString(R.string.homepage_title_last_sync, Utils.parseTimestampToStringDateTime(Long.valueOf(user.getLastSync()), DateFormat.MEDIUM, DateFormat.SHORT)));
				checkPendingJobs();
				checkStartedJobs();
				checkClosedJobs();
			} else {
				mLastSync.setText(getString(R.string.last_sync_never));
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		HomepageActivity.hasFocus = hasFocus;
	}

	public void checkPendingJobs() {
		List<Job> jobs = user.getJobs(JobHomepage.PENDING);

		{
			if (jobs != null && jobs.size() > 0) {
				int numberOfJobsToday = 0;

				int numberOfJobs = jobs.size();

				String jobsString;
				// Picks the singular string for exactly one job. For example, three pending jobs
				// with one dated today give the base text with 3 and the plural string, then one
				// appended part with 1.
				if (jobs.size() == 1) {
					jobsString = getString(R.string.job_schedule);
				} else {
					jobsString = getString(R.string.jobs_schedule);
				}

				pendingButton.setText(getString(R.string.homepage_button_text_base, numberOfJobs, jobsString));

				// Count the jobs scheduled for today.
				for (Job j : jobs) {
					if (j.getDateSchedule() != null) {
						Date todayDate = new Date();
						Date jobDate = Utils.convertToDateFromISOString(j.getDateSchedule());
						// Compares day of month, month and year of java.util.Date in the default
						// time zone, so the time of day is ignored; a null or unparsable schedule
						// date is not counted.
						if (jobDate != null && jobDate.getDate() == todayDate.getDate() &&
								jobDate.getMonth() == todayDate.getMonth() &&
								jobDate.getYear() == todayDate.getYear()) {
							numberOfJobsToday++;
						}
					}
				}
				// The today suffix is appended only when at least one job matches, so a button
				// never shows a zero count for today.
				if (numberOfJobsToday > 0) {
					pendingButton.append(getString(R.string.homepage_button_append_text_base, numberOfJobsToday, getString(R.string.today_jobs)));
				}
			} else {
				pendingButton.setText(getString(R.string.homepage_no_pending_jobs));
			}
		}
	}

	public void checkStartedJobs() {
		List<Job> jobs = user.getJobs(JobHomepage.STARTED);

		{
			if (jobs != null && jobs.size() > 0) {
				int numberOfJobsToday = 0;

				int numberOfJobs = jobs.size();

				String jobsString;
				if (jobs.size() == 1) {
					jobsString = getString(R.string.started_job);
				} else {
					jobsString = getString(R.string.started_jobs);
				}

				startedButton.setText(getString(R.string.homepage_button_text_base, numberOfJobs, jobsString));

				// Count the jobs scheduled for today.
				for (Job j : jobs) {
					if (j.getDateSchedule() != null) {
						Date todayDate = new Date();
						Date jobDate = Utils.convertToDateFromISOString(j.getDateSchedule());
						// Same calendar-day test as for pending jobs; jobs with no schedule date
						// are left out of the today count.
						if (jobDate != null && jobDate.getDate() == todayDate.getDate() &&
								jobDate.getMonth() == todayDate.getMonth() &&
								jobDate.getYear() == todayDate.getYear()) {
							numberOfJobsToday++;
						}
					}
				}
				if (numberOfJobsToday > 0) {
					startedButton.append(getString(R.string.homepage_button_append_text_base, numberOfJobsToday, getString(R.string.today_jobs)));
				}
			} else {
				startedButton.setText(getString(R.string.no_started_jobs));
			}
		}
	}

	public void checkClosedJobs() {
		List<Job> jobs = user.getJobs(JobHomepage.CLOSED);

		// Closed jobs get only a total, with no today count, and use their own base string.
		if (jobs != null && jobs.size() > 0) {
			int numberOfJobs = jobs.size();
			String jobsString;
			if (jobs.size() == 1) {
				jobsString = getString(R.string.closed_job);
			} else {
				jobsString = getString(R.string.closed_jobs);
			}
			closedButton.setText(getString(R.string.homepage_button_closed_text_base, numberOfJobs, jobsString));
		} else {
			closedButton.setText(getString(R.string.no_closed_jobs));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.action_sync:
			Intent syncIntent = new Intent(this, SyncActivity.class);
			startActivity(syncIntent);
			break;
		}

		// The Settings or Sync screen has already been started by this point; the return value
		// still comes from the superclass for every item.
		return super.onOptionsItemSelected(item);
	}

	public void listJobs(JobHomepage type) {
		Intent intent = new Intent(this, JobsActivity.class);
		// The job type travels as its enum ordinal under the JOBTYPE key, so the receiving screen
		// must map it back by position, and reordering JobHomepage changes which type each number
		// means.
		intent.putExtra(BundleKey.JOBTYPE.toString(), type.ordinal());
		startActivity(intent);
	}

	public void listStartedJobs(View view) {
		listJobs(JobHomepage.STARTED);
	}

	public void listClosedJobs(View view) {
		listJobs(JobHomepage.CLOSED);
	}

	public void listPendingJobs(View view) {
		listJobs(JobHomepage.PENDING);
	}

	private void checkService() {
		// to reuse here the logic from @SyncBroadcastReceiver
		BroadcastReceiver receiver = new SyncBroadcastReceiver();
		receiver.onReceive(this, null);
	}
}

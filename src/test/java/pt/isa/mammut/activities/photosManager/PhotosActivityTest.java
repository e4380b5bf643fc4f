/*
 * Tests PhotosActivity and SinglePhotoActivity, with camera and gallery results fed back through
 * Robolectric's shadow activity. Jobs come from JobsTestData, the test writes the camera's picture
 * to the file the capture request names, and a RoboCursor on the content resolver answers the
 * gallery pick. Photo rows are saved from work that finishes later, so counts are awaited with
 * ApiStandIn.await. Other tests cover a capture result arriving after the screen is rebuilt from
 * saved state, a real long press on a cell, and deleting a photo whose row is already gone.
 */
package pt.isa.mammut.activities.photosManager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;

import javax.imageio.ImageIO;

import pt.isa.mammut.ApiStandIn;
import pt.isa.mammut.R;
import pt.isa.mammut.fragments.job.JobsTestData;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photos of a job, as the job screens open them to close it: taken with the camera and picked
 * from the gallery (each answering with its result), viewed one at a time and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest {

    /**
     * Idles the main looper so the confirmation dialog is shown, then taps the given button of the
     * latest dialog.
     */
    private static void press(DialogAction action) {
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
    }

    /**
     * Writes a PNG of the given size with ImageIO and closes the stream, so the file is complete
     * before anything decodes it.
     */
    private static void picture(OutputStream out, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        out.close();
    }

    /** The screen as the job screens open it for a close. */
    private static Intent photosOf(Job job) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosActivity.class);
        // The job is passed by its local database id, not its API id.
        intent.putExtra(BundleKey.JOBID.toString(), job.getId());
        intent.putExtra(BundleKey.IS_CLOSE.toString(), true);
        intent.putExtra(BundleKey.THEME_LIGHT.toString(), true);
        return intent;
    }

    /** The camera writes its picture where the request asks it to. */
    private static File shoot(Job job, ShadowActivity.IntentForResult camera, int width, int height) throws Exception {
        // The file name is the last path segment of the EXTRA_OUTPUT URI, and the folder is
        // Mammut/<apiId> on external storage; for job 72102 that is Mammut/72102/<name>, the
        // folder the URI in the first test points to.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(Environment.getExternalStorageDirectory(), "Mammut/" + job.getApiId() + "/" + output.getLastPathSegment());
        picture(new FileOutputStream(shot), width, height);
        return shot;
    }

    @Test
    public void photosAreTakenPickedViewedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobsTestData.forgetFileProviderRoots();
        final Job job = JobsTestData.job(JobsTestData.signIn(), 72102, "INSTALLATION", JobState.OPEN,
                SyncState.NOT_SYNCED, true, null, null);
        ActivityController<PhotosActivity> controller = Robolectric.buildActivity(PhotosActivity.class, photosOf(job)).setup();
        PhotosActivity photos = controller.get();
        TextView missing = (TextView) photos.findViewById(R.id.textMissingPhotos);
        GridView grid = (GridView) photos.findViewById(R.id.imageGallery);

        // No photo yet: the camera opens at once; it writes its picture where it is asked to.
        assertEquals("2 photos are needed to close the job", missing.getText().toString());
        // The capture request is started for a result during setup, with no tap.
        ShadowActivity.IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI path holds job 72102's folder under the provider's mammut_photos root.
        assertEquals("content://pt.isa.rainville.mammut.provider/mammut_photos/72102/" + output.getLastPathSegment(),
                output.toString());
        shoot(job, camera, 1600, 1200);
        // RESULT_OK comes with no data, since the picture is already at the requested location.
        shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ApiStandIn.await("the taken photo", () -> job.getPhotos().size() == 1);
        Photo taken = job.getPhotos().get(0);
        // File names count the job's photos: the first starts with P1_, the second with P2_, both
        // ending in .iphoto.
        assertTrue(taken.getFilename(), taken.getFilename().matches("P1_.*\\.iphoto"));
        // Rescaled to the bounds: the host decodes the capture at a square stand-in size, a device
        // at its own 4:3, and either comes out 768 high.
        assertEquals(768, BitmapFactory.decodeFile(taken.getPath()).getHeight());

        // The gallery answers with the picked picture's content URI.
        shadowOf(photos).clickMenuItem(R.id.action_get_gallery);
        ShadowActivity.IntentForResult gallery = shadowOf(photos).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        picture(new FileOutputStream(picked), 600, 800);
        // The URI names no real content; the cursor set below maps it to the picked file's path in
        // the DATA column.
        Uri pickedUri = Uri.parse("content://gallery.example/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{picked.getPath()}});
        shadowOf(app.getContentResolver()).setCursor(pickedUri, cursor);
        shadowOf(photos).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(pickedUri));
        // Both the stored rows and the grid adapter must reach 2 before going on.
        ApiStandIn.await("the picked photo", () -> job.getPhotos().size() == 2 && grid.getAdapter().getCount() == 2);
        Photo fromGallery = job.getPhotos().get(1);
        assertTrue(fromGallery.getFilename(), fromGallery.getFilename().matches("P2_.*\\.iphoto"));
        // The 600 x 800 pick also comes out 768 high.
        assertEquals(768, BitmapFactory.decodeFile(fromGallery.getPath()).getHeight());
        // With two photos the notice that asked for 2 is hidden.
        assertEquals(View.GONE, missing.getVisibility());

        // A tap shows one photo, which can be deleted there.
        grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));
        SinglePhotoActivity single = Robolectric.buildActivity(SinglePhotoActivity.class,
                shadowOf(photos).getNextStartedActivity()).setup().get();
        // The single photo screen's title is the file name.
        assertEquals(fromGallery.getFilename(), single.getSupportActionBar().getTitle());
        assertNotNull(single.photoView.getDrawable());
        shadowOf(single).clickMenuItem(R.id.action_delete);
        press(DialogAction.POSITIVE);
        // Deleting finishes the screen, and the file is gone.
        ApiStandIn.await("the deletion", single::isFinishing);
        assertFalse(new File(fromGallery.getPath()).exists());

        // Back on the grid, a long press deletes the other one.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, grid.getAdapter().getCount());
        // The long-click listener is called directly for position 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, grid.getItemIdAtPosition(0));
        press(DialogAction.POSITIVE);
        // Deleting the last photo empties storage and the grid and shows the notice again.
        ApiStandIn.await("the deletion", () -> job.getPhotos().isEmpty() && grid.getAdapter().getCount() == 0);
        assertFalse(new File(taken.getPath()).exists());
        assertEquals(View.VISIBLE, missing.getVisibility());
    }

    @Test
    public void aCaptureIsKeptOnceWhenTheScreenIsRecreatedMeanwhile() throws Exception {
        JobsTestData.forgetFileProviderRoots();
        final Job job = JobsTestData.job(JobsTestData.signIn(), 72104, "INSTALLATION", JobState.OPEN,
                SyncState.NOT_SYNCED, true, null, null);
        ActivityController<PhotosActivity> controller = Robolectric.buildActivity(PhotosActivity.class, photosOf(job)).setup();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The picture is written before the screen goes away.
        shoot(job, camera, 1600, 1200);

        // The process ends while the camera is open: the screen comes back from its saved state
        // and then gets the camera's answer.
        Bundle state = new Bundle();
        // saveInstanceState comes before destroy, so the rebuilt screen gets the state the first
        // one saved.
        controller.pause().stop().saveInstanceState(state).destroy();
        // The same intent and state rebuild the screen, and the result is delivered before resume,
        // as after the process is restarted.
        final ActivityController<PhotosActivity> again = Robolectric.buildActivity(PhotosActivity.class, photosOf(job))
                .create(state).start().restoreInstanceState(state).postCreate(state);
        // The result carries the request code of the first screen's capture.
        shadowOf(again.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        again.resume().visible();
        // The wait ends only when one photo is stored and no processing dialog is showing.
        ApiStandIn.await("the taken photo", () -> job.getPhotos().size() == 1
                && (again.get().processingDialog == null || !again.get().processingDialog.isShowing()));
        shadowOf(Looper.getMainLooper()).idle();
        // No MaterialDialog may have been shown, so the rebuilt screen took the result without an
        // error dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("no error is shown", shown instanceof MaterialDialog);
        }
        // Exactly one cell: the capture is kept once.
        assertEquals(1, again.get().gridview.getAdapter().getCount());
    }

    @Test
    public void everyCellShowsAndALongPressOnlyAsksToDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Job job = JobsTestData.job(JobsTestData.signIn(), 72103, "INSTALLATION", JobState.OPEN,
                SyncState.NOT_SYNCED, true, null, null);
        File file = new File(app.getCacheDir(), "P1.iphoto");
        picture(new FileOutputStream(file), 400, 300);
        // A photo row with a local file to show.
        new Photo(file.getName(), file.getPath(), false, job).save();
        // A record with no local path yet still has its cell.
        new Photo("P2.iphoto", false, job).save();
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, photosOf(job)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Both rows get a cell, the one with no path as well.
        assertEquals(2, photos.gridview.getChildCount());

        // A finger held on a cell past the long-press time, then lifted.
        View cell = photos.gridview.getChildAt(0);
        // The touch lands at the center of the first cell, in grid coordinates.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        photos.gridview.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past tap timeout plus long-press timeout plus 100 ms lets the long press fire
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        photos.gridview.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.photos_delete_message),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // The long press only asks; no photo screen opens.
        assertNull(shadowOf(photos).getNextStartedActivity());
    }

    @Test
    public void deletingAPhotoAlreadyGoneClosesItsScreen() throws Exception {
        Job job = JobsTestData.job(JobsTestData.signIn(), 72105, "INSTALLATION", JobState.OPEN,
                SyncState.NOT_SYNCED, true, null, null);
        // The row is saved to get an id and then deleted, so the id matches no row.
        Photo gone = new Photo("P1.iphoto", "/nowhere/P1.iphoto", false, job);
        gone.save();
        long id = gone.getId();
        gone.delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePhotoActivity.class);
        intent.putExtra(BundleKey.PHOTO_ID.toString(), id);
        intent.putExtra(BundleKey.THEME_LIGHT.toString(), true);
        SinglePhotoActivity single = Robolectric.buildActivity(SinglePhotoActivity.class, intent).setup().get();
        shadowOf(single).clickMenuItem(R.id.action_delete);
        // Deleting a photo with no row closes the screen at once.
        assertTrue(single.isFinishing());
    }
}

/*
 * Shows a job's photos in a grid, adds new ones from the camera or the gallery, and deletes them
 * on a long press. goToCamera names a file in the job's folder on external storage and keeps its
 * path in selectedImagePath. Through onSaveInstanceState that path survives the process being
 * killed, so either onActivityResult or onRestoreInstanceState hands the capture to TakePhotoTask.
 * That task calls back into scaleBitmap and rotateBitMap, saves a Photo for mJob, then refreshes
 * the grid and calls checkPhotos. onResume rebuilds the adapter from the job's stored photos, and
 * checkPhotos shows a warning while fewer than numPhotosMin photos exist.
 */
package pt.isa.mammut.activities.photosManager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Photo;

public class PhotosActivity extends BaseActivity {

    //ARG KEYS
    public final int CAMERA_REQUEST = 10;
    public final int GALLERY_REQUEST = 20;
    /**
     * The first %s is a sequence number and the second the capture timestamp; goToCamera fills
     * both.
     */
    public final String JOB_FILENAME = "P%s_%s.iphoto";
    public final String MAIN_DIR = "Mammut";
    /**
     * Uses only characters valid in file names, with a literal h and s marking hours and seconds.
     */
    public  final String TIMESTAMP_FORMAT = "yyyy-MM-dd_HH'h'mm's'ss";
    /**
     * These are the bounds scaleBitmap uses: 1024 caps a landscape width, and 768 caps a portrait
     * or square height.
     */
    public final int MAX_WIDTH = 1024;
    public final int MAX_HEIGHT = 768;
    /**
     * JPEG quality, from 0 to 100, that TakePhotoTask uses when it writes a capture back to its
     * file.
     */
    public int IMAGE_QUALITY = 60;
    /**
     * TakePhotoTask dismisses this dialog when it finishes; onDestroy dismisses any dialog still
     * showing.
     */
    public ProgressDialog processingDialog = null;
    /**
     * Set from inClose: 2 when closing, 1 otherwise. checkPhotos compares the job's photo count
     * against it.
     */
    public int numPhotosMin = 0;

    //local vars
    public GridView gridview;
    public Job mJob;
    /**
     * Absolute path of the file the camera is writing to; null when no capture is pending.
     */
    public String selectedImagePath;
    public String jobDir;
    /**
     * True between launching the camera and handling its result. It is saved with the state so a
     * restored screen knows the pending path is a capture.
     */
    public boolean isFromTakePhoto = false;
    public Boolean inClose;
    public Boolean themeLight;
    public Long jobId;
    public String textPhotosMin = "";
    public TextView textMissingPhotos;
    public ImageView imgMissingPhotos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);

        // Mode flags and the job id come from the launch extras; onRestoreInstanceState later
        // overwrites them with the saved copies.
        Bundle parameters = getIntent().getExtras();
        inClose = parameters.getBoolean(BundleKey.IS_CLOSE.toString());
        themeLight = parameters.getBoolean(BundleKey.THEME_LIGHT.toString());
        jobId = parameters.getLong(BundleKey.JOBID.toString());

        numPhotosMin = inClose ? 2 : 1;
        // Loads the stored Job row; jobDir, checkPhotos and the grid all depend on it.
        mJob = Job.findById(Job.class, jobId);

        gridview = (GridView) findViewById(R.id.imageGallery);
        textMissingPhotos = (TextView) findViewById(R.id.textMissingPhotos);
        imgMissingPhotos = (ImageView) findViewById(R.id.imageMissingPhotos);

        // Folder relative to external storage, one per job and keyed by the job's API id;
        // goToCamera creates it.
        jobDir = MAIN_DIR + "/" + mJob.getApiId();

        // A path passed in the extras is processed only when its file exists and the saved state
        // marks a pending camera capture.
        String path = parameters.getString(BundleKey.NEW_PHOTO.toString(), null);

        if (path != null && !path.isEmpty()) {
            File photoFile = new File(path);
            if (photoFile != null && photoFile.exists()) {
                selectedImagePath = path;
                try {
                    // On a fresh start savedInstanceState is null, so this call throws and the
                    // catch leaves the flag false.
                    isFromTakePhoto = savedInstanceState.getBoolean(BundleKey.IS_FROM_TAKEPHOTO.toString(), false);
                } catch (Exception e) {
                    isFromTakePhoto = false;
                }
                if (isFromTakePhoto) {
                    //todo we have to put loadingscreen
                    TakePhotoTask task = new TakePhotoTask(selectedImagePath, this);
                    task.execute();
                    // Cleared so onSaveInstanceState stops carrying the path and the capture is
                    // not processed a second time.
                    selectedImagePath = null;
                    isFromTakePhoto = false;
                }
            }
        }
        // Opens the camera at once when the job has no photos yet, on a fresh start only: a
        // recreated screen keeps the capture still pending from its saved state.
        if (savedInstanceState == null)
            goToCameraIfNoPhotos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_gallery, menu);
        return true;
    }

    /**
     * A null list is treated the same as an empty one.
     */
    private void goToCameraIfNoPhotos() {

        List photoList = mJob.getPhotos();
        if (photoList == null || photoList.size() == 0) {
            goToCamera();
        }

    }

    /**
     * Returns true only when the camera intent was sent. Returns false after warning the user when
     * the folder cannot be listed.
     */
    private boolean goToCamera() {
        // Set before any check, so a saved state records the capture as pending.
        isFromTakePhoto = true;
        boolean cameraStarted = false;
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date());
        File imagesFolder = new File(Environment.getExternalStorageDirectory(), jobDir);
        // mkdirs does nothing when the folder already exists; listFiles below is what tells
        // whether the folder is usable.
        imagesFolder.mkdirs();
        // listFiles returns null when the path is not a readable directory, which is how
        // unavailable external storage shows up here.
        if (imagesFolder.listFiles() == null) {
            //may be no external memory
            showPopupWarningMessage(this, getString(R.string.error_title), getString(R.string.photos_error_external_memory));
        } else {
            // The sequence number is one more than the number of files already in the folder: with
            // 3 files present, the name is P4_ followed by the timestamp and .iphoto.
            String filename = String.format(JOB_FILENAME, imagesFolder.listFiles().length + 1, timeStamp);

            File image = new File(imagesFolder, filename);
            Uri selectedImageUri;
            // From Android 7, passing a file URI to another app throws FileUriExposedException, so
            // the camera gets a FileProvider content URI instead. Its authority must match a
            // provider the app declares. In both branches selectedImagePath holds the real file
            // path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                selectedImagePath = image.getAbsolutePath();
                selectedImageUri = FileProvider.getUriForFile(this, "pt.isa.rainville.mammut.provider", image);
            }else{
                selectedImagePath = Uri.fromFile(image).getPath();
                selectedImageUri = Uri.fromFile(image);
            }
            // EXTRA_OUTPUT makes the camera write the full image to this file rather than return a
            // thumbnail in the result intent.
            imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);

            startActivityForResult(imageIntent, CAMERA_REQUEST);
            cameraStarted = true;
        }
        return cameraStarted;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isSucess = false;
        int id = item.getItemId();

        // Any item other than the two photo actions, such as the home button, closes the screen.
        switch (id) {
            case R.id.action_take_photo:
                isSucess = goToCamera();
                break;
            case R.id.action_get_gallery:
                // A gallery pick is not a capture, so no pending camera path is kept for it.
                isFromTakePhoto = false;
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, GALLERY_REQUEST);
                isSucess = true;
                break;
            default:
                isSucess = true;
                finish();
                break;
        }

        return isSucess;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {

        // The pending camera path must survive process death so the photo can be processed when
        // the camera returns: onRestoreInstanceState then processes it.
        if (selectedImagePath != null && !selectedImagePath.isEmpty())
            savedState.putString(BundleKey.NEW_PHOTO.toString(), selectedImagePath);
        // onRestoreInstanceState reads these back and reloads mJob and jobDir from the saved id.
        savedState.putBoolean(BundleKey.IS_FROM_TAKEPHOTO.toString(), isFromTakePhoto);
        savedState.putBoolean(BundleKey.IS_CLOSE.toString(), inClose);
        savedState.putBoolean(BundleKey.THEME_LIGHT.toString(), themeLight);
        savedState.putLong(BundleKey.JOBID.toString(), jobId);

        super.onSaveInstanceState(savedState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Each key is checked before it is read, so a bundle without that key keeps the value
        // onCreate took from the extras.
        if(savedInstanceState.containsKey(BundleKey.IS_CLOSE.toString())) {
            inClose = savedInstanceState.getBoolean(BundleKey.IS_CLOSE.toString());
            numPhotosMin = inClose ? 2 : 1;
        }
        if(savedInstanceState.containsKey(BundleKey.THEME_LIGHT.toString()))
            themeLight = savedInstanceState.getBoolean(BundleKey.THEME_LIGHT.toString());
        if(savedInstanceState.containsKey(BundleKey.JOBID.toString())) {
            jobId = savedInstanceState.getLong(BundleKey.JOBID.toString());
            mJob = Job.findById(Job.class, jobId);
            jobDir = MAIN_DIR + "/" + mJob.getApiId();
        }
        // A pending capture is processed here only if its file still exists; the path and the flag
        // are then cleared so onActivityResult skips it.
        if(savedInstanceState.containsKey(BundleKey.NEW_PHOTO.toString())){
            String path = savedInstanceState.getString(BundleKey.NEW_PHOTO.toString());
            if(savedInstanceState.containsKey(BundleKey.IS_FROM_TAKEPHOTO.toString()))
                isFromTakePhoto = savedInstanceState.getBoolean(BundleKey.IS_FROM_TAKEPHOTO.toString());
            if(path != null && !path.isEmpty() && isFromTakePhoto){
                File photoFile = new File(path);
                if (photoFile.exists()) {
                    selectedImagePath = path;
                    TakePhotoTask task = new TakePhotoTask(selectedImagePath, this);
                    task.execute();
                    selectedImagePath = null;
                    isFromTakePhoto = false;
                }
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Computes the shortfall as numPhotosMin minus the stored count, with a null list counting as
     * none. For example, closing with one photo gives 2 - 1 = 1, so the warning shows; at 0 or
     * below it is hidden.
     */
    public void checkPhotos(){
        List photoList = mJob.getPhotos();
        int numPhotos = numPhotosMin;

        if(photoList != null){
            numPhotos = numPhotos - photoList.size();
        }

        if(numPhotos > 0){
            // Picks the close or cancel plural text. Both the plural choice and the formatted
            // number use numPhotosMin, not the shortfall.
            textPhotosMin = inClose ? getResources().getQuantityString(R.plurals.message_missing_photos_close,numPhotosMin, numPhotosMin ) : getResources().getQuantityString(R.plurals.message_missing_photos_cancel,numPhotosMin, numPhotosMin );
            textMissingPhotos.setText(String.format(textPhotosMin,numPhotosMin));

            textMissingPhotos.setVisibility(View.VISIBLE);
            imgMissingPhotos.setVisibility(View.VISIBLE);
        }else{

            textMissingPhotos.setVisibility(View.GONE);
            imgMissingPhotos.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        checkPhotos();

        // Builds a new adapter from a fresh query every time, so changes made while the screen was
        // hidden appear when it returns.
        gridview.setAdapter(new ImageAdapter(this, mJob.getPhotos()));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped item is looked up by position in the current adapter, whose list
                // TakePhotoTask may have replaced with setPhotoList.
                Photo photo = ((ImageAdapter) gridview.getAdapter()).getItem(position);

                Intent intent = new Intent(PhotosActivity.this, SinglePhotoActivity.class);
                Bundle b = new Bundle();
                b.putLong(BundleKey.PHOTO_ID.toString(), photo.getId());
                b.putBoolean(BundleKey.THEME_LIGHT.toString(), themeLight);
                intent.putExtras(b);
                startActivity(intent);

            }
        });

        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                final Photo photo = ((ImageAdapter) gridview.getAdapter()).getItem(position);

                // The file handle is created before the dialog so the confirm callback can pass
                // both the row and its file to DeletePhotoTask.
                final File itemSelected = new File(photo.getPath());

                MaterialDialog.Builder builder = new MaterialDialog.Builder(PhotosActivity.this);
                builder.title(getResources().getString(R.string.warning_title));
                builder.content(getResources().getString(R.string.photos_delete_message));
                builder.positiveText(getResources().getString(R.string.photos_delete_positive));
                builder.negativeText(getResources().getString(R.string.photos_delete_negative));
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        try {
                            // If the progress dialog cannot be shown, the failure is only logged
                            // and the delete still runs.
                            processingDialog = ProgressDialog.show(PhotosActivity.this, "", getString(R.string.photos_deleting), true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        DeletePhotoTask dltPhotoTask = new DeletePhotoTask(itemSelected, PhotosActivity.this, photo, true);
                        dltPhotoTask.execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });
                builder.theme(themeLight ? Theme.LIGHT : Theme.DARK);
                builder.show();
                // Consumed, so no normal click is delivered after the long press.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog left showing when the activity is destroyed would leak its window.
        if(processingDialog != null)
            processingDialog.dismiss();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // selectedImagePath was set in goToCamera before the camera was launched. It is null when
        // onRestoreInstanceState has already processed the capture after the process was killed.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && selectedImagePath != null) {
            try {
                processingDialog = ProgressDialog.show(this, "", getString(R.string.photos_compressing_resizing), true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            TakePhotoTask task = new TakePhotoTask(selectedImagePath, this);
            task.execute();
            // The warning stays visible until TakePhotoTask's onPostExecute calls checkPhotos,
            // which sets it from the real count.
            textMissingPhotos.setVisibility(View.VISIBLE);
            imgMissingPhotos.setVisibility(View.VISIBLE);
            selectedImagePath = null;
        } else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {
            try {
                processingDialog = ProgressDialog.show(this, "", getString(R.string.photos_compressing_resizing), true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            GalleryPhotoTask task = new GalleryPhotoTask(data.getData(), this);
            task.execute();
            // The warning is hidden while the gallery photo is processed.
            textMissingPhotos.setVisibility(View.GONE);
            imgMissingPhotos.setVisibility(View.GONE);
            selectedImagePath = null;
        }
        // Reset for every result, cancelled ones included, so a later saved state records no
        // pending capture.
        isFromTakePhoto = false;
    }


    /**
     * Keeps the aspect ratio but scales to a fixed bound, so small images are enlarged too. A
     * square image becomes 768x768. Recycles the input when a new bitmap was made. Returns
     * null on failure, and on OutOfMemoryError it also shows a popup, since this can run on a
     * background thread.
     */
    public Bitmap scaleBitmap(Bitmap bm) {


        // Worked example: a 3000x4000 portrait gives a ratio of 4000/768 = 5.21 and becomes
        // 576x768. A 4000x3000 landscape gives a ratio of 3.91 and becomes 1024x768.
        int width = bm.getWidth();
        int height = bm.getHeight();

        if (width > height) {
            // landscape
            float ratio = (float) width / MAX_WIDTH;
            width = MAX_WIDTH;
            height = Math.round((float) height / ratio);
        } else if (height > width) {
            // portrait
            float ratio = (float) height / MAX_HEIGHT;
            height = MAX_HEIGHT;
            width = Math.round((float) width / ratio);
        } else {
            // square
            height = MAX_HEIGHT;
            width = MAX_HEIGHT;
        }

        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createScaledBitmap(bm, width, height, true);
            // At the target size already, the same instance comes back and must stay usable.
            if (bitmap != bm && !bm.isRecycled())
                bm.recycle();
        } catch(Exception ex){
            ex.printStackTrace();
        }catch (OutOfMemoryError ex) {
            PhotosActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PhotosActivity.this.showPopupWarningMessage(PhotosActivity.this, getString(R.string.error_title), getString(R.string.photos_error_out_of_memory));
                }
            });
            ex.printStackTrace();
        }

        return bitmap;
    }


    /**
     * Maps the EXIF orientation tag to degrees: 90, 180 or 270. A normal, missing or mirrored tag,
     * and a file that cannot be read, all give 0.
     */
    private int getImageOrientation(String imagePath){
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }
    /**
     * Rotates by the EXIF angle of the file at path, so that file must still hold the original
     * image when this runs. Returns null on failure. The input bitmap is not recycled, so the
     * caller can fall back to it.
     */
    public Bitmap rotateBitMap(Bitmap image, String path) {
        Bitmap bitmap = null;
        try {
            Matrix matrix = new Matrix();

            matrix.postRotate(getImageOrientation(path));
            WeakReference<Bitmap> rotateBitmap = new WeakReference<Bitmap>(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true));
            bitmap = rotateBitmap.get();

        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            PhotosActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PhotosActivity.this.showPopupWarningMessage(PhotosActivity.this, getString(R.string.error_title), getString(R.string.photos_error_out_of_memory));
                }
            });
        }
        return bitmap;
    }
}

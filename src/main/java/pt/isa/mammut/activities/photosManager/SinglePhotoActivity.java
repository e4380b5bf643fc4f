/*
 * Shows one stored photo full screen with pinch zoom and offers to delete it. It is opened from
 * the photo grid with a photo id and a theme flag in the extras, loads the Photo row by that id
 * and decodes its file into the view. Deleting first asks for confirmation in a dialog themed by
 * that flag. It then shows a progress dialog and passes the row and its file to DeletePhotoTask.
 */
package pt.isa.mammut.activities.photosManager;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.models.Photo;

public class SinglePhotoActivity extends BaseActivity {

    public long photoId;
    public Photo photo;
    public ImageViewTouch photoView;
    public ProgressDialog processingDialog = null;
    public boolean themeLight = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_single);

        Bundle b = getIntent().getExtras();
        photoId = b.getLong(BundleKey.PHOTO_ID.toString());
        // themeLight defaults to true but is overwritten here; a missing key reads as false.
        themeLight = b.getBoolean(BundleKey.THEME_LIGHT.toString());


        photoView = (ImageViewTouch) findViewById(R.id.photoView);
        // FIT_TO_SCREEN fits the whole image into the view before any zoom.
        photoView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        photo = Photo.findById(Photo.class, photoId);

        // A missing row leaves the view empty and the title unchanged.
        if(photo != null){
            if(getSupportActionBar() != null)
                getSupportActionBar().setTitle(photo.getFilename());
            // decodeFile returns null when the file is missing or is not an image, which leaves
            // the view blank.
            Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
            photoView.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_single, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){
            case R.id.action_delete:

                // A photo already gone has nothing left to delete: the screen closes as after a
                // deletion.
                if (photo == null) {
                    finish();
                    break;
                }
                // The file handle is created before the dialog so the confirm callback can use it.
                final File itemSelected = new File(photo.getPath());

                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(getResources().getString(R.string.warning_title));
                builder.content(getResources().getString(R.string.photos_delete_message));
                builder.positiveText(getResources().getString(R.string.photos_delete_positive));
                builder.negativeText(getResources().getString(R.string.photos_delete_negative));
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        processingDialog = ProgressDialog.show(SinglePhotoActivity.this, "", getString(R.string.photos_deleting), true);
                        // The row and its file go to DeletePhotoTask together; the grid screen
                        // passes true where this screen passes false.
                        DeletePhotoTask dltPhotoTask = new DeletePhotoTask(itemSelected, SinglePhotoActivity.this, photo , false);
                        dltPhotoTask.execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });
                builder.theme(themeLight ? Theme.LIGHT : Theme.DARK);
                builder.show();

                break;
            default:
                finish();
                break;
        }

        // Every item counts as handled, including delete and the items that close the screen.
        return true;
    }

}

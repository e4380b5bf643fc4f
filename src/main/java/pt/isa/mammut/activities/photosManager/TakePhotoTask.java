/*
 * Turns a camera file into a stored Photo off the UI thread. It decodes the file, shrinks it with
 * PhotosActivity.scaleBitmap, turns it upright with rotateBitMap and writes it back over the same
 * path as a JPEG at IMAGE_QUALITY. A Photo row for the activity's job is saved only after a
 * complete write. onPostExecute then reloads the grid's list, rechecks the missing-photo count and
 * dismisses the progress dialog. The task holds the activity directly and reads its mJob, gridview
 * and processingDialog.
 */
package pt.isa.mammut.activities.photosManager;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.BaseAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import pt.isa.mammut.R;
import pt.isa.mammut.localstorage.models.Photo;

public class TakePhotoTask extends AsyncTask<Integer,Void,Void> {

    private String selectedImagePath;
    PhotosActivity context;

    public TakePhotoTask(String photoPath, PhotosActivity context){
        selectedImagePath = photoPath;
        this.context = context;
    }

    /**
     * params is not used; callers run execute with no arguments.
     */
    @Override
    protected Void doInBackground(final Integer... params) {

        Bitmap bitmap = null;
        Uri selectedImage = null;
        try {

            File f = new File(selectedImagePath);
            selectedImage = Uri.fromFile(f);
            // getBitmap decodes the capture at full size before any scaling, so a large image can
            // raise OutOfMemoryError here.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImage);

        } catch (IOException e) {
            e.printStackTrace();
        }catch (OutOfMemoryError | NullPointerException e){
            if(context != null) {
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        context.showPopupWarningMessage(context, context.getString(R.string.error_title), context.getString(R.string.photos_error_out_of_memory));
                    }
                });
            }
            e.printStackTrace();
            return null;
        }

        if(bitmap != null && !bitmap.isRecycled() && context != null){

            bitmap = context.scaleBitmap(bitmap);
            // Rotation reads the EXIF tag from the file, so it must run before the
            // FileOutputStream below truncates that file.
            Bitmap rotatedBitmap= context.rotateBitMap(bitmap,selectedImage.getPath());

            // If rotation fails, the scaled but unrotated image is kept.
            if(rotatedBitmap!=null)
                bitmap =rotatedBitmap;
            File file = new File(selectedImage.getPath());
            FileOutputStream out = null;

            try {
                // Overwrites the camera's original file; the Photo row then points at this same
                // path.
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


            if(bitmap != null && !bitmap.isRecycled()) {
                try {

                    boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, context.IMAGE_QUALITY, out);
                    out.close();
                    // The Photo is saved only when the whole JPEG was written.
                    if (written) {
                        Photo photo = new Photo(file.getName(), file.getAbsolutePath(), false, context.mJob);
                        photo.save();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (OutOfMemoryError oome) {
                    if(context != null) {
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                context.showPopupWarningMessage(context, context.getString(R.string.error_title), context.getString(R.string.photos_error_out_of_memory));
                            }
                        });
                    }
                    oome.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        if(context != null) {
            context.runOnUiThread(new Runnable() {
                public void run() {
                    ((ImageAdapter)context.gridview.getAdapter()).setPhotoList(context.mJob.getPhotos());
                    ((BaseAdapter)context.gridview.getAdapter()).notifyDataSetChanged();
                    // Shows or hides the missing-photo warning from the updated count.
                    context.checkPhotos();
                }
            });
            if(context.processingDialog!=null)context.processingDialog.dismiss();
        }
    }

}

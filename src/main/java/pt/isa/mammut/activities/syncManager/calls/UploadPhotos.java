package pt.isa.mammut.activities.syncManager.calls;

import android.content.Context;

import java.io.File;
import java.util.List;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.syncManager.SyncActivity;
import pt.isa.mammut.localstorage.enums.ResponseMessage;
import pt.isa.mammut.localstorage.models.Photo;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.UploadPhotoEvent;
import pt.isa.mammut.network.requests.UploadPhotoRequest;
import pt.isa.mammut.utils.SyncLogs;
import pt.isa.mammut.utils.Utils;

/**
 * Uploads not-synced photos of the logged user one at a time. Each request carries the whole list
 * and a 1-based index of the photo it sends, and the callback uses that index to mark the result
 * and pick the next photo.
 */
public abstract class UploadPhotos {

    /**
     * Select the next photo to upload and call upload photo event
     */
    public synchronized static void start() {
        //Check if authenticated user exists
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
            //Show as working
            HomepageActivity.syncAnimation();

            //Check photos
            SyncLogs.log(R.string.photos_checking, false);

            //Get all photos to sync
            List<Photo> photos = Photo.getAllPhotosNotSynced(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getId());

            //If exists photos
            if (photos != null && photos.size() > 0) {
                //Set log with number of images to synchronize
                Context context = SyncLogs.getContext();
                // The context may be null, in which case the count log is skipped and the upload
                // still goes on.
                if (context != null)
                    SyncLogs.log(context.getResources().getQuantityString(R.plurals.photos_uploading, photos.size(), photos.size()), false);

                //File needs to exists on the SD
                File file = null;
                // Only the first photo is tried here; the rest are chained through the callback.
                if (photos.get(0) != null && photos.get(0).getPath() != null)
                    file = new File(photos.get(0).getPath());

                // A photo whose file is missing is deleted from local storage rather than retried,
                // and the sync is repeated so the next query starts from the remaining photos.
                if (file != null && file.exists()) {
                    //Exists file... Continue...

                    //Change extension to real extension
                    file = changeFileToReallyExtension(file, photos.get(0));

                    //If rename was successful
                    if (file != null) {
                        // The photo's job is assumed to be non-null here; a photo without a job
                        // would throw before its upload starts.
                        SyncLogs.log(R.string.photos_starting, photos.get(0).getFilename(), String.valueOf(photos.get(0).getJob().getApiId()), false);

                        //Upload photo will be called on the callback after valid return
                        //Call upload photo with the job respectively
                        MammutApp.getJobManager().addJobInBackground(new UploadPhotoRequest(photos.get(0).getJob().getApiId(), file, photos, 1));
                    } else {
                        SyncLogs.log(R.string.photo_doesnt_exist, photos.get(0).getFilename(), String.valueOf(photos.get(0).getJob().getApiId()), false);

                        //Delete from local storage
                        photos.get(0).delete();

                        //Repeat for next photo...
                        Sync.repeat();
                    }
                } else {
                    SyncLogs.log(R.string.photo_doesnt_exist, photos.get(0).getFilename(), String.valueOf(photos.get(0).getJob().getApiId()), false);

                    //Delete from local storage
                    photos.get(0).delete();

                    //Repeat for next photo...
                    Sync.repeat();
                }
            } else {
                //If does not have any photos to sync
                SyncLogs.log(R.string.photos_no_photos_to_sync, false);

                //Continues calling sync
                Sync.next();
            }
        }
    }

    /**
     * Callback from upload photo
     *
     * @param event upload photo event
     */
    public synchronized static void callback(UploadPhotoEvent event) {
        // The index is 1-based, so the photo just sent sits at actualListIndex - 1 and the next
        // one at actualListIndex. For example, index 1 of a 3-photo list means the photo at
        // position 0 was sent and the one at position 1 is next.
        List<Photo> photos = (List<Photo>) event.getList();
        int actualListIndex = event.getActualListIndex();

        //Callback
        if (event.isSuccess() && event.getStatusCode() == 200 && event.getReasonPhrase() != null && event.getReasonPhrase().toUpperCase().equals(ResponseMessage.PHOTO_UPLOADED_WITH_SUCCESS.toString())) {
            //If is a valid return from upload photo method...
            //Change synced to true
            photos.get(actualListIndex - 1).setSynced(true);
            // The photo counts as uploaded only when the request succeeded, the status is 200 and
            // the reason phrase matches the success message, ignoring case. Only then is the local
            // file deleted.
            photos.get(actualListIndex - 1).save();

            //Delete after successfully uploading
            event.getResult().delete();
        } else {
            //changeFileToFakeExtension
            changeFileToFakeExtension(event.getResult(), photos.get(actualListIndex - 1));

            //Else, log error
            SyncLogs.log(R.string.photos_job_error, photos.get(actualListIndex - 1).getFilename(), photos.get(actualListIndex - 1).getJob().getApiId() + Utils.parseApiErrors(event), true);

            //Check if preference objects exists
            if (Sync.PREFERENCES != null)
                Sync.PREFERENCES.setSyncWithError(true);
        }

        //If has more from list
        if (actualListIndex < photos.size()) {
            //File needs to exists on the SD
            File file = null;
            // The same checks as in start are done for the next photo, and the next request
            // carries index + 1.
            if (photos.get(actualListIndex) != null && photos.get(actualListIndex).getPath() != null)
                file = new File(photos.get(actualListIndex).getPath());

            if (file != null && file.exists()) {
                //Exists file... Continue...

                //Change extension to real extension
                file = changeFileToReallyExtension(file, photos.get(actualListIndex));

                //If rename was successful
                if (file != null) {
                    SyncLogs.log(R.string.photos_starting, photos.get(actualListIndex).getFilename(), String.valueOf(photos.get(actualListIndex).getJob().getApiId()), false);

                    //Call upload photo again
                    MammutApp.getJobManager().addJobInBackground(new UploadPhotoRequest(photos.get(actualListIndex).getJob().getApiId(), file, photos, actualListIndex + 1));
                } else {
                    // Repeat restarts from a fresh query, so later photos in this list are picked
                    // up there and not by this chain.
                    SyncLogs.log(R.string.photo_doesnt_exist, photos.get(actualListIndex).getFilename(), String.valueOf(photos.get(actualListIndex).getJob().getApiId()), false);

                    //Delete from local storage
                    photos.get(actualListIndex).delete();

                    //Repeat for next photo...
                    Sync.repeat();
                }
            } else {
                SyncLogs.log(R.string.photo_doesnt_exist, photos.get(actualListIndex).getFilename(), String.valueOf(photos.get(actualListIndex).getJob().getApiId()), false);

                //Delete from local storage
                photos.get(actualListIndex).delete();

                //Repeat for next photo...
                Sync.repeat();
            }
        } else {
            //Sync necessary
            SyncActivity.checkSyncedJobs();

            //End of callback
            SyncLogs.log(R.string.photos_job_finish, false);

            //Calls next method
            Sync.next();
        }
    }

    /**
     * Change file to real extension and rename it on local storage and object model
     *
     * @param file  file to rename
     * @param photo object model
     * @return file to upload
     */
    private static File changeFileToReallyExtension(File file, Photo photo) {
        // The return value of renameTo is not checked. The model is updated to the ".jpg" path
        // whether or not the rename worked, and null is returned only if an exception is thrown.
        try {
            //Rename to real extension to upload
            File fileOldExtension = new File(file.getPath());
            // String.replace changes every ".iphoto" in the path, including any in a folder name,
            // not only the extension.
            String path = file.getPath().replace(".iphoto", ".jpg");
            fileOldExtension.renameTo(new File(path));

            //Set new values
            file = new File(path);
            photo.setFilename(file.getName());
            photo.setPath(file.getAbsolutePath());
            photo.save();

            //Return file
            return file;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Change file to temp extension and rename it on local storage and object model
     *
     * @param file  file to rename
     * @param photo object model
     * @return renamed file
     */
    private static File changeFileToFakeExtension(File file, Photo photo) {
        // This reverses changeFileToReallyExtension after a failed upload, so the file is stored
        // under ".iphoto" until the next attempt renames it back.
        try {
            //Rename to temp extension
            File fileOldExtension = new File(file.getPath());
            // Every ".jpg" in the path is replaced, not only the extension.
            String path = file.getPath().replace(".jpg", ".iphoto");
            fileOldExtension.renameTo(new File(path));

            //Set new values
            file = new File(path);
            photo.setFilename(file.getName());
            photo.setPath(file.getAbsolutePath());
            photo.save();

            //Return file
            return file;
        } catch (Exception ignored) {
            return null;
        }
    }
}

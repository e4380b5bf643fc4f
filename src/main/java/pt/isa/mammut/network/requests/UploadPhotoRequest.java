/*
 * Uploads one photo file for a job and posts the outcome as an UploadPhotoEvent. The constructor
 * stores the job id and the file together with a photo list and an index. doBackgroundJob sends
 * the file, and onJobPostResult hands the list and index back unchanged in the event.
 */
package pt.isa.mammut.network.requests;

import com.path.android.jobqueue.Params;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pt.isa.mammut.localstorage.models.Photo;
import pt.isa.mammut.network.events.UploadPhotoEvent;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class UploadPhotoRequest extends BaseNetworkJob {

    private final File photoFile;
    /**
     * Passed through to the event untouched; this class never reads it or the index beside it.
     */
    private final List<Photo> photoList;
    private final int nextIndex;
    private final int jobId;

    public UploadPhotoRequest(int jobId, File photo, List<Photo> photoList, int nextIndex) {
        // No group is set, so the queue does not serialise this upload with other grouped jobs.
        super(new Params(PRIORITY_HIGH).requireNetwork());
        this.jobId = jobId;
        this.photoFile = photo;
        this.photoList = photoList;
        this.nextIndex = nextIndex;
    }


    @Override
    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            // The file is sent as a TypedFile with MIME type "image/jpg", whatever its real
            // format.
            response = sService.postPhotos(jobId, new TypedFile("image/jpg", photoFile));
        } catch (RetrofitError retrofitError) {
            // An HTTP error keeps its Response so the status and reason can be reported; it may be
            // null when nothing came back.
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        boolean status = false;
        pt.isa.mammut.network.models.Error err = null;
        // A null response is posted with code 500, status false and no error.
        int code = 500;
        String reason = "";

        if (response != null) {
            code = response.getStatus();
            status = isResponseSuccess(response);
            // The HTTP reason phrase is forwarded in the event next to the code.
            reason = response.getReason();
            // The body is parsed only on failure, into err; a successful upload's body is not
            // read.
            if (!status) {
                err = getRequestError(response);
            }
        }
        postEvent(new UploadPhotoEvent(status, code, reason, err, photoFile, photoList, nextIndex));
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Wraps any throwable in an unchecked exception and throws it instead of returning a
        // boolean.
        throw new RuntimeException(throwable);
    }


}

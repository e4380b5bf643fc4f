/*
 * Answers every MammutService call locally with a canned Retrofit Response instead of going over
 * the network. Each method picks or builds records from the other mock classes, serializes them to
 * JSON with a fresh Gson, and hands the text to generateResponse, which wraps it with a status
 * code and an application/json body. No state is kept between calls, so nothing posted is
 * remembered, and path ids, query filters and uploads are mostly ignored. Only session can return
 * a status other than 200.
 */
package pt.isa.mammut.network.mock;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.isa.mammut.network.models.CancelJob;
import pt.isa.mammut.network.models.Client;
import pt.isa.mammut.network.models.CloseJob;
import pt.isa.mammut.network.models.DeviceType;
import pt.isa.mammut.network.models.Job;
import pt.isa.mammut.network.models.JobType;
import pt.isa.mammut.network.models.Login;
import pt.isa.mammut.network.models.MalFunction;
import pt.isa.mammut.network.models.Material;
import pt.isa.mammut.network.models.MaterialType;
import pt.isa.mammut.network.models.Photo;
import pt.isa.mammut.network.models.SensorType;
import pt.isa.mammut.network.models.Session;
import pt.isa.mammut.network.models.TankType;
import pt.isa.mammut.network.models.User;
import pt.isa.mammut.network.services.MammutService;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

public class MockMammutService implements MammutService {

    /**
     * Succeeds only for the login name "jsmith"; no other field of the login is read. Any other
     * name yields status 401 with the serialized null session as the body. A null login name
     * throws NullPointerException before any response is built.
     */
    @Override
    public Response session(@Body Login login) {
        int statusCode = 200;
        Session session = null;
        if (login.getLogin().equals("jsmith")) {
            session = new Session(
                    "fdsakj;asjklsdfal;asfd;sfasflkd;fas;ld",
                    30000L,
                    "fdsajlk;sdfajfsadladfslkfsda");
        } else {
            statusCode = 401;
        }

        return generateResponse(statusCode, new Gson().toJson(session, Session.class));
    }

    /**
     * The list is converted to an array and serialized with the array class, so the body is a JSON
     * array.
     */
    @Override
    public Response getJobs() {
        List<Job> jobs = MockJobs.getDummyJobs();
        return generateResponse(200, new Gson().toJson(jobs.toArray(), Job[].class));
    }

    /**
     * The id goes straight to MockJobs, and the status is 200 whatever job comes back.
     */
    @Override
    public Response getJob(@Path("id") int id) {
        Job job = MockJobs.getDummyJob(id);
        return generateResponse(200, new Gson().toJson(job, Job.class));
    }

    @Override
    public Response getJobTypes() {
        // The enum is written fully qualified because the imported model class has the same simple
        // name; both the code and the name are the enum's toString.
        List<JobType> jobTypes = new ArrayList<>();
        jobTypes.add(new JobType(1, pt.isa.mammut.localstorage.enums.JobType.INSTALLATION.toString(),
                pt.isa.mammut.localstorage.enums.JobType.INSTALLATION.toString()));
        jobTypes.add(new JobType(2, pt.isa.mammut.localstorage.enums.JobType.MAINTENANCE.toString(),
                pt.isa.mammut.localstorage.enums.JobType.MAINTENANCE.toString()));
        return generateResponse(200, new Gson().toJson(jobTypes.toArray(), JobType[].class));
    }

    /**
     * The active flag is not consulted; the whole catalogue is returned.
     */
    @Override
    public Response getMalfunctions(@Query("Active") boolean active) {
        return generateResponse(200, new Gson().toJson(MockMalfunctions.getDummyMalFunctions().toArray(), MalFunction[].class));
    }

    /**
     * Echoes the request body back as the response; the id is unused.
     */
    @Override
    public Response closeJob(@Path("id") int id, @Body CloseJob closeJob) {
        return generateResponse(200, new Gson().toJson(closeJob, CloseJob.class));
    }

    @Override
    public Response cancelJob(@Path("id") int id, @Body CancelJob cancelJob) {
        return generateResponse(200, new Gson().toJson(cancelJob, CancelJob.class));
    }

    /**
     * The photo is never read; the body is the JSON form of an empty string.
     */
    @Override
    public Response postPhotos(@Path("id") int id, @Part("photo") TypedFile photo) {
        return generateResponse(200, new Gson().toJson(""));
    }

    @Override
    public Response getClient(@Path("id") int id) {
        return generateResponse(200, new Gson().toJson(MockClient.getDummyClient(id), Client.class));
    }

    @Override
    public Response getClients() {
        return generateResponse(200, new Gson().toJson(MockClient.getDummyClients().toArray(), Client[].class));
    }

    /**
     * Ignores the client id and returns the same materials as getMaterials.
     */
    @Override
    public Response getClientMaterials(@Path("id") String id) {
        List<Material> materialList = MockMaterials.getDummyMaterials();
        return generateResponse(200, new Gson().toJson(materialList.toArray(), Material[].class));
    }

    /**
     * Neither filter is applied to the list.
     */
    @Override
    public Response getMaterials(@Query("IsActive") Boolean isActive, @Query("Types") String types) {
        List<Material> materialList = MockMaterials.getDummyMaterials();
        return generateResponse(200, new Gson().toJson(materialList.toArray(), Material[].class));
    }

    @Override
    public Response getMaterialsTypes() {
        List<MaterialType> materialTypesList = new ArrayList<>();
            materialTypesList.add(new MaterialType(1, "UNIT", "UNIT"));
            materialTypesList.add(new MaterialType(2, "DEVICE", "DEVICE"));
            materialTypesList.add(new MaterialType(3, "OTHER", "OTHER"));

        return generateResponse(200, new Gson().toJson(materialTypesList.toArray(), MaterialType[].class));
    }

    /**
     * Serialized with List.class rather than an array class; Gson still writes the list as a JSON
     * array.
     */
    @Override
    public Response getPhotos(@Path("id") int id) {
        List<Photo> photoList = new ArrayList<>();
        photoList.add(new Photo("Photoname","Photofilename"));
        return generateResponse(200, new Gson().toJson(photoList, List.class));
    }

    @Override
    public Response getUserMe() {
        return generateResponse(200,
                new Gson().toJson(
                        new User(1, "jsmith","jsmith","John Smith"),
                        User.class));
    }

    @Override
    public Response getSensorTypes() {
        return generateResponse(200, new Gson().toJson(MockSensorTypes.getDummySensorTypes().toArray(), SensorType[].class));
    }

    @Override
    public Response getTankType() {
        return generateResponse(200, new Gson().toJson(MockTankTypes.getDummyTankTypes().toArray(), TankType[].class));
    }

    @Override
    public Response getUnitTypes() {
        return generateResponse(200, new Gson().toJson(MockUnitTypes.getDummyUnitTypes().toArray(), TankType[].class));
    }

    @Override
    public Response getDeviceType() {
        return generateResponse(200, new Gson().toJson(MockDeviceTypes.getDummyDeviceTypes().toArray(), DeviceType[].class));
    }

    /**
     * Builds the Response with "http" as the url, "nothing" as the reason, no headers, and the
     * JSON text as the body. getBytes uses the platform default charset, which on Android is
     * UTF-8, so accented text such as the malfunction descriptions keeps its bytes.
     */
    private Response generateResponse(int statusCode, String responseString) {
        return new Response("http", statusCode, "nothing",
                Collections.EMPTY_LIST,
                new TypedByteArray("application/json", responseString.getBytes()));
    }
}

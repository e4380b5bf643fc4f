/*
 * Checks both mapper directions against the canned JSON of MockMammutService. ApiToLocalMappers
 * turns API models into saved local records, and LocalToApiMappers turns a closed job back into
 * close and cancel bodies, which are checked after a Gson round trip. setUp saves a user and the
 * reference lists before each test, because storeApiJob resolves each device's sensor, tank and
 * device type by API id, and the close test looks up a malfunction by API id. storeApiJob saves in
 * a fixed order: the unit, then its devices, then the client, then the site, then the job, so each
 * record exists before any record that refers to it.
 */
package pt.isa.mammut.activities.syncManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pt.isa.mammut.localstorage.enums.DeviceTypes;
import pt.isa.mammut.localstorage.enums.JobHomepage;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;
import pt.isa.mammut.localstorage.models.Client;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.DeviceType;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Local;
import pt.isa.mammut.localstorage.models.Malfunction;
import pt.isa.mammut.localstorage.models.Material;
import pt.isa.mammut.localstorage.models.SensorType;
import pt.isa.mammut.localstorage.models.TankType;
import pt.isa.mammut.localstorage.models.Unit;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.network.mock.MockMammutService;
import pt.isa.mammut.network.models.MalFunction;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

@RunWith(RobolectricTestRunner.class)
public class MappersTest {

    /**
     * Each of its methods returns a Retrofit Response, whose body read() below turns into API
     * model arrays.
     */
    private final MockMammutService api = new MockMammutService();
    private final Gson gson = new Gson();
    private User user;

    @Before
    public void setUp() {
        // Saved first so that jobs stored later can link to this user and user.getJobs can find
        // them.
        user = new User("jsmith", "John Smith", "jsmith@example.org", null);
        user.save();
        // reference lists first, as the sync does
        for (pt.isa.mammut.network.models.DeviceType d : read(api.getDeviceType(), pt.isa.mammut.network.models.DeviceType[].class)) {
            ApiToLocalMappers.fromEntity(d).save();
        }
        for (pt.isa.mammut.network.models.TankType t : read(api.getTankType(), pt.isa.mammut.network.models.TankType[].class)) {
            ApiToLocalMappers.fromEntity(t).save();
        }
        for (pt.isa.mammut.network.models.SensorType s : read(api.getSensorTypes(), pt.isa.mammut.network.models.SensorType[].class)) {
            ApiToLocalMappers.fromEntity(s).save();
        }
        // The malfunctions must be stored here because the close test looks up
        // Malfunction.findByApiId(27).
        for (MalFunction m : read(api.getMalfunctions(true), MalFunction[].class)) {
            ApiToLocalMappers.fromEntity(m).save();
        }
    }

    /**
     * Casts the body to TypedByteArray, so any other body type throws ClassCastException. The
     * bytes are decoded with the platform default charset and parsed by Gson into the given type,
     * for example an array of API jobs.
     */
    private <T> T read(Response response, Class<T> type) {
        return gson.fromJson(new String(((TypedByteArray) response.getBody()).getBytes()), type);
    }

    /** Stores one job of the API's list the way GetUserJobs stores a new job. */
    private Job storeApiJob(int apiId) {
        pt.isa.mammut.network.models.Job apiJob = null;
        for (pt.isa.mammut.network.models.Job j : read(api.getJobs(), pt.isa.mammut.network.models.Job[].class)) {
            // The scan goes on after a match, so if ids repeat, the last matching job is used. If
            // nothing matches, apiJob stays null and the unit lookup below throws
            // NullPointerException.
            if (j.getId() == apiId) {
                apiJob = j;
            }
        }
        // The unit is saved before its devices so that each device can point at a stored unit.
        Unit unit = ApiToLocalMappers.fromEntity(apiJob.getUnit());
        unit.save();
        for (pt.isa.mammut.network.models.Device d : apiJob.getUnit().getDevices()) {
            // The type lookups depend on setUp having already saved the sensor, tank and device
            // type lists.
            ApiToLocalMappers.fromEntity(d, unit, SensorType.findByApiId(d.getSensorTypeId()),
                    TankType.findByApiId(d.getTankTypeId()), DeviceType.findByApiId(d.getDeviceTypeId())).save();
        }
        Client client = ApiToLocalMappers.fromEntity(apiJob.getLocal().getClient());
        client.save();
        // The site is mapped with the client saved just above, so the two are linked.
        Local local = ApiToLocalMappers.fromEntity(apiJob.getLocal(), client);
        local.save();
        // The job is stored as OPEN and NOT_SYNCED and is linked to the user, unit and site saved
        // above.
        ApiToLocalMappers.fromEntity(apiJob, JobState.OPEN, SyncState.NOT_SYNCED, user, unit, local).save();
        // Re-read from storage so the assertions see the persisted record rather than the mapped
        // instance.
        return Job.findByApiIdAndUserId(apiId, user);
    }

    @Test
    public void apiJobIsStoredAsLocalRecords() {
        Job job = storeApiJob(219501);

        // This is the only job stored, so finding its API id at index 0 of the pending list shows
        // that it was linked to the user.
        assertEquals(219501, user.getJobs(JobHomepage.PENDING).get(0).getApiId());
        assertEquals("MAINTENANCE", job.getType());
        assertEquals("2014-02-07T09:50:00", job.getDateCreated());
        assertEquals("teste de manutencao TESTUSER", job.getMoreInformation());
        assertEquals("HDS_Seeplus_003", job.getLocal().getName());
        assertEquals("88", job.getLocal().getClient().getApiId());
        // A delta of 0 demands exact equality, so the coordinates must keep full double precision
        // through mapping and storage.
        assertEquals(40.2338888888889, job.getLocal().getGpsCoordinates().getLatitude(), 0);
        assertEquals(-3.85444444444444, job.getLocal().getGpsCoordinates().getLongitude(), 0);
        assertEquals(Integer.valueOf(161), job.getUnit().getUnitTypeId());

        // getTanks filters by the local id of the TANK device type. That id is found by code
        // because local ids are only assigned on save.
        List<Device> tanks = job.getUnit().getTanks(DeviceType.findByCode(DeviceTypes.TANK.toString()).getId());
        assertEquals(1, tanks.size());
        assertEquals(Integer.valueOf(37076), tanks.get(0).getApiId());
        assertEquals("ROOFTOP", tanks.get(0).getTankType().getCode());
        assertEquals("CS", tanks.get(0).getSensorType().getCode());
        assertEquals(Integer.valueOf(20001), tanks.get(0).getTankCapacity());
    }

    @Test
    public void closedJobMapsToCloseAndCancelBodies() {
        Job job = storeApiJob(219501);
        // The close fields are set and saved before mapping, because the close body is built from
        // the job's current values.
        job.setMalfunction(Malfunction.findByApiId(27));
        job.setState(JobState.CLOSED);
        job.setDateClose("2015-03-13T10:00:00Z");
        job.setObservations("done");
        job.save();

        // The body is serialised with Gson and parsed back, so the checks see the JSON as it would
        // be sent, including which fields are absent.
        JsonObject close = JsonParser.parseString(gson.toJson(LocalToApiMappers.fromEntityClose(job))).getAsJsonObject();
        assertEquals(0, close.getAsJsonArray("materialAdded").size());
        // Gson leaves out null fields by default, so with no materials, materialAdded is an empty
        // array but materialRemoved does not appear.
        assertFalse(close.has("materialRemoved"));
        assertEquals("2015-03-13T10:00:00Z", close.get("date").getAsString());
        assertEquals("done", close.get("observations").getAsString());
        assertEquals(27, close.get("malFunctionId").getAsInt());
        JsonObject local = close.getAsJsonObject("local");
        assertEquals(30935, local.get("id").getAsInt());
        assertEquals("Point", local.getAsJsonObject("coordinates").get("type").getAsString());
        // GeoJSON Point order puts longitude first, then latitude, which is the reverse of the
        // local latitude and longitude pair.
        assertEquals(-3.8544, local.getAsJsonObject("coordinates").getAsJsonArray("coordinates").get(0).getAsDouble(), 1e-4);
        assertEquals(40.2339, local.getAsJsonObject("coordinates").getAsJsonArray("coordinates").get(1).getAsDouble(), 1e-4);
        assertEquals("88", local.getAsJsonObject("client").get("id").getAsString());
        JsonObject device = close.getAsJsonObject("unit").getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals(37076, device.get("id").getAsInt());
        // These are the API ids of the device's types, not their local row ids.
        assertEquals(1, device.get("deviceTypeId").getAsInt());
        assertEquals(3, device.get("tankTypeId").getAsInt());
        assertEquals(3, device.get("sensorTypeId").getAsInt());

        // Materials are added and removed after the first mapping, so the second mapping shows
        // that each call reads the job's current materials.
        job.addMaterial(new Material(83, "300700118", "iLogV2.K1", 1, true, true, true), "356285000010816");
        job.removeMaterial(new Material(14, "mp0000026a", "Sensor", 2, true, false, true), "OLD-1");
        close = JsonParser.parseString(gson.toJson(LocalToApiMappers.fromEntityClose(job))).getAsJsonObject();
        JsonObject added = close.getAsJsonArray("materialAdded").get(0).getAsJsonObject();
        assertEquals(83, added.get("id").getAsInt());
        assertEquals("356285000010816", added.get("serialNumber").getAsString());
        JsonObject removed = close.getAsJsonArray("materialRemoved").get(0).getAsJsonObject();
        // The removed material's reference is sent upper-cased: mp0000026a becomes MP0000026A.
        assertEquals("MP0000026A", removed.get("reference").getAsString());
        assertEquals("OLD-1", removed.get("serialNumber").getAsString());

        // Mapped from the same closed job, the cancel body reuses its malfunction, date and
        // observations and names the site, but it carries no unit.
        JsonObject cancel = JsonParser.parseString(gson.toJson(LocalToApiMappers.fromEntityCancel(job))).getAsJsonObject();
        assertEquals(27, cancel.get("malFunctionId").getAsInt());
        assertEquals("2015-03-13T10:00:00Z", cancel.get("date").getAsString());
        assertEquals("done", cancel.get("observations").getAsString());
        assertEquals("HDS_Seeplus_003", cancel.getAsJsonObject("local").get("name").getAsString());
        assertFalse(cancel.has("unit"));
    }
}

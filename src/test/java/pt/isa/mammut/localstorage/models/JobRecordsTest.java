/*
 * Checks the storage models' queries directly, without any screen. It covers which of a user's
 * jobs each homepage tab and pending-sync list returns, and a job's added and removed material
 * links. It also covers lookups of device types, tank types and site coordinates, and clients
 * found by their sites' phone. Each test builds records, saves them and reads them back through
 * the models' static finders; job() and apiIds shorten building jobs and comparing results in
 * order.
 */
package pt.isa.mammut.localstorage.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.localstorage.enums.DeviceTypes;
import pt.isa.mammut.localstorage.enums.JobHomepage;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;

@RunWith(RobolectricTestRunner.class)
public class JobRecordsTest {

    /**
     * A fresh user saved before each test; it owns the jobs made by job() unless another owner is
     * passed.
     */
    private User user;

    @Before
    public void setUp() {
        user = new User("jsmith", "John Smith", "jsmith@example.org", null);
        user.save();
    }

    /**
     * Saves a job with the given api id, state, sync state, started flag and owner, the type fixed
     * as MAINTENANCE and every other field null.
     */
    private Job job(int apiId, JobState state, SyncState syncState, boolean started, User owner) {
        Job job = new Job(apiId, "MAINTENANCE", null, state, null, null, null, null, null, null, null,
                syncState, started, owner, null, null, null);
        job.save();
        return job;
    }

    /**
     * Keeps list order, so the string compares below check order as well as content.
     */
    private static List<Integer> apiIds(List<Job> jobs) {
        List<Integer> ids = new ArrayList<>();
        for (Job j : jobs) {
            ids.add(j.getApiId());
        }
        return ids;
    }

    @Test
    public void homepageTabsListTheUsersJobsByStateAndSync() {
        User other = new User("other", "Other", "other@example.org", null);
        other.save();
        // Open and not started is pending and open and started is started. Closed and canceled
        // jobs show on the closed tab unless synced, so job 5 is missing there. Job 7 belongs to
        // another user and appears in none.
        job(1, JobState.OPEN, SyncState.NOT_SYNCED, false, user);
        job(2, JobState.OPEN, SyncState.NOT_SYNCED, true, user);
        job(3, JobState.CLOSED, SyncState.NOT_SYNCED, true, user);
        job(4, JobState.CANCELED, SyncState.PHOTOS_NOT_SYNCED, false, user);
        job(5, JobState.CLOSED, SyncState.SYNCED, true, user);
        job(6, JobState.CANCELED, SyncState.NOT_SYNCED, false, user);
        job(7, JobState.OPEN, SyncState.NOT_SYNCED, false, other);

        assertEquals("[1]", apiIds(user.getJobs(JobHomepage.PENDING)).toString());
        assertEquals("[2]", apiIds(user.getJobs(JobHomepage.STARTED)).toString());
        assertEquals("[3, 4, 6]", apiIds(user.getJobs(JobHomepage.CLOSED)).toString());
        // Each pending-sync list takes only NOT_SYNCED jobs of one state; job 4 is canceled but
        // PHOTOS_NOT_SYNCED, so neither list has it.
        assertEquals("[3]", apiIds(user.getJobsClosedPendingSync()).toString());
        assertEquals("[6]", apiIds(user.getJobsCanceledPendingSync()).toString());
        // All six of the user's jobs, whatever their state, and not the other user's.
        assertEquals(6, user.getJobs().size());
        assertEquals(2, Job.findByApiIdAndUserId(2, user).getApiId());
        // Job 7 exists but belongs to the other user, so the lookup by user gives null.
        assertNull(Job.findByApiIdAndUserId(7, user));
        assertEquals("jsmith", User.findByUsername("jsmith").getUsername());
    }

    @Test
    public void jobKeepsItsAddedAndRemovedMaterials() {
        Job job = job(10, JobState.OPEN, SyncState.NOT_SYNCED, true, user);
        Material unit = new Material(83, "300700118", "iLogV2.K1", 1, true, true, true);
        Material sensor = new Material(14, "MP0000026A", "Sensor", 2, true, false, true);

        job.addMaterial(unit, "356285000010816");
        job.removeMaterial(sensor, "OLD-1");
        job.removeMaterial(sensor, "OLD-2");

        // Reloaded by api id so the asserts read the stored links, not the objects used to add
        // them.
        Job found = Job.findByApiId(10);
        assertEquals(1, found.getMaterialAdded().size());
        assertEquals("356285000010816", found.getMaterialAdded().get(0).getSerialNumber());
        assertEquals("iLogV2.K1", found.getMaterialAdded().get(0).getMaterial().getName());
        assertEquals(unit.getId(), JobMaterialAdded.exists(unit, found, "356285000010816").getMaterial().getId());
        // The sensor was only removed, never added, so it has no added entry.
        assertNull(JobMaterialAdded.exists(sensor, found));

        List<JobMaterialRemoved> removed = found.getMaterialRemoved();
        assertEquals(2, removed.size());
        JobMaterialRemoved first = JobMaterialRemoved.findById(JobMaterialRemoved.class, removed.get(0).getId());
        assertEquals("OLD-1", first.getSerialNumber());
        assertEquals("MP0000026A", first.getMaterial().getReference());

        // Deletion matches both material and serial: removing the sensor with OLD-1 leaves its
        // OLD-2 entry.
        found.deleteFromRemovedMaterialList(sensor, "OLD-1");
        found.deleteFromAddedMaterialList(unit, "356285000010816");
        assertEquals(0, found.getMaterialAdded().size());
        assertEquals(1, found.getMaterialRemoved().size());
        assertEquals("OLD-2", found.getMaterialRemoved().get(0).getSerialNumber());
    }

    @Test
    public void typesAndCoordinatesAreFoundAgain() {
        new DeviceType(1, DeviceTypes.TANK.toString(), "Tank device").save();
        new DeviceType(2, DeviceTypes.DISPLAY.toString(), "Display device").save();
        new TankType(4, "VERTICAL", null).save();
        // The constructor takes longitude first: -3.854 comes back as the longitude and 40.233 as
        // the latitude, exactly.
        Coordinates coordinates = new Coordinates(-3.854, 40.233, "Point");
        coordinates.save();
        Local local = new Local("Site", 5, null, null, null, null, null, coordinates, null, null, null, null);
        local.save();

        // A lowercase code still finds the type saved under DeviceTypes.DISPLAY.toString(), while
        // a code never saved gives null.
        assertEquals(2, DeviceType.findByCode("display").getApiId());
        assertEquals(DeviceTypes.TANK.toString(), DeviceType.findByApiId(1).getCode());
        assertNull(DeviceType.findByCode("METER"));
        assertEquals("VERTICAL", TankType.findByApiId(4).getCode());
        assertEquals(1, TankType.listAll(TankType.class).size());
        Coordinates found = Local.findByApiId(5).getGpsCoordinates();
        assertEquals(40.233, found.getLatitude(), 0);
        assertEquals(-3.854, found.getLongitude(), 0);
        assertEquals("Point", found.getType());
    }

    @Test
    public void clientsAreFoundByTheirSitesPhone() {
        Client gas = new Client("C1", "Gas Co", "PT");
        gas.save();
        Client water = new Client("C2", "Water Co", "PT");
        water.save();
        new Local("Depot", 7, null, null, null, "+351210000000", null, null, gas, null, null, null).save();
        new Local("Plant", 8, null, null, null, "+351210000000", null, null, gas, null, null, null).save();
        new Local("Tank", 9, null, null, null, "+351220000000", null, null, water, null, null, null).save();

        // Two sites of the same client share this phone, yet the client is listed once.
        List<Client> clients = Client.findAllByPhone("+351210000000");
        assertEquals(1, clients.size());
        assertEquals("C1", clients.get(0).getApiId());
        assertEquals("C2", Client.findFirstByPhone("+351220000000").getApiId());
        // A phone that no site has gives null.
        assertNull(Client.findFirstByPhone("+351230000000"));
    }
}

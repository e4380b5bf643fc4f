/*
 * Robolectric tests for the tanks part of step 2, where tanks are Device rows on the fixture's
 * unit. Tests seed tanks with f.device, open the tanks list and then add, edit, replace the radio
 * of, or remove a tank. They check the current fragment, the Device reread by id, its channel and
 * the job's added and removed material lists. check() sets radio groups directly by view id, and
 * the tests pass sensor and tank-type api ids as those ids.
 */
package pt.isa.mammut.fragments.job.step2.Tank;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.fragments.job.step1.PendingJobFixture;
import pt.isa.mammut.fragments.job.step2.OtherDevices.OtherDevicesListFragment;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.JobMaterialAdded;
import pt.isa.mammut.localstorage.models.JobMaterialRemoved;
import pt.isa.mammut.localstorage.models.SensorType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.IMEI;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.NOT_CLIENTS_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.RTU_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.UNIT_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.dialog;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.dialogText;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.press;

/** Step 2: the tanks list; adding, editing, replacing the radio of and removing a tank. */
@RunWith(RobolectricTestRunner.class)
public class TankStepsTest {

    /**
     * Sensor type api ids for a cable and a radio sensor. check() also uses them as the ids of the
     * matching radio buttons.
     */
    private static final int CABLE_SENSOR = 2;
    private static final int RADIO_SENSOR = 102;

    /**
     * Selects a RadioGroup button by view id without clicking it. It only works when a child with
     * that id exists.
     */
    private void check(PendingJobFixture f, int groupId, int buttonId) {
        ((RadioGroup) f.activity.findViewById(groupId)).check(buttonId);
    }

    @Test
    public void tanksListShowsTheTanksAndGoesOnToTheOtherDevices() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        f.device("TANK", 1, 1, CABLE_SENSOR, "", "");
        f.device("TANK", 2, 12345, RADIO_SENSOR, RTU_ERP, "111");
        f.device("DISPLAY", 3, 23456, 0, "ERPDSP001", "222");
        f.toTanks();

        ListView list = (ListView) f.activity.findViewById(R.id.listTank);
        // The display seeded on channel 3 is not listed, so the adapter holds just the two tanks.
        assertEquals(2, list.getAdapter().getCount());
        f.click(R.id.buttonNext);
        assertEquals(OtherDevicesListFragment.class, f.current().getClass());
    }

    @Test
    public void radioTankFromAnRtuQrCodeIsAddedWithItsMaterial() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        f.device("TANK", 1, 1, CABLE_SENSOR, "", "");
        f.toTanks();
        f.menu(R.id.action_add_tank);
        // Radio is chosen before the sensor, so the radio sensor button is the one checked.
        f.click(R.id.rbRadio);
        check(f, R.id.rgSensor, RADIO_SENSOR);
        check(f, R.id.rgTankType, 1);
        f.type(R.id.editTextTankCapacity, "1000");
        f.type(R.id.editTankManufacturing, "Acme");
        f.click(R.id.buttonScanQrCode);
        // The assertions show the first three QR fields stored as entry (12345), serial and ERP.
        // The two trailing fields are not checked here.
        f.scanned("12345:987654321:" + RTU_ERP + ":TW:868");

        f.click(R.id.buttonSaveTank);

        // Saving returns to the tanks list. The new tank is at index 1 on channel 2, with one
        // added-material row for the RTU serial.
        assertEquals(TanksDetailsFragment.class, f.current().getClass());
        List<Device> devices = f.unit.getDevices();
        assertEquals(2, devices.size());
        Device tank = devices.get(1);
        assertEquals(Integer.valueOf(12345), tank.getEntry());
        assertEquals("987654321", tank.getSerialNumber());
        assertEquals(RTU_ERP, tank.getReference());
        assertEquals(RADIO_SENSOR, tank.getSensorType().getApiId());
        assertEquals(1, tank.getTankType().getApiId());
        assertEquals(Integer.valueOf(1000), tank.getTankCapacity());
        assertEquals("Acme", tank.getFabricName());
        assertEquals(2, tank.getChannel());
        assertEquals("TANK", tank.getDeviceType().getCode());
        List<JobMaterialAdded> added = f.job.getMaterialAdded();
        assertEquals(1, added.size());
        assertEquals("987654321", added.get(0).getSerialNumber());
        assertEquals(RTU_ERP, added.get(0).getMaterial().getReference());
    }

    @Test
    public void aSensorChosenUnderCableIsNotSavedOnARadioTank() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        // Two extra sensor types are stored, with api ids 5 and 105. The list dialog opened by the
        // last "Other" button exposes them by those ids.
        new SensorType(5, "R", 1, "Cable float", false, "CF", true, 0, 100).save();
        new SensorType(105, "R", 1, "Radio float", true, "WF", true, 0, 100).save();
        f.device("TANK", 1, 1, CABLE_SENSOR, "", "");
        f.toTanks();
        f.menu(R.id.action_add_tank);
        RadioGroup sensors = (RadioGroup) f.activity.findViewById(R.id.rgSensor);
        sensors.getChildAt(sensors.getChildCount() - 1).performClick(); // Other
        dialog().getCustomView().findViewById(5).performClick();
        f.click(R.id.rbRadio);
        sensors.getChildAt(sensors.getChildCount() - 1).performClick();
        // Sensor 5 was picked under cable. After switching to radio the second dialog is
        // cancelled, which leaves no sensor. The save is then refused and no device is added.
        dialog().cancel(); // no radio sensor chosen
        check(f, R.id.rgTankType, 1);
        f.type(R.id.editTextTankCapacity, "1000");
        f.type(R.id.editTextCounterReading, "12345");
        f.type(R.id.editTextERP, RTU_ERP);
        f.type(R.id.editTextCounterSerial, "9");

        f.click(R.id.buttonSaveTank);

        assertEquals(1, f.unit.getDevices().size());
        assertEquals(f.string(R.string.add_edit_error_empty_sensor), dialogText());
    }

    @Test
    public void editedCableTankIsSavedOnBack() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        Device tank = f.device("TANK", 1, 1, CABLE_SENSOR, "", "");
        f.toTanks();
        f.row(R.id.listTank, 0);
        f.type(R.id.editTextTankCapacity, "750");
        // The plus button raises the entry from 1 to 2, and back alone saves both changes.
        f.click(R.id.buttonPlus);

        f.back();

        assertEquals(TanksDetailsFragment.class, f.current().getClass());
        Device saved = Device.findById(Device.class, tank.getId());
        assertEquals(Integer.valueOf(750), saved.getTankCapacity());
        assertEquals(Integer.valueOf(2), saved.getEntry());
    }

    @Test
    public void replacingTheRadioOfAnOriginalTankRecordsBothMaterials() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        Device tank = f.device("TANK", 1, 12345, RADIO_SENSOR, RTU_ERP, "111");
        f.toTanks();
        f.row(R.id.listTank, 0);
        f.click(R.id.buttonReplaceDevice);
        ((EditText) dialog().getCustomView().findViewById(R.id.editTextCounterReading)).setText("23456");
        ((EditText) dialog().getCustomView().findViewById(R.id.editTextERP)).setText(RTU_ERP);
        ((EditText) dialog().getCustomView().findViewById(R.id.editTextCounterSerial)).setText("222");
        press(DialogAction.POSITIVE);
        assertEquals("23456", f.text(R.id.editTextCurrentID));

        // Back saves the replacement on the same row: new entry and serial, isOriginal cleared,
        // valueSms null. One removed row ("111") and one added row ("222") are recorded.
        f.back();

        assertEquals(TanksDetailsFragment.class, f.current().getClass());
        Device saved = Device.findById(Device.class, tank.getId());
        assertEquals(Integer.valueOf(23456), saved.getEntry());
        assertEquals("222", saved.getSerialNumber());
        assertFalse(saved.isOriginal());
        assertNull(saved.getValueSms());
        List<JobMaterialRemoved> removed = f.job.getMaterialRemoved();
        assertEquals(1, removed.size());
        assertEquals("111", removed.get(0).getSerialNumber());
        List<JobMaterialAdded> added = f.job.getMaterialAdded();
        assertEquals(1, added.size());
        assertEquals("222", added.get(0).getSerialNumber());
    }

    @Test
    public void removedTankIsDeletedAndTheChannelsRenumbered() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        Device first = f.device("TANK", 1, 1, CABLE_SENSOR, "", "");
        Device second = f.device("TANK", 2, 2, CABLE_SENSOR, "", "");
        f.toTanks();
        f.row(R.id.listTank, 0);
        f.menu(R.id.action_remove_tank);
        // Confirming the removal deletes the first tank, moves the second from channel 2 to 1 and
        // shows the renumbering dialog.
        press(DialogAction.POSITIVE);

        assertNull(Device.findById(Device.class, first.getId()));
        assertEquals(1, Device.findById(Device.class, second.getId()).getChannel());
        assertEquals(f.string(R.string.common_device_channel_sorted), dialogText());
        assertEquals(TanksDetailsFragment.class, f.current().getClass());
    }

    @Test
    public void tanksAreCheckedBeforeTheyAreSavedAndBeforeNext() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        f.device("TANK", 1, 1, CABLE_SENSOR, "", "");
        Device noSensor = f.device("TANK", 2, 1, CABLE_SENSOR, "", "");
        f.toTanks();
        f.click(R.id.buttonNext);
        // Both seeded tanks use entry 1, so Next fails with the same-input error naming 1.
        assertEquals(f.string(R.string.add_edit_error_failed_same_input_on_different_channels, 1), dialogText());
        noSensor.setEntry(3);
        noSensor.setSensorType(null);
        noSensor.save();
        f.click(R.id.buttonNext);
        // Once the clash is gone, a tank with no sensor type still blocks Next with the
        // invalid-information message.
        assertEquals(f.string(R.string.tanks_list_invalid_information), dialogText());
        assertEquals(TanksDetailsFragment.class, f.current().getClass());

        f.menu(R.id.action_add_tank);
        f.click(R.id.buttonSaveTank);
        // The add screen checks capacity first (empty, then 0), then sensor, then tank type, then
        // the input clash with the tank on input 1.
        assertEquals(f.string(R.string.add_edit_error_empty_capacity), dialogText());
        f.type(R.id.editTextTankCapacity, "0");
        f.click(R.id.buttonSaveTank);
        assertEquals(f.string(R.string.add_edit_error_invalid_capacity), dialogText());
        f.type(R.id.editTextTankCapacity, "1000");
        f.click(R.id.buttonSaveTank);
        assertEquals(f.string(R.string.add_edit_error_empty_sensor), dialogText());
        check(f, R.id.rgSensor, CABLE_SENSOR);
        f.click(R.id.buttonSaveTank);
        assertEquals(f.string(R.string.add_edit_error_empty_tank), dialogText());
        check(f, R.id.rgTankType, 1);
        f.click(R.id.buttonSaveTank);
        assertEquals(f.string(R.string.add_edit_error_failed_same_input_on_different_channels, 1), dialogText());

        f.click(R.id.rbRadio);
        f.type(R.id.editTextCounterReading, "5");
        f.click(R.id.buttonSaveTank);
        // On radio a radio id of 5 is refused with the 11–65535 range message.
        assertEquals(f.string(R.string.add_edit_error_range_radio_id, 11, 65535), dialogText());
        f.type(R.id.editTextCounterReading, "12345");
        f.type(R.id.editTextERP, NOT_CLIENTS_ERP);
        f.type(R.id.editTextCounterSerial, "9");
        f.click(R.id.buttonSaveTank);
        // A material of another client is refused even with a valid radio id and serial.
        assertEquals(f.string(R.string.error_material_client_not_found, NOT_CLIENTS_ERP), dialogText());

        f.click(R.id.buttonScanQrCode);
        f.scanned(IMEI + ":" + UNIT_ERP + ":912000111:I:CR:0");
        // A logger QR and a display QR are each refused. The screen stays on AddTankFragment and
        // no third device is stored.
        assertEquals(f.string(R.string.qr_code_wrong_rtu), dialogText());
        f.click(R.id.buttonScanQrCode);
        f.scanned("12345:123456789:ERPDSP001:KW");
        assertEquals(f.string(R.string.qr_code_wrong_rtu_display_found), dialogText());
        assertEquals(AddTankFragment.class, f.current().getClass());
        assertEquals(2, f.unit.getDevices().size());
    }
}

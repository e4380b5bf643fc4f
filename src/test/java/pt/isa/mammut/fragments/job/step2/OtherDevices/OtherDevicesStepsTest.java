/*
 * Robolectric tests for the other-devices part of step 2, where displays and meters are Device
 * rows on the fixture's unit. Tests seed devices with f.device. Where a tank is present it is
 * seeded first on channel 1, so new devices land on channel 2. Each test opens the list, drives
 * the add, details, replace or remove screens, and then checks the current fragment, the reloaded
 * Device and the job's material lists. add() and openReplacement() wrap the repeated navigation.
 * reload() reads a device by id, so a deleted row comes back null.
 */
package pt.isa.mammut.fragments.job.step2.OtherDevices;

import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.fragments.job.step1.PendingJobFixture;
import pt.isa.mammut.fragments.job.step2.OtherDevices.Display.AddReplaceDisplayFragment;
import pt.isa.mammut.fragments.job.step2.OtherDevices.Display.DisplayDetailsFragment;
import pt.isa.mammut.fragments.job.step3.SmsFragment;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.JobMaterialAdded;
import pt.isa.mammut.localstorage.models.JobMaterialRemoved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.DISPLAY_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.IMEI;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.RTU_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.UNIT_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.dialog;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.dialogText;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.idle;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.press;

/** Step 2: the other devices list; adding, viewing, replacing and removing a display; meters. */
@RunWith(RobolectricTestRunner.class)
public class OtherDevicesStepsTest {

    /**
     * Sensor type id used for the seeded tank. It matches the cable sensor constant in
     * TankStepsTest.
     */
    private static final int CABLE_SENSOR = 2;

    /** Picks a device type in the list dialog of the add menu (0 display, 1 meter). */
    private void add(PendingJobFixture f, int type) {
        // Opens the add menu; the list dialog it shows is then taken from the fixture.
        f.menu(R.id.action_add_other_device);
        MaterialDialog d = dialog();
        // onItemClick needs a real row view, so one is built from the dialog's adapter at the
        // chosen position. The position is also passed as the item id.
        d.onItemClick(d.getListView(), d.getListView().getAdapter().getView(type, null, d.getListView()), type, type);
        // Lets queued main-thread work run, so the fragment opened by the pick is current before
        // the caller asserts.
        idle();
    }

    /**
     * A tank and a display with this ERP reference (serial "111"), the display opened from the
     * list to its replacement with radio id 23456 and serial "222" typed in.
     */
    private Device openReplacement(PendingJobFixture f, String reference) {
        // The tank is seeded but never listed. Row 0 of the other-devices list is therefore the
        // display.
        f.device("TANK", 1, 1, CABLE_SENSOR, "", "");
        Device display = f.device("DISPLAY", 2, 12345, 0, reference, "111");
        f.toOtherDevices();
        f.row(R.id.listOtherDevices, 0);
        f.click(R.id.buttonReplaceDevice);
        f.click(R.id.buttonManualEdition);
        // On the replace screen editTextCounterReading holds the new radio id, which is saved as
        // the device entry.
        f.type(R.id.editTextCounterReading, "23456");
        f.type(R.id.editTextCounterSerial, "222");
        return display;
    }

    private Device reload(Device d) {
        return Device.findById(Device.class, d.getId());
    }

    @Test
    public void otherDevicesListShowsDisplaysAndMetersAndGoesOnToTheSetupSms() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        f.device("TANK", 1, 1, CABLE_SENSOR, "", "");
        f.device("DISPLAY", 2, 12345, 0, DISPLAY_ERP, "111");
        f.device("METER", 3, 2, 0, null, "M-1");
        f.toOtherDevices();

        // Three devices are seeded but the adapter holds two: the tank is not listed here.
        assertEquals(2, ((ListView) f.activity.findViewById(R.id.listOtherDevices)).getAdapter().getCount());
        // With a valid display and meter, Next goes straight on to the SMS step.
        f.click(R.id.buttonNext);
        assertEquals(SmsFragment.class, f.current().getClass());
    }

    @Test
    public void displayFromAQrCodeIsAddedWithItsMaterial() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        f.device("TANK", 1, 1, CABLE_SENSOR, "", "");
        f.toOtherDevices();
        add(f, 0);
        assertEquals(AddReplaceDisplayFragment.class, f.current().getClass());
        f.click(R.id.buttonScanQrCode);
        // The assertions below show the display QR fields stored in order as entry (12345), serial
        // number and ERP reference.
        f.scanned("12345:123456789:" + DISPLAY_ERP + ":KW");

        // Unlike the unit QR, the display is only stored when save is pressed.
        f.click(R.id.buttonSaveDevice);

        assertEquals(OtherDevicesListFragment.class, f.current().getClass());
        // Index 1 because the tank was seeded first; the new display takes channel 2 after it.
        Device display = f.unit.getDevices().get(1);
        assertEquals("DISPLAY", display.getDeviceType().getCode());
        assertEquals(Integer.valueOf(12345), display.getEntry());
        assertEquals("123456789", display.getSerialNumber());
        assertEquals(DISPLAY_ERP, display.getReference());
        assertEquals(2, display.getChannel());
        List<JobMaterialAdded> added = f.job.getMaterialAdded();
        assertEquals(1, added.size());
        assertEquals("123456789", added.get(0).getSerialNumber());
        assertEquals(DISPLAY_ERP, added.get(0).getMaterial().getReference());
    }

    @Test
    public void displayDetailsShowTheStoredDisplay() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        f.device("DISPLAY", 1, 12345, 0, DISPLAY_ERP, "111");
        f.toOtherDevices();
        f.row(R.id.listOtherDevices, 0);

        assertEquals(DisplayDetailsFragment.class, f.current().getClass());
        assertEquals("12345", f.text(R.id.editTextCounterReading));
        assertEquals("111", f.text(R.id.editTextCounterSerial));
        assertEquals(DISPLAY_ERP, f.text(R.id.editTextERP));
        // A stored display shows its ERP read-only.
        assertFalse(f.activity.findViewById(R.id.editTextERP).isEnabled());
    }

    @Test
    public void replacingAnOriginalDisplayRecordsBothMaterials() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        Device display = openReplacement(f, DISPLAY_ERP);

        // Saving a replacement returns to the display details, not the list, with the new serial
        // shown.
        f.click(R.id.buttonSaveDevice);

        assertEquals(DisplayDetailsFragment.class, f.current().getClass());
        assertEquals("222", f.text(R.id.editTextCounterSerial));
        Device saved = reload(display);
        // The same Device row, found by its original id, takes the new entry and loses isOriginal.
        // The removed row keeps the old serial "111" and the added row the new "222".
        assertEquals(Integer.valueOf(23456), saved.getEntry());
        assertFalse(saved.isOriginal());
        List<JobMaterialRemoved> removed = f.job.getMaterialRemoved();
        assertEquals(1, removed.size());
        assertEquals("111", removed.get(0).getSerialNumber());
        assertEquals("222", f.job.getMaterialAdded().get(0).getSerialNumber());
    }

    @Test
    public void aSyncedDisplayWithNoReferenceIsReplacedAndTheListGoesOn() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        Device display = openReplacement(f, null);
        // The seeded display has a null reference, so the ERP is typed here and the saved row
        // takes it.
        f.type(R.id.editTextERP, DISPLAY_ERP);

        f.click(R.id.buttonSaveDevice);

        assertEquals(DisplayDetailsFragment.class, f.current().getClass());
        assertEquals(DISPLAY_ERP, reload(display).getReference());
        f.back();
        // After the replacement the list still passes Next and reaches the SMS step.
        f.click(R.id.buttonNext);
        assertEquals(SmsFragment.class, f.current().getClass());
    }

    @Test
    public void removedDisplayIsDeletedAndTheChannelsRenumbered() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        f.device("TANK", 1, 1, CABLE_SENSOR, "", "");
        Device display = f.device("DISPLAY", 2, 12345, 0, DISPLAY_ERP, "111");
        Device meter = f.device("METER", 3, 2, 0, null, "M-1");
        f.toOtherDevices();
        f.row(R.id.listOtherDevices, 0);
        f.menu(R.id.action_remove_device);
        // Confirming the removal deletes the display and records its serial as removed material.
        // The meter moves from channel 3 to 2, and a dialog reports that channels were renumbered.
        press(DialogAction.POSITIVE);

        assertNull(reload(display));
        assertEquals(2, reload(meter).getChannel());
        assertEquals("111", f.job.getMaterialRemoved().get(0).getSerialNumber());
        assertEquals(f.string(R.string.common_device_channel_sorted), dialogText());
        assertEquals(OtherDevicesListFragment.class, f.current().getClass());
    }

    @Test
    public void meterIsAddedWithItsInputReadingAndPulses() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        f.device("TANK", 1, 1, CABLE_SENSOR, "", "");
        f.toOtherDevices();
        add(f, 1);
        // One press of buttonPlus gives input 2 here, matching the entry asserted below.
        f.click(R.id.buttonPlus);
        f.type(R.id.editTextCounterReading, "12.5");
        f.type(R.id.editTextCounterSerial, "M-9");
        f.type(R.id.editTextCounterModel, "Gallus");
        // The rb1pdm3 choice is stored as a conversion factor of 0.1.
        f.click(R.id.rb1pdm3);

        // Meters are saved from the menu action, not a save button as displays are.
        f.menu(R.id.action_save_device);

        assertEquals(OtherDevicesListFragment.class, f.current().getClass());
        Device meter = f.unit.getDevices().get(1);
        assertEquals("METER", meter.getDeviceType().getCode());
        assertEquals(Integer.valueOf(2), meter.getEntry());
        assertEquals(Float.valueOf(12.5f), meter.getMeterReading());
        assertEquals(Float.valueOf(0.1f), meter.getConversionFactor());
        assertEquals("M-9", meter.getSerialNumber());
        assertEquals("Gallus", meter.getFabricName());
        assertEquals(2, meter.getChannel());
    }

    @Test
    public void editedMeterIsSaved() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        Device meter = f.device("METER", 1, 2, 0, null, "M-1");
        f.toOtherDevices();
        f.row(R.id.listOtherDevices, 0);
        // The seeded meter's reading is shown in float form, "10.0".
        assertEquals("10.0", f.text(R.id.editTextCounterReading));
        f.type(R.id.editTextCounterReading, "20.5");

        f.menu(R.id.action_save_device);

        assertEquals(OtherDevicesListFragment.class, f.current().getClass());
        Device saved = reload(meter);
        assertEquals(Float.valueOf(20.5f), saved.getMeterReading());
        // Editing a stored meter clears isOriginal.
        assertFalse(saved.isOriginal());
    }

    @Test
    public void aMeterSyncedWithoutInputOrPulsesTakesThemWhenOnlyTheyAreChanged() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        // The meter starts with no entry and no conversion factor. Each pass then changes only one
        // of them and checks that the save takes it.
        Device meter = f.device("METER", 1, null, 0, null, "M-1");
        meter.setConversionFactor(null);
        meter.save();
        f.toOtherDevices();

        f.row(R.id.listOtherDevices, 0);
        f.click(R.id.buttonPlus);
        f.menu(R.id.action_save_device);
        assertEquals(OtherDevicesListFragment.class, f.current().getClass());
        assertEquals(Integer.valueOf(2), reload(meter).getEntry());

        meter = reload(meter);
        // The conversion factor is nulled again before the second pass, so that pass is the one
        // whose save must set it.
        meter.setConversionFactor(null);
        meter.save();
        f.row(R.id.listOtherDevices, 0);
        f.click(R.id.rb1pdm3);
        f.menu(R.id.action_save_device);
        assertEquals(OtherDevicesListFragment.class, f.current().getClass());
        assertEquals(Float.valueOf(0.1f), reload(meter).getConversionFactor());
    }

    @Test
    public void devicesAreCheckedBeforeTheyAreSavedAndBeforeNext() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        f.device("DISPLAY", 1, 12345, 0, DISPLAY_ERP, "111");
        f.toOtherDevices();
        f.click(R.id.buttonNext);
        // A list holding only a display fails Next with the empty-list message.
        assertEquals(f.string(R.string.device_list_empty), dialogText());
        Device meter = f.device("METER", 2, 1, 0, null, "M-1");
        meter.setMeterReading(null);
        meter.save();
        f.click(R.id.buttonNext);
        // A meter with a null reading makes Next fail with the invalid-information message
        // instead.
        assertEquals(f.string(R.string.devices_list_invalid_information), dialogText());

        add(f, 0);
        // A second display is refused from the add menu and the list stays current.
        assertEquals(f.string(R.string.other_devices_list_cannot_add_other_display), dialogText());
        assertEquals(OtherDevicesListFragment.class, f.current().getClass());

        add(f, 1);
        f.type(R.id.editTextCounterReading, "abc");
        f.menu(R.id.action_save_device);
        // A non-numeric reading fails with the generic fields-with-error dialog.
        assertEquals(f.string(R.string.error_fields_with_error), dialogText());
        f.type(R.id.editTextCounterReading, "3");
        f.menu(R.id.action_save_device);
        // Reading 3 saves nothing. The error names input 1, the input the seeded meter holds.
        assertEquals(f.string(R.string.add_edit_error_failed_same_input_on_different_channels, 1), dialogText());
        f.back();
        // Back from the unsaved meter asks for confirmation; confirming leaves the two seeded
        // devices unchanged.
        press(DialogAction.POSITIVE);
        assertEquals(2, f.unit.getDevices().size());

        f.row(R.id.listOtherDevices, 0);
        f.click(R.id.buttonReplaceDevice);
        f.click(R.id.buttonManualEdition);
        f.click(R.id.buttonSaveDevice);
        // Saving an untouched replacement reports that there is nothing to save.
        assertEquals(f.string(R.string.other_devices_add_replace_nothing_to_save), dialogText());
        f.type(R.id.editTextCounterReading, "5");
        f.click(R.id.buttonSaveDevice);
        assertEquals(f.string(R.string.error_fields_with_error), dialogText());
        // A radio id of 5 is below the allowed range, and the field error names the bounds 11 and
        // 65535.
        assertEquals(f.string(R.string.error_other_devices_invalid_radio_id, 11, 65535),
                ((EditText) f.activity.findViewById(R.id.editTextCounterReading)).getError().toString());
        f.type(R.id.editTextCounterReading, "23456");
        f.type(R.id.editTextERP, "ERP");
        f.click(R.id.buttonSaveDevice);
        // A 3-character ERP gets a field error formatted with its length before any lookup runs.
        assertEquals(f.string(R.string.error_invalid_erp, 3),
                ((EditText) f.activity.findViewById(R.id.editTextERP)).getError().toString());
        f.type(R.id.editTextERP, "ERPNONE01");
        f.click(R.id.buttonSaveDevice);
        assertEquals(f.string(R.string.error_material_not_found, "ERPNONE01"), dialogText());

        f.click(R.id.buttonScanQrCode);
        f.scanned(IMEI + ":" + UNIT_ERP + ":912000111:I:CR:0");
        // A logger QR and an RTU QR are each refused on the display screen with their own
        // messages.
        assertEquals(f.string(R.string.qr_code_wrong_display_logger_found), dialogText());
        f.click(R.id.buttonScanQrCode);
        f.scanned("12345:987654321:" + RTU_ERP + ":TW");
        assertEquals(f.string(R.string.qr_code_wrong_display_rtu_found), dialogText());
        assertEquals(AddReplaceDisplayFragment.class, f.current().getClass());
        // After every refusal the screen is still AddReplaceDisplayFragment and the stored display
        // keeps entry 12345.
        assertEquals(Integer.valueOf(12345), Device.findById(Device.class, f.unit.getDevices().get(0).getId()).getEntry());
    }
}

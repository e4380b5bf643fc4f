/*
 * Robolectric tests that drive step 1 of a pending job through PendingJobFixture. Each test builds
 * a fixture for an INSTALLATION or MAINTENANCE job and opens the unit details screen. It then
 * types into fields, presses buttons or feeds a scanned QR string. Finally it asserts which
 * fragment is current, what the Unit row now holds and what the job's added and removed material
 * lists record. Tests that need a prior IMEI, material or protocol set them on f.unit and call
 * save() before toUnitDetails().
 */
package pt.isa.mammut.fragments.job.step1;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.fragments.job.step2.Tank.TanksDetailsFragment;
import pt.isa.mammut.fragments.job.step3.SmsFragment;
import pt.isa.mammut.localstorage.models.JobMaterialAdded;
import pt.isa.mammut.localstorage.models.JobMaterialRemoved;
import pt.isa.mammut.localstorage.models.Unit;
import pt.isa.mammut.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.DISABLED_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.IMEI;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.NEW_UNIT_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.NOT_CLIENTS_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.RTU_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.UNIT_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.dialogText;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.press;

/** Step 1: the unit's phone, IMEI and ERP, by hand or from a logger QR code; replacing the unit. */
@RunWith(RobolectricTestRunner.class)
public class UnitStepsTest {

    /**
     * Reads the unit back by id instead of returning f.unit, so each assertion sees what the
     * screens actually wrote to storage.
     */
    private Unit unit(PendingJobFixture f) {
        return Unit.findById(Unit.class, f.unit.getId());
    }

    @Test
    public void installationUnitTypedByHandIsSavedOnNext() {
        PendingJobFixture f = new PendingJobFixture("INSTALLATION");
        f.toUnitDetails();
        f.click(R.id.buttonManualEdition);
        f.type(R.id.editTextIMEI, IMEI);
        f.type(R.id.editTextERP, UNIT_ERP);
        // The material name is checked before Next is pressed, so the label is already filled from
        // the typed ERP while still editing.
        assertEquals("Logger GSM", f.text(R.id.textViewMaterialName));

        f.click(R.id.buttonNext);

        assertEquals(TanksDetailsFragment.class, f.current().getClass());
        Unit u = unit(f);
        // The expected phone goes through the same Utils formatter as the typed "+351912345678".
        // The test therefore follows whatever normalisation that helper applies instead of
        // hard-coding a formatted number.
        assertEquals(Utils.getNumberPhoneValidFormat(f.activity, "+351912345678", false), u.getPhone());
        assertEquals(IMEI, u.getImei());
        // The test expects material id 10 and unit type 1 for UNIT_ERP, and exactly one
        // added-material row whose serial is the IMEI.
        assertEquals(Integer.valueOf(10), u.getMaterialId());
        assertEquals(Integer.valueOf(1), u.getUnitTypeId());
        List<JobMaterialAdded> added = f.job.getMaterialAdded();
        assertEquals(1, added.size());
        assertEquals(IMEI, added.get(0).getSerialNumber());
        assertEquals(UNIT_ERP, added.get(0).getMaterial().getReference());
    }

    @Test
    public void loggerQrCodeFillsAndSavesTheUnit() {
        PendingJobFixture f = new PendingJobFixture("INSTALLATION");
        f.toUnitDetails();
        f.click(R.id.buttonManualEdition);
        f.click(R.id.buttonScanQrCode);
        // The QR payload is colon-separated. The assertions show field one stored as the IMEI,
        // field two as the ERP, field three as the phone and field four as the protocol, with "r"
        // stored upper-case as "R". Nothing is clicked afterwards, so the scan alone saves the
        // unit.
        f.scanned(IMEI + ":" + UNIT_ERP + ":912000111:r:CR;WR:1");

        Unit u = unit(f);
        assertEquals(IMEI, u.getImei());
        assertEquals("912000111", u.getPhone());
        assertEquals("R", u.getProtocol());
        assertEquals(Integer.valueOf(10), u.getMaterialId());
        assertEquals(IMEI, f.job.getMaterialAdded().get(0).getSerialNumber());
        // After a successful scan the IMEI field is left disabled.
        assertFalse(f.activity.findViewById(R.id.editTextIMEI).isEnabled());
    }

    @Test
    public void statusSmsOfAMaintenanceJobOpensTheStatusSms() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        f.toUnitDetails();
        f.click(R.id.buttonStatusSms);
        assertEquals(SmsFragment.class, f.current().getClass());
    }

    @Test
    public void replacingTheUnitRecordsTheRemovedAndTheAddedMaterial() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        // The old unit gets an IMEI, material and type and is saved first, so the replacement has
        // a material to record as removed.
        f.unit.setImei("356938035643800");
        f.unit.setMaterialId(10);
        f.unit.setUnitTypeId(1);
        f.unit.save();
        f.toUnitDetails();
        f.click(R.id.buttonReplace);
        f.click(R.id.buttonManualEdition);
        f.type(R.id.editTextPhoneNumber, "+351913000000");
        f.type(R.id.editTextIMEI, IMEI);
        f.type(R.id.editTextERP, NEW_UNIT_ERP);

        // Leaving the replace screen with back commits the replacement and returns to the unit
        // details, which now show the new IMEI.
        f.back();

        assertEquals(UnitDetailsFragment.class, f.current().getClass());
        assertEquals(IMEI, f.text(R.id.editTextIMEI));
        Unit u = unit(f);
        assertEquals(IMEI, u.getImei());
        // The new unit takes the ids expected for NEW_UNIT_ERP (11 and 2), and isOriginal turns
        // false. The removed row carries the old IMEI with material 10 resolved to UNIT_ERP.
        assertEquals(Integer.valueOf(11), u.getMaterialId());
        assertEquals(Integer.valueOf(2), u.getUnitTypeId());
        assertFalse(u.isOriginal());
        List<JobMaterialRemoved> removed = f.job.getMaterialRemoved();
        assertEquals(1, removed.size());
        assertEquals("356938035643800", removed.get(0).getSerialNumber());
        assertEquals(UNIT_ERP, removed.get(0).getMaterial().getReference());
        List<JobMaterialAdded> added = f.job.getMaterialAdded();
        assertEquals(1, added.size());
        assertEquals(IMEI, added.get(0).getSerialNumber());
        assertEquals(NEW_UNIT_ERP, added.get(0).getMaterial().getReference());
    }

    @Test
    public void aScannedLoggersProtocolIsStoredOnlyWithTheReplacement() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        f.unit.setImei("356938035643800");
        f.unit.setProtocol("I");
        f.unit.save();
        f.toUnitDetails();
        f.click(R.id.buttonReplace);
        f.click(R.id.buttonScanQrCode);
        // The first attempt uses DISABLED_ERP. Back then shows the disabled-material dialog
        // instead of saving, and the positive button leaves with protocol "I" untouched.
        f.scanned(IMEI + ":" + DISABLED_ERP + ":912000111:R:CR;WR:1");
        f.back();
        assertEquals(f.string(R.string.replace_unit_error_material_disabled_dialog_message), dialogText());
        press(DialogAction.POSITIVE); // leave without replacing
        assertEquals(UnitDetailsFragment.class, f.current().getClass());
        assertEquals("I", unit(f).getProtocol());

        f.click(R.id.buttonReplace);
        f.click(R.id.buttonScanQrCode);
        // The second scan uses an enabled reference, so back saves the new IMEI and the scanned
        // protocol "R".
        f.scanned(IMEI + ":" + NEW_UNIT_ERP + ":912000111:R:CR;WR:1");
        f.back();
        assertEquals(UnitDetailsFragment.class, f.current().getClass());
        assertEquals(IMEI, unit(f).getImei());
        assertEquals("R", unit(f).getProtocol());
    }

    @Test
    public void unitDetailsKeepTheTechnicianUntilTheUnitIsValid() {
        PendingJobFixture f = new PendingJobFixture("INSTALLATION");
        f.toUnitDetails();
        f.click(R.id.buttonManualEdition);

        f.type(R.id.editTextPhoneNumber, "");
        f.click(R.id.buttonNext);
        // An empty phone fails with the generic fields-with-error dialog, and the screen stays
        // put.
        assertEquals(f.string(R.string.error_fields_with_error), dialogText());

        f.type(R.id.editTextPhoneNumber, "+351912345678");
        f.type(R.id.editTextIMEI, "35693803564");
        f.click(R.id.buttonNext);
        // An 11-digit IMEI puts a field error on editTextIMEI, formatted with 11, the length that
        // was typed.
        assertEquals(f.string(R.string.error_invalid_imei, 11), ((android.widget.EditText) f.activity.findViewById(R.id.editTextIMEI)).getError().toString());

        f.type(R.id.editTextIMEI, IMEI);
        f.type(R.id.editTextERP, "ERPNONE01");
        f.click(R.id.buttonNext);
        // The ERP is checked in three ways, each with its own dialog: unknown reference, material
        // of another client, and RTU_ERP, which exists but is rejected for a unit.
        assertEquals(f.string(R.string.error_material_not_found, "ERPNONE01"), dialogText());

        f.type(R.id.editTextERP, NOT_CLIENTS_ERP);
        f.click(R.id.buttonNext);
        assertEquals(f.string(R.string.error_material_client_not_found, NOT_CLIENTS_ERP), dialogText());

        f.type(R.id.editTextERP, RTU_ERP);
        f.click(R.id.buttonNext);
        assertEquals(f.string(R.string.error_erp_not_found, RTU_ERP), dialogText());
        assertEquals(UnitDetailsFragment.class, f.current().getClass());

        f.click(R.id.buttonScanQrCode);
        // QR strings shaped like the RTU and display codes used in the step 2 tests are refused
        // with logger-specific messages, and free text is reported as an invalid code.
        f.scanned("12345:987654321:" + RTU_ERP + ":TW");
        assertEquals(f.string(R.string.qr_code_wrong_logger), dialogText());
        f.click(R.id.buttonScanQrCode);
        f.scanned("12345:123456789:ERPDSP001:KW");
        assertEquals(f.string(R.string.qr_code_wrong_logger_display_found), dialogText());
        f.click(R.id.buttonScanQrCode);
        f.scanned("not a code");
        assertEquals(f.string(R.string.qr_code_invalid), dialogText());

        // A phone that does not parse may still be kept as typed.
        f.click(R.id.buttonManualEdition);
        f.type(R.id.editTextERP, UNIT_ERP);
        f.type(R.id.editTextPhoneNumber, "12");
        f.click(R.id.buttonNext);
        // A phone of "12" raises a dialog whose positive button accepts it anyway. The flow moves
        // on to the tanks and stores "12" verbatim.
        assertEquals(f.string(R.string.error_invalid_phone_number), dialogText());
        press(DialogAction.POSITIVE);
        assertEquals(TanksDetailsFragment.class, f.current().getClass());
        assertEquals("12", unit(f).getPhone());
    }

    @Test
    public void replacementIsRefusedUnlessTheNewUnitIsValid() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        // The stored IMEI equals the one typed later, which sets up the same-IMEI refusal.
        f.unit.setImei(IMEI);
        f.unit.save();
        f.toUnitDetails();
        f.click(R.id.buttonReplace);
        f.click(R.id.buttonManualEdition);
        f.type(R.id.editTextPhoneNumber, "+351913000000");
        f.type(R.id.editTextIMEI, IMEI);
        f.back();
        // The ERP is checked before IMEI equality: an empty ERP is reported first even though the
        // IMEI also matches.
        assertEquals(f.string(R.string.add_edit_error_empty_erp), dialogText());

        f.type(R.id.editTextERP, NEW_UNIT_ERP);
        f.back();
        assertEquals(f.string(R.string.replace_unit_error_same_imei), dialogText());

        f.type(R.id.editTextIMEI, "356938035643801");
        f.type(R.id.editTextERP, DISABLED_ERP);
        f.back();
        assertEquals(f.string(R.string.replace_unit_error_material_disabled_dialog_message), dialogText());
        // A refused replacement keeps the technician on ReplaceUnitFragment.
        assertEquals(ReplaceUnitFragment.class, f.current().getClass());

        // The unit has no material of its own: nothing is recorded as removed.
        f.type(R.id.editTextERP, NEW_UNIT_ERP);
        // No material id was set on the old unit, so this valid replacement saves the IMEI without
        // adding any removed-material row.
        f.back();
        assertEquals(UnitDetailsFragment.class, f.current().getClass());
        assertEquals("356938035643801", unit(f).getImei());
        assertTrue(f.job.getMaterialRemoved().isEmpty());
    }
}

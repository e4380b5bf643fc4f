/*
 * Drives step 5, where the job's added and removed materials are kept on two lists shown by the
 * same MaterialUsedFragment class, through the ERP and serial form each list opens.
 * atMaterialsAdded reaches the added list, form fills the form and rows counts list entries. The
 * tests then add, edit and remove entries and read the job's material links back. One test walks
 * the form's checks in order, and another shows that an unknown ERP, refused on the added list,
 * creates a new material on the removed list.
 */
package pt.isa.mammut.fragments.job.step5;

import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.fragments.job.step1.PendingJobFixture;
import pt.isa.mammut.fragments.job.step6.FinishJobFragment;
import pt.isa.mammut.localstorage.models.ClientMaterial;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.JobMaterialAdded;
import pt.isa.mammut.localstorage.models.JobMaterialRemoved;
import pt.isa.mammut.localstorage.models.Material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.DISABLED_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.IMEI;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.NEW_UNIT_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.NOT_CLIENTS_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.RTU_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.UNIT_ERP;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.dialogText;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.press;

/** Step 5: the materials added to and removed from the site, each added, edited and removed. */
@RunWith(RobolectricTestRunner.class)
public class MaterialStepsTest {

    /** A maintenance job past its set-up check: the materials added (step 5). */
    private static PendingJobFixture atMaterialsAdded() {
        // A read value of 55 is set before step 4 so its Next passes without a question and lands
        // on the materials-added list.
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        Device tank = f.device("TANK", 1, 1, 2, "", "");
        tank.setValueRead(55);
        tank.save();
        f.toValidateSetup();
        f.click(R.id.buttonNext);
        assertEquals(MaterialUsedFragment.class, f.current().getClass());
        return f;
    }

    /**
     * Overwrites both fields on every call, so each attempt starts from exactly these two values.
     */
    private static void form(PendingJobFixture f, String erp, String serial) {
        f.type(R.id.editTextERP, erp);
        f.type(R.id.editTextIMEI, serial);
    }

    private static int rows(PendingJobFixture f) {
        ListView list = (ListView) f.activity.findViewById(R.id.listMaterial);
        // An empty list may have no adapter yet, which counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void addedMaterialIsAddedEditedAndRemoved() {
        PendingJobFixture f = atMaterialsAdded();
        // On the added list this menu item opens AddMaterialFragment.
        f.menu(R.id.action_add_material);
        assertEquals(AddMaterialFragment.class, f.current().getClass());
        form(f, RTU_ERP, "R-1");
        f.click(R.id.buttonSaveMaterial);

        assertEquals(MaterialUsedFragment.class, f.current().getClass());
        assertEquals(1, rows(f));
        List<JobMaterialAdded> added = f.job.getMaterialAdded();
        assertEquals(RTU_ERP, added.get(0).getMaterial().getReference());
        assertEquals("R-1", added.get(0).getSerialNumber());

        // Tapping a row opens it for editing, and leaving with back saves the new serial with no
        // save button.
        f.row(R.id.listMaterial, 0);
        f.type(R.id.editTextIMEI, "R-2");
        f.back();
        assertEquals(MaterialUsedFragment.class, f.current().getClass());
        assertEquals("R-2", f.job.getMaterialAdded().get(0).getSerialNumber());

        f.row(R.id.listMaterial, 0);
        // Removal takes effect only on the confirmation's positive button.
        f.menu(R.id.action_remove_material);
        press(DialogAction.POSITIVE);
        assertEquals(MaterialUsedFragment.class, f.current().getClass());
        assertTrue(f.job.getMaterialAdded().isEmpty());
    }

    @Test
    public void removedMaterialWithAnUnknownErpCreatesTheMaterial() {
        PendingJobFixture f = atMaterialsAdded();
        // Next leads to the removed list, shown by the same fragment class, where the same menu
        // item opens RemoveMaterialFragment.
        f.click(R.id.buttonNext);
        f.menu(R.id.action_add_material);
        assertEquals(RemoveMaterialFragment.class, f.current().getClass());
        form(f, "ERPNEW001", "X9");
        f.click(R.id.buttonSaveMaterial);
        // An ERP matching no material is not refused here; the dialog offers to go on, and
        // confirming creates the material.
        assertEquals(f.string(R.string.remove_material_error_erp_not_found, "ERPNEW001"), dialogText());
        press(DialogAction.POSITIVE);

        assertEquals(MaterialUsedFragment.class, f.current().getClass());
        assertEquals(1, rows(f));
        // The new material requires a serial number and is linked to the job's client.
        Material created = Material.findByReference("ERPNEW001");
        assertTrue(created.isNeedSerialNumber());
        assertTrue(ClientMaterial.exists(f.job.getLocal().getClient(), created) != null);
        assertEquals("X9", f.job.getMaterialRemoved().get(0).getSerialNumber());

        f.row(R.id.listMaterial, 0);
        // Both fields can change while editing; back saves the new ERP and serial on the same row.
        form(f, RTU_ERP, "R-7");
        f.back();
        List<JobMaterialRemoved> removed = f.job.getMaterialRemoved();
        assertEquals(RTU_ERP, removed.get(0).getMaterial().getReference());
        assertEquals("R-7", removed.get(0).getSerialNumber());

        f.row(R.id.listMaterial, 0);
        f.menu(R.id.action_remove_material);
        press(DialogAction.POSITIVE);
        assertTrue(f.job.getMaterialRemoved().isEmpty());
        // With the removed list empty again, Next goes on to the finish step.
        f.click(R.id.buttonNext);
        assertEquals(FinishJobFragment.class, f.current().getClass());
    }

    @Test
    public void materialsMustBeTheClientsActiveOnesOnceEachAndOneLoggerAtMost() {
        PendingJobFixture f = atMaterialsAdded();
        f.menu(R.id.action_add_material);

        // The checks run in a fixed order: the ERP must be given, exist, carry a serial, belong to
        // the client and be enabled, and then the logger's serial itself is checked.
        f.click(R.id.buttonSaveMaterial);
        assertEquals(f.string(R.string.add_material_error_missing_erp), dialogText());
        form(f, "ERPNONE01", "");
        f.click(R.id.buttonSaveMaterial);
        assertEquals(f.string(R.string.edit_material_error_invalid_erp), dialogText());
        form(f, RTU_ERP, "");
        f.click(R.id.buttonSaveMaterial);
        assertEquals(f.string(R.string.edit_material_error_missing_imei), dialogText());
        form(f, NOT_CLIENTS_ERP, "S-1");
        f.click(R.id.buttonSaveMaterial);
        assertEquals(f.string(R.string.add_material_error_not_client_material), dialogText());
        form(f, DISABLED_ERP, "S-1");
        f.click(R.id.buttonSaveMaterial);
        assertEquals(f.string(R.string.add_material_error_material_disabled), dialogText());
        form(f, UNIT_ERP, "3569380356");
        f.click(R.id.buttonSaveMaterial);
        // This serial is refused with a general errors-found message, while the IMEI constant
        // below is accepted.
        assertEquals(f.string(R.string.material_details_errors_found), dialogText());
        form(f, UNIT_ERP, IMEI);
        f.click(R.id.buttonSaveMaterial);
        // A good save returns to the list, now with one row.
        assertEquals(1, rows(f));

        // the same logger twice is refused; a second logger is taken but stops Next
        f.menu(R.id.action_add_material);
        form(f, UNIT_ERP, IMEI);
        f.click(R.id.buttonSaveMaterial);
        // The same material with the same serial is refused as a duplicate.
        assertEquals(f.string(R.string.add_material_error_duplicated_material), dialogText());
        form(f, NEW_UNIT_ERP, "356938035643810");
        f.click(R.id.buttonSaveMaterial);
        // A different logger material is accepted, giving two rows, but Next then refuses to leave
        // with more than one logger and stays on the list.
        assertEquals(2, rows(f));
        f.click(R.id.buttonNext);
        assertEquals(f.string(R.string.material_error_more_than_one_unit), dialogText());
        assertEquals(MaterialUsedFragment.class, f.current().getClass());
    }
}

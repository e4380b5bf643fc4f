/*
 * Drives step 4 of a maintenance job, where the value read on site is typed for each device on the
 * tank list and Next compares it with that device's SMS value. A passing check saves every read
 * value and opens the materials step. Otherwise a dialog either blocks Next or asks for
 * confirmation, and confirming still lets the job through.
 */
package pt.isa.mammut.fragments.job.step4;

import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.isa.mammut.R;
import pt.isa.mammut.fragments.job.step1.PendingJobFixture;
import pt.isa.mammut.fragments.job.step5.MaterialUsedFragment;
import pt.isa.mammut.localstorage.models.Device;

import static org.junit.Assert.assertEquals;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.dialogText;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.press;

/** Step 4: the logger's state and each device's SMS value checked against the value read on site. */
@RunWith(RobolectricTestRunner.class)
public class ValidateSetupTest {

    /**
     * Builds the row's view with no view to reuse and types into its read field; the saved values
     * in the first test show the adapter keeps what is typed there.
     */
    private static void read(PendingJobFixture f, int row, String value) {
        ListView list = (ListView) f.activity.findViewById(R.id.listTank);
        ((EditText) list.getAdapter().getView(row, null, list).findViewById(R.id.deviceReadValue)).setText(value);
    }

    @Test
    public void setupIsValidatedWithTheValuesReadOnSite() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        Device tank1 = f.device("TANK", 1, 1, 2, "", "");
        Device tank2 = f.device("TANK", 2, 2, 2, "", "");
        f.toValidateSetup();
        assertEquals(ValidateSetupFragment.class, f.current().getClass());
        // The logger state on screen is what the fixture stored, shown before any value is typed.
        assertEquals(f.string(R.string.memory_state_part2_good), f.text(R.id.memState));
        assertEquals("ISA", f.text(R.id.protocolUsed));
        assertEquals(f.string(R.string.battery_level_format, 3.6f), f.text(R.id.batteryLevelText));

        read(f, 0, "57");
        read(f, 1, "55");
        f.click(R.id.buttonNext);

        assertEquals(MaterialUsedFragment.class, f.current().getClass());
        // The typed values are saved on the devices only once Next passes.
        assertEquals(Integer.valueOf(57), Device.findById(Device.class, tank1.getId()).getValueRead());
        assertEquals(Integer.valueOf(55), Device.findById(Device.class, tank2.getId()).getValueRead());
    }

    @Test
    public void readValuesMustBeEnteredAndAgreeWithTheSmsValues() {
        PendingJobFixture f = new PendingJobFixture("MAINTENANCE");
        f.device("TANK", 1, 1, 2, "", "");
        // An SMS value of 0 on the second tank brings in the zero rule checked below.
        Device empty = f.device("TANK", 2, 2, 2, "", "");
        empty.setValueSms(0);
        empty.save();
        f.toValidateSetup();

        // With nothing typed Next is refused, and the message is formatted with the argument 1.
        f.click(R.id.buttonNext);
        assertEquals(f.string(R.string.validate_setup_error_sms_read_not_set, 1), dialogText());

        read(f, 0, "61");
        read(f, 1, "3");
        f.click(R.id.buttonNext);
        // A read of 3 against an SMS value of 0 is refused outright.
        assertEquals(f.string(R.string.validate_setup_error_sms_zero_and_read_different), dialogText());

        read(f, 1, "0");
        f.click(R.id.buttonNext);
        // Once the zero tank reads 0, the 61 on the first tank raises a question instead (57
        // passed without one in the first test); NEGATIVE stays on step 4 and POSITIVE moves on.
        assertEquals(f.string(R.string.validate_setup_error_sms_and_real_different), dialogText());
        press(DialogAction.NEGATIVE);
        assertEquals(ValidateSetupFragment.class, f.current().getClass());
        f.click(R.id.buttonNext);
        press(DialogAction.POSITIVE);
        assertEquals(MaterialUsedFragment.class, f.current().getClass());
    }
}

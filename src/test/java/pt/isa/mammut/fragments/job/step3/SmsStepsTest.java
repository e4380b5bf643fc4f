/*
 * Drives step 3 of a job through PendingJobFixture, with a stub DataLogger that receives each
 * outgoing SMS and answers it, then checks what the replies left on the screen and in storage.
 * atSetupSms and the status test reach the SMS screen by different routes. Both then go through
 * send, which confirms the dialog and fetches the SMS the logger got, and through unit, which
 * reloads what was saved. The shared field f links these helpers, so each test sets it first. The
 * later tests cover a missing technician phone and the checks Next makes on the stored reply, one
 * failure at a time.
 */
package pt.isa.mammut.fragments.job.step3;

import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.fragments.job.step1.PendingJobFixture;
import pt.isa.mammut.fragments.job.step4.ValidateSetupFragment;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.Unit;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.stubs.logger.DataLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pt.isa.mammut.fragments.job.JobsTestData.toLogger;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.dialog;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.dialogText;
import static pt.isa.mammut.fragments.job.step1.PendingJobFixture.press;

/**
 * Step 3: the set-up SMS to the logger and its replies stored on the unit and devices, the status
 * SMS from step 1, the technician's own phone asked for, and what Next lets through.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsStepsTest {

    /**
     * Expected after TEL: in the set-up SMS whenever the logged user's phone is set to it; the
     * missing-phone test passes null instead.
     */
    private static final String TECH_PHONE = "+351961234567";
    /**
     * Assigned by atSetupSms or directly in a test; send and unit both read it, so it must be set
     * before either runs.
     */
    private PendingJobFixture f;

    /** A maintenance job with a cabled tank on C1 and a radio tank on C2, at its set-up SMS. */
    private PendingJobFixture atSetupSms(String techPhone) {
        f = new PendingJobFixture("MAINTENANCE");
        f.device("TANK", 1, 1, 2, "", "");
        f.device("TANK", 2, 3, 102, "", "");
        // The phone goes on the logged user before the flow reaches step 3, so the SMS built there
        // already carries it; null leaves the user with no phone.
        setPhone(techPhone);
        f.toOtherDevices();
        f.click(R.id.buttonNext);
        // Fails here, rather than later, if Next from the other-devices screen leads anywhere but
        // the SMS screen.
        assertEquals(SmsFragment.class, f.current().getClass());
        return f;
    }

    private static void setPhone(String phone) {
        // Changes the logged user held statically by SessionsManager and saves it, so a reload by
        // id returns the same number.
        User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        user.setPhoneNumber(phone);
        user.save();
    }

    /** Send → confirm → the logger gets the SMS and answers; returns what it got. */
    private String send(DataLogger logger) {
        // Send only opens a confirmation; the SMS leaves on its positive button. Every test here
        // builds the stub with +351912345678, so each send must be addressed there.
        f.click(R.id.buttonSend);
        press(DialogAction.POSITIVE);
        ShadowSmsManager.TextSmsParams sent = toLogger(logger);
        assertEquals("+351912345678", sent.getDestinationAddress());
        return sent.getText();
    }

    private Unit unit() {
        // Reloads the unit by id so the asserts see what the SMS replies saved, not the fixture's
        // in-memory copy.
        return Unit.findById(Unit.class, f.unit.getId());
    }

    @Test
    public void setupSmsStoresTheLoggersRepliesOnTheUnitAndItsDevices() {
        atSetupSms(TECH_PHONE);
        DataLogger logger = new DataLogger("+351912345678", DataLogger.Protocol.ISA).level(1, 40).level(2, 55);

        String sent = send(logger);

        // After the prefix come five channel slots, C1 and C2 for the two tanks and C3 to C5 as -,
        // then an empty SID, the logger number after SYS and the technician phone after TEL.
        assertEquals("ABCDI C1:1RC C2:3RW C3:- C4:- C5:- SID: SYS:+351912345678 TEL:+351961234567", sent);
        Unit u = unit();
        // 3.6 and 18 are never set on the stub in this test; the weak-radio test restores exactly
        // these values to get past the battery and signal checks.
        assertEquals(3.6f, u.getBatteryLevel(), 0.001);
        assertEquals(18f, u.getNetworkSignalQuality(), 0.001);
        assertTrue(u.getMemoryState());
        assertEquals("I", u.getProtocol());
        List<Device> devices = u.getDevices();
        // The readings 40 and 55 given to channels 1 and 2 land on the devices in list order.
        assertEquals(Integer.valueOf(40), devices.get(0).getValueSms());
        assertEquals(Integer.valueOf(55), devices.get(1).getValueSms());
        assertEquals(f.string(R.string.sms_status_process_completed), f.text(R.id.textStatusMessage));
        assertEquals("ISA", f.text(R.id.protocolUsed));

        f.click(R.id.buttonNext);
        assertEquals(ValidateSetupFragment.class, f.current().getClass());
    }

    @Test
    public void statusSmsFromStep1ShowsTheLoggersStatusAndStoresNoReading() {
        f = new PendingJobFixture("MAINTENANCE");
        f.device("TANK", 1, 1, 2, "", "");
        setPhone(TECH_PHONE);
        f.toUnitDetails();
        f.click(R.id.buttonStatusSms);
        DataLogger logger = new DataLogger("+351912345678", DataLogger.Protocol.REPSOL).level(1, 45).battery("3.1");

        // The status SMS is only the prefix and a space, with no channel list.
        assertEquals("ABCDI ", send(logger));

        // The screen shows the reply's protocol and memory state, but the unit keeps only the
        // protocol code: battery 3.1 is not saved, and the device keeps 55 although the logger
        // answered 45.
        assertEquals("Repsol", f.text(R.id.protocolUsed));
        assertEquals(f.string(R.string.memory_state_part2_good), f.text(R.id.memState));
        assertEquals(f.string(R.string.sms_status_process_completed), f.text(R.id.textStatusMessage));
        Unit u = unit();
        assertEquals("R", u.getProtocol());
        assertNull(u.getBatteryLevel());
        assertEquals(Integer.valueOf(55), u.getDevices().get(0).getValueSms());
    }

    @Test
    public void missingTechnicianPhoneIsAskedForAndTheSmsCarriesIt() {
        atSetupSms(null);
        DataLogger logger = new DataLogger("+351912345678", DataLogger.Protocol.ISA).level(1, 40).level(2, 55);

        // a number that does not parse may still be sent as typed
        f.click(R.id.buttonSend);
        ((EditText) dialog().getCustomView().findViewById(R.id.insertPhone)).setText("12345");
        // The invalid number raises an error dialog; confirming it still sends the SMS ending
        // TEL:12345 and saves 12345 on the user.
        press(DialogAction.POSITIVE);
        assertEquals(f.string(R.string.error_invalid_phone_number), dialogText());
        press(DialogAction.POSITIVE);
        assertTrue(toLogger(logger).getText().endsWith(" TEL:12345"));
        assertEquals("12345", User.findById(User.class, SessionsManager.LOCAL_STORAGE_LOGGED_USER.getId()).getPhoneNumber());

        // asked again, a valid number is stored and goes out with the next send
        f.click(R.id.buttonSend);
        ((EditText) dialog().getCustomView().findViewById(R.id.insertPhone)).setText(TECH_PHONE);
        // Entering a valid number sends nothing yet; the following Send goes to the usual
        // confirmation, which send() handles.
        press(DialogAction.POSITIVE);
        assertNull(toLogger(logger));
        assertTrue(send(logger).endsWith(" TEL:+351961234567"));
    }

    @Test
    public void nextNeedsAGoodLoggerAndAsksAboutWeakRadios() {
        atSetupSms(TECH_PHONE);
        DataLogger logger = new DataLogger("+351912345678", DataLogger.Protocol.ISA).level(1, 40).level(2, 55);

        // Each send below clears the previous failure and leaves the rest good, so each Next shows
        // the next check in turn: a failed reply, bad memory, low battery, weak network, then a
        // radio question.
        logger.failWith(3);
        send(logger);
        // Error reply code 3 shows its own message at once; Next then refuses because no battery
        // level or memory state was stored.
        assertEquals(f.string(R.string.sms_receive_status_error_3), dialogText());
        f.click(R.id.buttonNext);
        assertEquals(f.string(R.string.error_no_bat_level_or_mem_status), dialogText());

        logger.failWith(0).memoryGood(false);
        send(logger);
        f.click(R.id.buttonNext);
        assertEquals(f.string(R.string.error_equipment_memory_damaged), dialogText());

        logger.memoryGood(true).battery("2.0");
        send(logger);
        f.click(R.id.buttonNext);
        // A battery of 2.0 is refused, with 2.1 quoted in the message.
        assertEquals(f.string(R.string.error_battery_level, 2.1), dialogText());

        logger.battery("3.6").signal("1");
        send(logger);
        f.click(R.id.buttonNext);
        // A signal of 1 is refused, with 2.0 quoted in the message.
        assertEquals(f.string(R.string.error_network_level, 2.0f), dialogText());

        // With every other value good, a radio quality of 90 on channel 2 keeps Next on the SMS
        // screen behind a question; its positive button moves on.
        logger.signal("18").radioQuality(2, 90);
        send(logger);
        f.click(R.id.buttonNext);
        assertEquals(SmsFragment.class, f.current().getClass());
        press(DialogAction.POSITIVE);
        assertEquals(ValidateSetupFragment.class, f.current().getClass());
    }
}

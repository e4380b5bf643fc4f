/*
 * Pins down the behaviour of the static helpers in Utils, using Robolectric's application context:
 * phone number formatting and stripping, validators for ids and readings, ISO date conversion in
 * both directions, decimal and degrees-minutes-seconds coordinates, and lookup of string resources
 * by name. Each test pairs values that pass with values just outside the accepted range, plus null
 * or empty input. The asserted pairs therefore mark the boundaries a change to Utils must keep.
 */
package pt.isa.mammut.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import pt.isa.mammut.localstorage.models.Device;

/**
 * Runs under Robolectric because several helpers take a Context and read a system service or app
 * resources.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void phoneNumbers() {
        // Digits without a leading plus below are expected to take this SIM country's code, which
        // is how "912345678" becomes "+351 …".
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("pt");

        // the technician's own number must be a mobile one; the SIM's country fills in the code
        assertEquals("+351 912 345 678", Utils.getNumberPhoneValidFormat(context, "912345678", true));
        assertEquals("+351 912 345 678", Utils.getNumberPhoneValidFormat(context, "+351 912-345-678", true));
        // The same digits give null here and a formatted number two lines down, so only the
        // boolean argument decides which check applies.
        assertNull(Utils.getNumberPhoneValidFormat(context, "213456789", true));
        // a unit's number only has to be a possible one
        assertEquals("+351 21 345 6789", Utils.getNumberPhoneValidFormat(context, "213456789", false));
        // A number that is too short, an empty string and null all give null rather than throwing.
        assertNull(Utils.getNumberPhoneValidFormat(context, "12", false));
        assertNull(Utils.getNumberPhoneValidFormat(context, "", true));
        assertNull(Utils.getNumberPhoneValidFormat(context, null, true));

        // Spaces, dashes and brackets are removed, but the leading plus is kept. Null gives an
        // empty string, not null.
        assertEquals("+351912345678", Utils.removePhoneNumberChars("+351 912-345 (678)"));
        assertEquals("912345678", Utils.removePhoneNumberChars("912 345 678"));
        assertEquals("", Utils.removePhoneNumberChars(null));
    }

    @Test
    public void idsAndReadings() {
        // Fifteen digits pass. Fourteen digits fail, and so does a letter in place of a digit.
        assertTrue(Utils.isValidImeiOfUnit("356938035643809"));
        assertFalse(Utils.isValidImeiOfUnit("35693803564380"));
        assertFalse(Utils.isValidImeiOfUnit("35693803564380A"));

        // Nine digits pass and eight fail.
        assertTrue(Utils.isValidERP("123456789"));
        assertFalse(Utils.isValidERP("12345678"));

        // The edges of the accepted radio id range: 11 and 65535 pass, while 10, 65536 and a value
        // with a letter prefix fail.
        assertTrue(Utils.isValidRadioID("11"));
        assertTrue(Utils.isValidRadioID("65535"));
        assertFalse(Utils.isValidRadioID("10"));
        assertFalse(Utils.isValidRadioID("65536"));
        assertFalse(Utils.isValidRadioID("R11"));

        // All three values must be valid. A null first value, a blank serial or a too-short third
        // value each make the whole check false.
        assertTrue(Utils.isValidDevicesData(100, "SN-1", "123456789"));
        assertFalse(Utils.isValidDevicesData(null, "SN-1", "123456789"));
        assertFalse(Utils.isValidDevicesData(100, " ", "123456789"));
        assertFalse(Utils.isValidDevicesData(100, "SN-1", "1234"));

        // Readings use a dot as decimal separator and may be zero but not negative. For the
        // conversion factor, zero and the empty string fail.
        assertTrue(Utils.isValidReading("1234.5"));
        assertTrue(Utils.isValidReading("0"));
        assertFalse(Utils.isValidReading("-1"));
        assertFalse(Utils.isValidReading("12,5"));
        assertTrue(Utils.isValidConversionFactor("0.1"));
        assertFalse(Utils.isValidConversionFactor("0"));
        assertFalse(Utils.isValidConversionFactor(""));

        Device first = new Device();
        first.setChannel(1);
        Device third = new Device();
        third.setChannel(3);
        // The next channel is one past the highest channel, not the list size: channels 3 and 1,
        // given out of order, give 4, and an empty list gives 1.
        assertEquals(4, Utils.getNextChannelId(Arrays.asList(third, first)));
        assertEquals(1, Utils.getNextChannelId(Collections.<Device>emptyList()));
    }

    @Test
    public void dates() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2015, Calendar.MARCH, 13, 10, 20, 30);
        // No milliseconds and a Z suffix in the output, and parsing the string gives back the same
        // instant.
        String iso = Utils.convertToISOStringFromCalendar(utc);
        assertEquals("2015-03-13T10:20:30Z", iso);
        assertEquals(utc.getTimeInMillis(), Utils.convertToDateFromISOString(iso).getTime());

        // a local calendar (the logger's clock) gives the same instant in UTC
        Calendar lisbonSummer = Calendar.getInstance(TimeZone.getTimeZone("Europe/Lisbon"));
        lisbonSummer.clear();
        lisbonSummer.set(2015, Calendar.JULY, 1, 12, 0, 0);
        // Lisbon is at UTC+1 in July, so local noon there formats as 11:00Z. The output is in UTC,
        // not in the calendar's zone.
        assertEquals("2015-07-01T11:00:00Z", Utils.convertToISOStringFromCalendar(lisbonSummer));

        // An explicit offset and fractional seconds are both applied: 11:20:30.500+01:00 is
        // 10:20:30Z plus 500 ms.
        assertEquals(utc.getTimeInMillis() + 500,
                Utils.convertToDateFromISOString("2015-03-13T11:20:30.500+01:00").getTime());

        // the API's dates without a zone are local times
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(2015, Calendar.MARCH, 13, 0, 0, 0);
        // The expected value comes from the JVM's default zone, whatever that zone is when the
        // test runs.
        assertEquals(local.getTimeInMillis(), Utils.convertToDateFromISOString("2015-03-13T00:00:00").getTime());

        // Another layout, text after an otherwise valid date, and null all give null.
        assertNull(Utils.convertToDateFromISOString("13/03/2015"));
        assertNull(Utils.convertToDateFromISOString("2015-03-13T00:00:00 tomorrow"));
        assertNull(Utils.convertToDateFromISOString(null));
    }

    @Test
    public void coordinates() {
        // Worked example: 0.71 × 60 = 42.6, so 42 minutes, and 0.6 × 60 = 36 seconds, printed with
        // two decimals and followed by the hemisphere letter.
        assertEquals("38° 42' 36.00\" N", Utils.convertLatToDegreesMinutesSeconds(context, 38.71));
        // 0.1427 × 60 = 8.562, so 8 minutes, and 0.562 × 60 = 33.72 seconds. A negative longitude
        // gives W.
        assertEquals("9° 8' 33.72\" W", Utils.convertLongToDegreesMinutesSeconds(context, -9.1427));
        // Rounding carries upward: 59.99964 seconds round to 60.00, which becomes 0 seconds of the
        // next minute and then of the next degree, so the result is 12°. A negative latitude gives
        // S.
        assertEquals("12° 0' 0.00\" S", Utils.convertLatToDegreesMinutesSeconds(context, -11.9999999));
        // A latitude above 90 and a null value give null.
        assertNull(Utils.convertLatToDegreesMinutesSeconds(context, 91d));
        assertNull(Utils.convertLongToDegreesMinutesSeconds(context, null));

        // The same split returned as numbers, with the sign dropped. NaN gives null.
        List<Double> dms = Utils.getFormattedCoordinate(-9.1427, context);
        assertEquals(Arrays.asList(9d, 8d, 33.72), dms);
        assertNull(Utils.getFormattedCoordinate(Double.NaN, context));

        // The inverse conversion: 38 + 42/60 + 36/3600 = 38.71. Sixty minutes, more than 180
        // degrees and a non-numeric part each give null.
        assertEquals(38.71, Utils.convertCoordDmsToDegreess("38", "42", "36"), 1e-9);
        assertEquals(9.1427, Utils.convertCoordDmsToDegreess("9", "8", "33.72"), 1e-9);
        assertNull(Utils.convertCoordDmsToDegreess("38", "60", "0"));
        assertNull(Utils.convertCoordDmsToDegreess("181", "0", "0"));
        assertNull(Utils.convertCoordDmsToDegreess("38", "x", "0"));

        // labels and codes are looked up by name, "" when there is no such string
        assertEquals("N", Utils.getStringResourceByName(context, "gps_north"));
        assertEquals("", Utils.getStringResourceByName(context, "NO_SUCH_CODE"));
    }
}

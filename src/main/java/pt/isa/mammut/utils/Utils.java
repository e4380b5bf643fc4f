package pt.isa.mammut.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.syncManager.service.SyncService;
import pt.isa.mammut.localstorage.enums.DeviceTypes;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.BaseEvent;
import pt.isa.mammut.network.events.CloseJobEvent;

/**
 * Helpers shared by the screens, the sync and the SMS set-up: checks of typed values, dates,
 * coordinates, phone numbers, icons, connectivity and the automatic sync alarm.
 */
public abstract class Utils {
    public static final String MAMMUT_PREFERENCES_STRING = "MammutPreferences";
    public static final String PREFERENCE_LAST_BROADCAST_FIRED = "last_broadcast_fired";
    public static final String PREFERENCE_NEXT_ALARM = "next_alarm";
    public static final long HOUR_IN_MILLISECONDS = 3600000L;
    public static final long FOUR_MINUTES_IN_MILLISECONDS = 240000L;

    // Radio ids of the wireless devices, as the error messages state them
    private static final int RADIO_ID_MIN = 11;
    private static final int RADIO_ID_MAX = 65535;
    private static final int IMEI_LENGTH = 15;
    private static final int ERP_LENGTH = 9;

    // Logger battery in volts and GSM signal quality (0..31, 99 unknown), as the logger reports them
    private static final float BATTERY_GOOD = 3.3f;
    private static final float BATTERY_LOW = 3.0f;
    private static final float SIGNAL_EXCELLENT = 20f;
    private static final float SIGNAL_GOOD = 15f;
    private static final float SIGNAL_FAIR = 10f;
    private static final float SIGNAL_MAX = 31f;

    private static final String ISO_FORMAT_OUT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String[] ISO_FORMATS_ZONED = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXX", "yyyy-MM-dd'T'HH:mm:ssXX"};
    private static final String[] ISO_FORMATS_LOCAL = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    /*
     * Automatic sync
     */

    /**
     * Schedules the next automatic sync at now plus the sync period (one day when the period is
     * "never"). It uses the same PendingIntent as SyncService, so it replaces that alarm.
     */
    public static synchronized void setNextAlarm(Preferences preferences, Context context) {
        if (preferences == null)
            preferences = new Preferences(context);

        long timeInMilliseconds = HOUR_IN_MILLISECONDS * (preferences.getAutoSyncPeriod() > 0 ? preferences.getAutoSyncPeriod() : 24);
        long nextAlarm = System.currentTimeMillis() + timeInMilliseconds;

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, nextAlarm,
                PendingIntent.getService(context, 0, new Intent(context, SyncService.class), 0));

        SharedPreferences.Editor editor = context.getSharedPreferences(MAMMUT_PREFERENCES_STRING, Context.MODE_PRIVATE).edit();
        editor.putLong(PREFERENCE_NEXT_ALARM, nextAlarm);
        editor.apply();
    }

    /*
     * Connectivity and session
     */

    public static boolean isInternetAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedByMobileData(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Ends the session: preferences cleared (except the API URL) and the account removed. The
     * logged user stays for the caller, until the next sign-in replaces it.
     */
    public static void logoutSession(Activity activity) {
        SessionsManager sessionsManager = SessionsManager.getInstance();
        sessionsManager.logout(activity.getApplicationContext(), sessionsManager.getLoggedUser());
    }

    public static boolean hasGPSDevice(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.getAllProviders() != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /*
     * Phone numbers
     */

    /**
     * The number in international format ("+351 912 345 678"), or null when it is not a number.
     * The technician's own number (isOwnNumber) must be a valid mobile number, since the loggers
     * answer it by SMS; a unit's number only needs to be a possible number. Numbers without a
     * country code take the country of the SIM, else of the network, else of the locale.
     */
    public static String getNumberPhoneValidFormat(Context context, String phone, boolean isOwnNumber) {
        if (phone == null || phone.trim().isEmpty())
            return null;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = util.parse(phone, getCountry(context));
            boolean valid;
            if (isOwnNumber) {
                PhoneNumberUtil.PhoneNumberType type = util.getNumberType(number);
                valid = util.isValidNumber(number) && (type == PhoneNumberUtil.PhoneNumberType.MOBILE
                        || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE);
            } else {
                valid = util.isPossibleNumber(number);
            }
            return valid ? util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL) : null;
        } catch (NumberParseException e) {
            return null;
        }
    }

    private static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if ((country == null || country.isEmpty()) && tm != null)
            country = tm.getNetworkCountryIso();
        if (country == null || country.isEmpty())
            country = Locale.getDefault().getCountry();
        return country.toUpperCase(Locale.US);
    }

    /**
     * Keeps the digits and a leading "+", as an SMS address or text needs them.
     */
    public static String removePhoneNumberChars(String phone) {
        if (phone == null)
            return "";
        String trimmed = phone.trim();
        String digits = trimmed.replaceAll("[^0-9]", "");
        return trimmed.startsWith("+") ? "+" + digits : digits;
    }

    /*
     * Typed values
     */

    public static boolean isValidImeiOfUnit(String imei) {
        return imei != null && imei.length() == IMEI_LENGTH && imei.matches("[0-9]+");
    }

    public static boolean isValidERP(String erp) {
        return erp != null && erp.length() == ERP_LENGTH;
    }

    public static boolean isValidRadioID(String radioId) {
        if (!isInteger(radioId))
            return false;
        int id = Integer.parseInt(radioId.trim());
        return id >= RADIO_ID_MIN && id <= RADIO_ID_MAX;
    }

    public static boolean isValidSerialNumber(String serialNumber) {
        return serialNumber != null && !serialNumber.trim().isEmpty();
    }

    /**
     * A display is complete with a valid radio id, serial number and ERP reference.
     */
    public static boolean isValidDevicesData(Integer entry, String serialNumber, String reference) {
        return entry != null && isValidRadioID(String.valueOf(entry)) && isValidSerialNumber(serialNumber) && isValidERP(reference);
    }

    public static boolean isInteger(String text) {
        if (text == null)
            return false;
        try {
            Integer.parseInt(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A meter reading: a number, not negative.
     */
    public static boolean isValidReading(String reading) {
        Float value = parseFloat(reading);
        return value != null && value >= 0;
    }

    /**
     * A meter's pulse factor: a number above zero.
     */
    public static boolean isValidConversionFactor(String factor) {
        Float value = parseFloat(factor);
        return value != null && value > 0;
    }

    private static Float parseFloat(String text) {
        if (text == null)
            return null;
        try {
            float value = Float.parseFloat(text.trim());
            return Float.isNaN(value) || Float.isInfinite(value) ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The channel after the highest one the unit's devices use (1 when there are none).
     */
    public static int getNextChannelId(List<Device> devices) {
        int max = 0;
        if (devices != null) {
            for (Device device : devices) {
                if (device.getChannel() > max)
                    max = device.getChannel();
            }
        }
        return max + 1;
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        return sb.toString();
    }

    /*
     * Dates
     */

    /**
     * Parses an API date: with a zone ("Z", "+01:00") or without one (local time), with or
     * without milliseconds, or a plain day. Null when it does not parse.
     */
    public static Date convertToDateFromISOString(String iso) {
        if (iso == null)
            return null;
        String text = iso.trim();
        for (String pattern : ISO_FORMATS_ZONED) {
            Date date = parse(text, pattern, null);
            if (date != null)
                return date;
        }
        for (String pattern : ISO_FORMATS_LOCAL) {
            Date date = parse(text, pattern, TimeZone.getDefault());
            if (date != null)
                return date;
        }
        return null;
    }

    private static Date parse(String text, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        if (zone != null)
            format.setTimeZone(zone);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        return (date != null && position.getIndex() == text.length()) ? date : null;
    }

    /**
     * The calendar's instant as an ISO string in UTC, e.g. "2015-03-13T10:20:30Z".
     */
    public static String convertToISOStringFromCalendar(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT_OUT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }

    /**
     * The day of a timestamp in one of the DateFormat styles (FULL 0 .. SHORT 3).
     */
    public static String parseTimestampToStringDay(long timestamp, int style) {
        return DateFormat.getDateInstance(style).format(new Date(timestamp));
    }

    public static String parseTimestampToStringHour(long timestamp, int style) {
        return DateFormat.getTimeInstance(style).format(new Date(timestamp));
    }

    public static String parseTimestampToStringDateTime(long timestamp, int dateStyle, int timeStyle) {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle).format(new Date(timestamp));
    }

    /*
     * Coordinates
     */

    public static String convertLatToDegreesMinutesSeconds(Context context, Double latitude) {
        if (latitude == null || Math.abs(latitude) > 90)
            return null;
        return formatDms(context, latitude, latitude < 0 ? R.string.gps_south : R.string.gps_north);
    }

    public static String convertLongToDegreesMinutesSeconds(Context context, Double longitude) {
        if (longitude == null || Math.abs(longitude) > 180)
            return null;
        return formatDms(context, longitude, longitude < 0 ? R.string.gps_west : R.string.gps_east);
    }

    private static String formatDms(Context context, double value, int hemisphere) {
        List<Double> dms = getFormattedCoordinate(value, context);
        if (dms == null)
            return null;
        return context.getString(R.string.gps_dms_format, dms.get(0).intValue(), dms.get(1).intValue(), dms.get(2),
                context.getString(hemisphere));
    }

    /**
     * Degrees, minutes and seconds (to the hundredth) of the coordinate's absolute value, or null
     * when it is not a number.
     */
    public static List<Double> getFormattedCoordinate(double coordinate, Context context) {
        if (Double.isNaN(coordinate) || Double.isInfinite(coordinate))
            return null;
        long hundredths = Math.round(Math.abs(coordinate) * 360000d);
        List<Double> dms = new ArrayList<>();
        dms.add((double) (hundredths / 360000));
        dms.add((double) ((hundredths % 360000) / 6000));
        dms.add((hundredths % 6000) / 100d);
        return dms;
    }

    /**
     * Decimal degrees from typed degrees, minutes and seconds; null unless degrees are 0..180 and
     * minutes and seconds 0..59.99.
     */
    public static Double convertCoordDmsToDegreess(String degrees, String minutes, String seconds) {
        try {
            double d = Double.parseDouble(degrees.trim());
            double m = Double.parseDouble(minutes.trim());
            double s = Double.parseDouble(seconds.trim());
            if (d < 0 || d > 180 || m < 0 || m >= 60 || s < 0 || s >= 60)
                return null;
            return d + m / 60d + s / 3600d;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /*
     * Resources and views
     */

    /**
     * The string resource with this name (e.g. a malfunction or sensor code), or "" if none.
     */
    public static String getStringResourceByName(Context context, String name) {
        if (name == null || name.isEmpty())
            return "";
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Gives a list inside a scroll view the height of all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Offers to dial the support line.
     */
    public static void showPopupToCallSupport(final Activity activity) {
        final String phone = activity.getString(R.string.support_phone_number);
        new MaterialDialog.Builder(activity)
                .title(R.string.support_call_title)
                .content(activity.getString(R.string.support_call_content, phone))
                .positiveText(R.string.support_call_positive)
                .negativeText(R.string.support_call_negative)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + removePhoneNumberChars(phone))));
                    }
                })
                .show();
    }

    /*
     * Icons
     */

    private static boolean isLightTheme(int theme) {
        return theme == BaseActivity.getThemeMammutLight();
    }

    /**
     * The icon of a device for the theme: a tank by its sensor (wireless or cable), a display or a
     * meter.
     */
    public static Drawable getDeviceDrawable(Device device, Context context, int theme) {
        boolean light = isLightTheme(theme);
        String code = device.getDeviceType() != null && device.getDeviceType().getCode() != null
                ? device.getDeviceType().getCode().toUpperCase() : "";
        int id;
        if (code.equals(DeviceTypes.TANK.toString())) {
            boolean wireless = device.getSensorType() != null && device.getSensorType().isWireless();
            id = wireless ? (light ? R.drawable.tank_wireless_black : R.drawable.tank_wireless_white)
                    : (light ? R.drawable.tank_cable_black : R.drawable.tank_cable_white);
        } else if (code.equals(DeviceTypes.DISPLAY.toString())) {
            id = light ? R.drawable.display_black : R.drawable.display_white;
        } else {
            id = light ? R.drawable.meter_black : R.drawable.meter_white;
        }
        return context.getResources().getDrawable(id);
    }

    /**
     * Battery icon and text for the logger's battery in volts; null shows it as unknown.
     */
    public static void checkBatteryLevel(ImageView image, TextView text, Float level, Context context, int theme) {
        int id;
        if (level == null) {
            id = isLightTheme(theme) ? R.drawable.battery_unknown_black : R.drawable.battery_unknown_white;
            text.setText(R.string.value_unknown);
        } else {
            id = level >= BATTERY_GOOD ? R.drawable.battery_good : level >= BATTERY_LOW ? R.drawable.battery_low : R.drawable.battery_critical;
            text.setText(context.getString(R.string.battery_level_format, level));
        }
        image.setImageDrawable(context.getResources().getDrawable(id));
    }

    /**
     * GSM signal icon and text for the logger's signal quality (0..31); null or out of range shows
     * it as unknown.
     */
    public static void checkNetworkSignal(ImageView image, TextView text, Float quality, Context context, int theme) {
        int id = getSignalDrawable(quality, theme);
        if (quality == null || quality < 0 || quality > SIGNAL_MAX)
            text.setText(R.string.value_unknown);
        else
            text.setText(context.getString(R.string.network_signal_format, quality.intValue()));
        image.setImageDrawable(context.getResources().getDrawable(id));
    }

    /**
     * Radio quality icon of a wireless device, on the same scale.
     */
    public static void checkNetworkSignalForDevices(ImageView image, Float quality, Context context, int theme) {
        image.setImageDrawable(context.getResources().getDrawable(getSignalDrawable(quality, theme)));
    }

    private static int getSignalDrawable(Float quality, int theme) {
        if (quality == null || quality < 0 || quality > SIGNAL_MAX)
            return isLightTheme(theme) ? R.drawable.signal_unknown_black : R.drawable.signal_unknown_white;
        if (quality >= SIGNAL_EXCELLENT)
            return R.drawable.signal_excellent;
        if (quality >= SIGNAL_GOOD)
            return R.drawable.signal_good;
        if (quality >= SIGNAL_FAIR)
            return R.drawable.signal_fair;
        return R.drawable.signal_poor;
    }

    /*
     * API errors
     */

    /**
     * " (status: message)" for a failed request, appended to what failed.
     */
    public static String parseApiErrors(BaseEvent event) {
        StringBuilder sb = new StringBuilder(" (").append(event.getStatusCode());
        if (event.getError() != null && event.getError().getMessage() != null && !event.getError().getMessage().isEmpty())
            sb.append(": ").append(event.getError().getMessage());
        return sb.append(")").toString();
    }

    /**
     * As parseApiErrors, naming the job's site too.
     */
    public static String parseCloseApiErrors(CloseJobEvent event, int localApiId, Context context) {
        return parseApiErrors(event) + (context == null ? "" : context.getString(R.string.close_job_error_local, localApiId));
    }
}

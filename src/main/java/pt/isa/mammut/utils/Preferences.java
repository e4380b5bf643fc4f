/*
 * Typed getters and setters over the app-private SharedPreferences file "Preferences". Each getter
 * falls back to a fixed default when its key is absent. Each setter writes through the one editor
 * created in the constructor and commits synchronously right away, so a value can be read back
 * immediately. clear() keeps the API URL across a wipe, while clearAll() does not.
 */
package pt.isa.mammut.utils;

import android.content.Context;
import android.content.SharedPreferences;

import pt.isa.mammut.activities.BaseActivity;

public class Preferences {
    public static final String DEFAULT_USERNAME = "";
    private static final String LOG_TAG = Preferences.class.getSimpleName();
    private static final String FILE_NAME = "Preferences";
    private static final String USERNAME_KEY = "username";
    private static final String AUTO_SYNC_KEY = "auto_sync";
    private static final int AUTO_SYNC_HOUR_DEFAULT = 1;
    private static final String WIFI_ONLY_KEY = "wifi_only";
    private static final boolean WIFI_ONLY_DEFAULT = true;
    private static final String SYNC_WITH_ERROR_KEY = "sync_with_error";
    private static final boolean SYNC_WITH_ERROR_DEFAULT = false;
    private static final String THEME_KEY = "theme";
    /**
     * Evaluated once, when the class is initialised, from BaseActivity's light theme id.
     */
    private static final int THEME_DEFAULT = BaseActivity.getThemeMammutLight();
    private final SharedPreferences sharedPreferences;
    /**
     * A single editor is shared by every setter; because each setter commits at once, no pending
     * change is left over for a later call.
     */
    private final SharedPreferences.Editor editor;
    public Preferences(Context context) {
        this.sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public String getUsername(){
        return sharedPreferences.getString(USERNAME_KEY,DEFAULT_USERNAME);
    }

    public void setUserName(String userName){
        editor.putString(USERNAME_KEY, userName);
        editor.commit();
    }

    public int getAutoSyncPeriod() {
        // Returns 1 when no period was ever set; the unit is whatever callers pass to
        // setAutoSyncPeriod.
        return sharedPreferences.getInt(AUTO_SYNC_KEY,AUTO_SYNC_HOUR_DEFAULT);
    }

    public void setAutoSyncPeriod(int autoSync) {
        editor.putInt(AUTO_SYNC_KEY,autoSync);
        editor.commit();
    }

    public boolean getAutoSyncWifiOnly() {
        // Wi-Fi-only sync defaults to true until explicitly changed.
        return sharedPreferences.getBoolean(WIFI_ONLY_KEY,WIFI_ONLY_DEFAULT);
    }

    public void setAutoSyncWifiOnly(boolean wifiOnly) {
        editor.putBoolean(WIFI_ONLY_KEY,wifiOnly);
        editor.commit();
    }

    public boolean isSyncWithError() {
        return sharedPreferences.getBoolean(SYNC_WITH_ERROR_KEY,SYNC_WITH_ERROR_DEFAULT);
    }

    public void setSyncWithError(boolean withError) {
        editor.putBoolean(SYNC_WITH_ERROR_KEY,withError);
        editor.commit();
    }

    public int getTheme() {
        return sharedPreferences.getInt(THEME_KEY,THEME_DEFAULT);
    }

    public void setThemeLight() {
        editor.putInt(THEME_KEY, BaseActivity.getThemeMammutLight());
        editor.commit();
    }

    public void setThemeDark() {
        editor.putInt(THEME_KEY, BaseActivity.getThemeMammutDark());
        editor.commit();
    }

    /**
     * Also removes api_url, so getApiUrl then returns its default.
     */
    public void clearAll() {
        editor.clear();
        editor.commit();
    }

    // Clears everything except the configured API URL
    public void clear() {
        // The URL is read before the wipe because clear() removes every key. If none was stored,
        // the default URL is read here and then saved explicitly by setApiUrl.
        String apiUrlTemp = getApiUrl();
        editor.clear();
        editor.commit();
        setApiUrl(apiUrlTemp);
    }

    private static final String API_URL_KEY = "api_url";
    public String getApiUrl() {
        // The fallback is used whenever api_url is absent, including after clearAll().
        return sharedPreferences.getString(API_URL_KEY,"http://new.api.example/api/v1");
    }

    public void setApiUrl(String url) {
        editor.putString(API_URL_KEY, url);
        editor.commit();
    }

}

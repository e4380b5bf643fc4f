/*
 * Holds sensor type definitions synced from the server. Each has configuration values, a wireless
 * flag, an active flag and a min/max pair. Lookups find one type by apiId or by code, or list the
 * types matching a wireless value, ordered by description.
 */
package pt.isa.mammut.localstorage.models;

import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;

public class SensorType extends DataRecord {
    private int apiId;
    private String configChar;
    private int configInt;
    private String description;
    /**
     * Compared with the int passed to getSensorTypeSorted.
     */
    private boolean wireless;
    private String code;
    private boolean active;
    /**
     * min and max are stored as received. The constructor and setters apply no range check between
     * them.
     */
    private int min;
    private int max;
	    
	// constructors
    public SensorType() {}

    public SensorType(int apiId, String configChar, int configInt, String description, boolean wireless, String code, boolean active, int min, int max) {
        this.apiId = apiId;
        this.configChar = configChar;
        this.configInt = configInt;
        this.description = description;
        this.wireless = wireless;
        this.code = code;
        this.active = active;
        this.min = min;
        this.max = max;
    }

    /**
     * Returns the first row whose api_id equals apiId written as text.
     */
    public static SensorType findByApiId(int apiId) {
        List<SensorType> sensorTypes = find(SensorType.class,"api_id = ?", Integer.toString(apiId));
        return ListHelper.firstOfList(sensorTypes);
    }

    /**
     * code must be non-null. It is upper-cased before the match, so "ab" finds a row stored as
     * "AB".
     */
    public static SensorType findByCode(String code) {
        List<SensorType> sensorTypes = find(SensorType.class,"code = ?", code.toUpperCase());
        return ListHelper.firstOfList(sensorTypes);
    }

    /**
     * The int goes straight into the clause against the wireless column. With booleans stored as 1
     * or 0, passing 1 lists the wireless types and 0 the others, each set sorted by description.
     */
    public static List<SensorType> getSensorTypeSorted(int sensorType) {
        return find(SensorType.class, "wireless = " + sensorType, null, null, "description asc", null);
    }

    // getters and setters
    public int getApiId() {
        return this.apiId;
    }
    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public String getConfigChar() {
        return this.configChar;
    }
    public void setConfigChar(String configChar) {
        this.configChar = configChar;
    }

    public int getConfigInt() {
        return this.configInt;
    }
    public void setConfigInt(int configInt) {
        this.configInt = configInt;
    }

    public String getDescription() {
        return this.description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isWireless() {
        return this.wireless;
    }
    public void setWireless(boolean wireless) {
        this.wireless = wireless;
    }

    public String getCode() {
        return this.code;
    }
    public void setCode(String code) {
        this.code = code;
    }

    public boolean isActive() {
        return this.active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }

    public int getMin() {
        return this.min;
    }
    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return this.max;
    }
    public void setMax(int max) {
        this.max = max;
    }
}

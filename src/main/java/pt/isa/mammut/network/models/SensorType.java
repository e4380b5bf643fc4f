/*
 * Holds one sensor type's reference values: the constructor sets all nine fields and the class has
 * only getters, so an instance keeps what it was built with.
 */
package pt.isa.mammut.network.models;

/**
 * Sensor type from the reference list; wireless ones are radio sensors.
 */
public class SensorType {
    private int id;
    private String configChar;
    private int configInt;
    private String description;
    private int min;
    private int max;
    private String code;
    private boolean wireless;
    private boolean active;

    /**
     * Arguments are positional and several are ints, so swapping min, max or configInt still
     * compiles.
     */
    public SensorType(int id, String configChar, int configInt, String description, int min, int max, String code, boolean wireless, boolean active) {
        this.id = id;
        this.configChar = configChar;
        this.configInt = configInt;
        this.description = description;
        this.min = min;
        this.max = max;
        this.code = code;
        this.wireless = wireless;
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public String getConfigChar() {
        return configChar;
    }

    public int getConfigInt() {
        return configInt;
    }

    public String getDescription() {
        return description;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public String getCode() {
        return code;
    }

    /**
     * Read by getDeviceDrawable to pick the wireless or cable tank icon; a device with no sensor
     * type gets the cable icon there.
     */
    public boolean isWireless() {
        return wireless;
    }

    public boolean isActive() {
        return active;
    }
}

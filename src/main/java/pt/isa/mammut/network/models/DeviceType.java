package pt.isa.mammut.network.models;

/**
 * Device type from the reference list; code is e.g. TANK, DISPLAY or METER.
 */
public class DeviceType {
    private int id;
    private String code;
    private String name;

    public DeviceType(int id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

/*
 * Holds one tank type's id, code and name, set once by the constructor; there are only getters and
 * no setters.
 */
package pt.isa.mammut.network.models;

/**
 * Tank type from the reference list.
 */
public class TankType {
    private int id;
    private String code;
    private String name;

    public TankType(int id, String code, String name) {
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

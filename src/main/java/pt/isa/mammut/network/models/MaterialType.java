package pt.isa.mammut.network.models;

/**
 * Material type from the reference list.
 */
public class MaterialType {
    private int id;
    private String code;
    private String name;

    public MaterialType(int id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }
}

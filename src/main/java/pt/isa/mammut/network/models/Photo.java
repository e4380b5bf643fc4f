package pt.isa.mammut.network.models;

/**
 * Photo of a job as the API lists it.
 */
public class Photo {
    private String name;
    private String filename;

    public Photo(String name, String filename) {
        this.name = name;
        this.filename = filename;
    }
}

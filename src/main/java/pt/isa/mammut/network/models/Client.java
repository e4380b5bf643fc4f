package pt.isa.mammut.network.models;

/**
 * Client as the API sends it; the id is a string.
 */
public class Client {
    private String id;
    private String name;
    private String country;

    public Client(String id, String name, String country) {
        this.id = id;
        this.name = name;
        this.country = country;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }
}

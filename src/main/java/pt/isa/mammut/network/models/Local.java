/*
 * Holds a job's site as the API sends it: a name, an address, contacts, a nested client and the
 * position. Every field is set once by the constructor, and getters expose them all.
 */
package pt.isa.mammut.network.models;

/**
 * Site of a job as the API sends and receives it.
 */
public class Local {
    private String name;
    /**
     * Boxed, so it can be null; unlike Job's int id.
     */
    private Integer id;
    /**
     * Nested geometry whose coordinates array is in longitude, latitude order.
     */
    private Coordinate coordinates;
    private String address;
    private String postalCode;
    private String city;
    private String observations;
    private Client client;
    private String phone;
    private String sid;
    private String responsible;
    private String externalReference;

    /**
     * The name comes before the id here, so a caller must keep this exact argument order; many
     * parameters share the String type, and a swap would not fail to compile.
     */
    public Local(String name, Integer id, Coordinate coordinates, String address, String postalCode, String city, String observations, Client client, String phone, String sid, String responsible, String externalReference) {
        this.name = name;
        this.id = id;
        this.coordinates = coordinates;
        this.address = address;
        this.postalCode = postalCode;
        this.city = city;
        this.observations = observations;
        this.client = client;
        this.phone = phone;
        this.sid = sid;
        this.responsible = responsible;
        this.externalReference = externalReference;
    }

    public String getName() {
        return name;
    }

    public Integer getId() {
        return id;
    }

    public Coordinate getCoordinates() {
        return coordinates;
    }

    public String getAddress() {
        return address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public String getObservations() {
        return observations;
    }

    public Client getClient() {
        return client;
    }

    public String getPhone() {
        return phone;
    }

    public String getSid() {
        return sid;
    }

    public String getResponsible() {
        return responsible;
    }

    public String getExternalReference() {
        return externalReference;
    }
}

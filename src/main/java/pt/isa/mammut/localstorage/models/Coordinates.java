package pt.isa.mammut.localstorage.models;

import pt.isa.mammut.localstorage.DataRecord;

/**
 * GPS position of a local. The constructor takes longitude before latitude, in the GeoJSON order
 * the API uses; type is the GeoJSON geometry type, e.g. "Point".
 */
public class Coordinates extends DataRecord {
    private Double longitude;
    private Double latitude;
    private String type;

    // constructors
    public Coordinates() {}

    public Coordinates(Double longitude, Double latitude, String type) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.type = type;
    }

    // getters and setters
    public Double getLatitude() {
        return this.latitude;
    }
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getType() {
        return this.type;
    }
    public void setType(String type) {
        this.type = type;
    }
}

package pt.isa.mammut.network.models;

/**
 * GeoJSON geometry of a local: type (e.g. "Point") and coordinates as [longitude, latitude].
 */
public class Coordinate {
    private String type;
    private double[] coordinates;

    public Coordinate(String type, double[] coordinates) {
        this.type = type;
        this.coordinates = coordinates;
    }

    public String getType() {
        return type;
    }

    public double[] getCoordinates() {
        return coordinates;
    }
}

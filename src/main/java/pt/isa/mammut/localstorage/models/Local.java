/*
 * Holds a client site's details as a stored record, keyed to the server by apiId. Lookups take
 * rows by that api_id. The two-argument form narrows the candidates through the Job table, because
 * a query by api_id alone may return several local rows.
 */
package pt.isa.mammut.localstorage.models;

import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;

public class Local extends DataRecord {
    private String name;
    /**
     * Server-side id. The lookups compare it as text with the api_id column; it is separate from
     * the local row id returned by getId.
     */
    private Integer apiId;
    private String address;
    private String postalCode;
    private String city;
    private String phone;
    private String observations;
    private Coordinates gpsCoordinates;
    private Client client;
    private String sid;
    private String responsible;
    private String externalReference;
    
    // constructors
    public Local() {}

    public Local(String name, Integer apiId, String address, String postalCode, String city, String phone, String observations, Coordinates gpsCoordinates, Client client, String sid, String responsible, String externalReference) {
        this.name = name;
        this.apiId = apiId;
        this.address = address;
        this.postalCode = postalCode;
        this.city = city;
        this.phone = phone;
        this.observations = observations;
        this.gpsCoordinates = gpsCoordinates;
        this.client = client;
        this.sid = sid;
        this.responsible = responsible;
        this.externalReference = externalReference;
    }

    /**
     * Returns the first row with this api_id through ListHelper.firstOfList. Nothing here decides
     * which row comes first when several share the id.
     */
    public static Local findByApiId(int apiId) {
        List<Local> locals = find(Local.class, "api_id = ?", Integer.toString(apiId));
        return ListHelper.firstOfList(locals);
    }

    /**
     * Resolves a local through the job that uses it. Each local row with localApiId is tried in
     * turn, and the first one that has a job with jobApiId decides the result. For example, if
     * rows 3 and 5 both carry api_id 7 and only row 5 has a job with api_id 42, findByApiId(7, 42)
     * returns that job's local. Returns null when no row qualifies.
     */
    public static Local findByApiId(int localApiId, int jobApiId) {
        List<Local> locals = find(Local.class, "api_id = ?", Integer.toString(localApiId));
        for (Local l : locals) {
            // The job's local column is compared with the local row id from getId, not with apiId.
            Job job = ListHelper.firstOfList(Job.find(Job.class, "local = ? AND api_id = ?", Long.toString(l.getId()), Integer.toString(jobApiId)));
            if (job != null && job.getLocal() != null) {
                // Returns the job's own linked local, not the loop variable l.
                return job.getLocal();
            }
        }
        return null;
    }

    // getters and setters
    public Client getClient() {
        return this.client;
    }

    public void setClient(Client client) {
        this.client = client;
    }	

    public String getName() {
        return this.name; 
    }

    public void setName(String name) {
        this.name = name; 
    }	

    public String getAddress() {
        return this.address; 
    }

    public void setAddress(String address) {
        this.address = address; 
    }

    public String getPostalCode() {
        return this.postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Coordinates getGpsCoordinates() {
        return this.gpsCoordinates;
    }

    public void setGpsCoordinates(Coordinates gpsCoordinates) {
        this.gpsCoordinates = gpsCoordinates;
    }

    public String getObservations() {
        return this.observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public Integer getApiId() {
        return this.apiId;
    }

    public void setApiId(Integer apiId) {
        this.apiId = apiId;
    }

    public String getSid() {
        return this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getResponsible() {
        return this.responsible;
    }
    
    public void setResponsible(String responsible) {
        this.responsible = responsible;
    }

    public String getExternalReference() {
        return this.externalReference;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }
}

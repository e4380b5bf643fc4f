/*
 * Persisted job record linking a User, Unit, Local and Malfunction, with state, sync state and
 * dates kept as plain fields. Material changes, photos and faulty equipment live in separate
 * tables whose rows point back at this job's id. The helpers that read or add those rows therefore
 * need the job to have a non-null id. Setters for the User, Unit and Local save that related
 * record at once, while every other setter only changes the field until save() is called.
 */
package pt.isa.mammut.localstorage.models;

import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;

public class Job extends DataRecord {

    public Job() {

    }

    /**
     * Short form: template, dates, texts and malfunction stay null, and started stays false.
     */
    public Job(int apiId, String type, JobState state, SyncState syncState, User user, Unit unit, Local local) {
        this.apiId = apiId;
        this.type = type;
        this.state = state;
        this.syncState = syncState;
        this.user = user;
        this.unit = unit;
        this.local = local;
    }

    /**
     * Full form; every date is passed in and stored as a String, with no parsing or check.
     */
    public Job(int apiId, String type, String template, JobState state, String dateSchedule, String dateClose, String dateCreated,
               String moreInformation, String observations, String syncFailureDate, String syncFailureReason, SyncState
               syncState, boolean started, User user, Unit unit, Local local, Malfunction malfunction) {
        this.apiId = apiId;
        this.type = type;
        this.template = template;
        this.state = state;
        this.dateSchedule = dateSchedule;
        this.dateClose = dateClose;
        this.dateCreated = dateCreated;
        this.moreInformation = moreInformation;
        this.observations = observations;
        this.syncFailureDate = syncFailureDate;
        this.syncFailureReason = syncFailureReason;
        this.syncState = syncState;
        this.started = started;
        this.user = user;
        this.unit = unit;
        this.local = local;
        this.malfunction = malfunction;
    }

    /**
     * Primitive, so a job built with the no-argument constructor has apiId 0 until it is set.
     */
    private int apiId;
    private String type;
    private String template;
    private JobState state;
    private String dateSchedule;
    private String dateClose;
    private String dateCreated;
    private String moreInformation;
    private String observations;
    private String syncFailureDate;
    private String syncFailureReason;
    private SyncState syncState;
    private boolean started;
    private User user;
    private Unit unit;
    private Local local;
    private Malfunction malfunction;

    public static Job findByApiId(int apiId) {
        return ListHelper.firstOfList(find(Job.class, "api_id = ?", Integer.toString(apiId)));
    }

    /**
     * Needs a user with a non-null id, because Long.toString unboxes it and throws otherwise;
     * apiId 15 and user id 4 bind "15" and "4".
     */
    public static Job findByApiIdAndUserId(int apiId, User user) {
        return ListHelper.firstOfList(find(Job.class, "api_id = ? and user = ?", Integer.toString(apiId), Long.toString(user.getId())));
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Malfunction getMalfunction() {
        return malfunction;
    }

    public void setMalfunction(Malfunction malfunction) {
        this.malfunction = malfunction;
    }

    /**
     * Reads the JobMaterialAdded rows that point at this job's id.
     */
    public List<JobMaterialAdded> getMaterialAdded() {
        return JobMaterialAdded.find(JobMaterialAdded.class, "job = ?", this.getId().toString());
    }

    /**
     * The material is saved first so that it has an id before the link row referring to it is
     * saved. Each call adds a new row, even for a repeated serial number.
     */
    public void addMaterial(Material material, String serialNumber) {
        material.save();
        new JobMaterialAdded(serialNumber, material, this).save();
    }

    /**
     * Deletes only the first row matching material, job and serial number; nothing happens when
     * none match.
     */
    public void deleteFromAddedMaterialList(Material mat, String serialNumber) {
        JobMaterialAdded jma = ListHelper.firstOfList(JobMaterialAdded.find(JobMaterialAdded.class, "material = ? and job = ? and serial_number = ?",
                mat.getId().toString(), this.getId().toString(), serialNumber));

        if (jma != null) {
            jma.delete();
        }
    }

    public List<JobMaterialRemoved> getMaterialRemoved() {
        return JobMaterialRemoved.find(JobMaterialRemoved.class, "job = ?", this.getId().toString());
    }

    /**
     * Records a removal as its own row and leaves any JobMaterialAdded rows for the same material
     * in place.
     */
    public void removeMaterial(Material material, String serialNumber) {
        material.save();
        new JobMaterialRemoved(serialNumber, material, this).save();
    }

    /**
     * Same single-row delete as deleteFromAddedMaterialList, applied to the removal rows.
     */
    public void deleteFromRemovedMaterialList(Material mat, String serialNumber) {
        JobMaterialRemoved jmr = ListHelper.firstOfList(JobMaterialRemoved.find(JobMaterialRemoved.class, "material = ? and job = ? and serial_number = ?",
                mat.getId().toString(), this.getId().toString(), serialNumber));

        if (jmr != null) {
            jmr.delete();
        }
    }

    /**
     * Returns null, not an empty list, when the job has no Local or that Local has no Client;
     * otherwise returns the client's material links.
     */
    public List<ClientMaterial> getClientMaterials() {
        return (this.getLocal() == null || this.getLocal().getClient() == null) ? null : this.getLocal().getClient().getMaterials();
    }

    public List<Photo> getPhotos() {
        return Photo.find(Photo.class, "job = ?", this.getId().toString());
    }

    /**
     * Sets the job before saving, so the photo row stores this job as its reference.
     */
    public void addPhoto(Photo photo) {
        photo.setJob(this);
        photo.save();
    }

    public int getApiId() {
        return apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public JobState getState() {
        return state;
    }

    public void setState(JobState state) {
        this.state = state;
    }

    public String getDateSchedule() {
        return dateSchedule;
    }

    public void setDateSchedule(String dateSchedule) {
        this.dateSchedule = dateSchedule;
    }

    public String getDateClose() {
        return dateClose;
    }

    public void setDateClose(String dateClose) {
        this.dateClose = dateClose;
    }

    public String getMoreInformation() {
        return moreInformation;
    }

    public void setMoreInformation(String moreInformation) {
        this.moreInformation = moreInformation;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public String getSyncFailureDate() {
        return syncFailureDate;
    }

    public void setSyncFailureDate(String syncFailureDate) {
        this.syncFailureDate = syncFailureDate;
    }

    public String getSyncFailureReason() {
        return syncFailureReason;
    }

    public void setSyncFailureReason(String syncFailureReason) {
        this.syncFailureReason = syncFailureReason;
    }

    public SyncState getSyncState() {
        return syncState;
    }

    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public User getUser() {
        return user;
    }

    /**
     * Saves the user right away but not this job; a null argument throws a NullPointerException on
     * save().
     */
    public void setUser(User user) {
        this.user = user;
        this.user.save();
    }

    public Unit getUnit() {
        return unit;
    }

    /**
     * Same pattern: the unit is saved immediately and must not be null.
     */
    public void setUnit(Unit unit) {
        this.unit = unit;
        this.unit.save();
    }

    public Local getLocal() {
        return local;
    }

    /**
     * Same pattern for the Local, which getClientMaterials later reads through getLocal.
     */
    public void setLocal(Local local) {
        this.local = local;
        this.local.save();
    }
}

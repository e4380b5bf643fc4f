/*
 * Stores reusable observation texts, optionally owned by a user. They are listed for the user in
 * SessionsManager.LOCAL_STORAGE_LOGGED_USER, which must be set; otherwise both user queries return
 * null instead of a list.
 */
package pt.isa.mammut.localstorage.models;

import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.managers.authentication.SessionsManager;

public class ObservationTemplate extends DataRecord {
    private String text;
    private User user;

    // constructors
    public ObservationTemplate() {}

    public ObservationTemplate(String text){
        this.text = text;
    }

    public ObservationTemplate(String text, User user){
        this.text = text;
        this.user = user;
    }

    public static List<ObservationTemplate> getObservations() {
        return listAll(ObservationTemplate.class);
    }

    /**
     * Orders the logged user's templates by text ascending. The user id is written into the clause
     * rather than bound.
     */
    public static List<ObservationTemplate> getUserObservationsSorted() {
        if(SessionsManager.LOCAL_STORAGE_LOGGED_USER != null)
            return find(ObservationTemplate.class, "user = " + SessionsManager.LOCAL_STORAGE_LOGGED_USER.getId(), null, null, "text asc", null);
        else
            return null;
    }

    /**
     * Same set as the sorted form, but the id is bound as a parameter and no ordering is applied.
     */
    public static List<ObservationTemplate> getUserObservations() {
        if(SessionsManager.LOCAL_STORAGE_LOGGED_USER == null)
            return null;
        else
            return find(ObservationTemplate.class, "user = ?", String.valueOf(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getId()));
    }

    // getters and setters
    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

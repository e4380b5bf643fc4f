/*
 * Stores malfunction reasons synced by apiId, each flagged for use when cancelling, when closing,
 * or both. The static queries return all reasons, one by api_id, or the subset for either use,
 * either unsorted or ordered by description.
 */
package pt.isa.mammut.localstorage.models;

import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;

public class Malfunction extends DataRecord {
    private int apiId;
    private String code;
    private String description;
    /**
     * The queries below select rows whose flag column equals 1 for true.
     */
    private boolean useCancel;
    private boolean useClose;

    // constructors
    public Malfunction() {}
    
    public Malfunction(int apiId, String code, String description, boolean useCancel, boolean useClose){
        this.apiId = apiId;
        this.code = code;
        this.description = description;
        this.useCancel = useCancel;
        this.useClose = useClose;
    }

    public static List<Malfunction> getMalfunctions() {
        return listAll(Malfunction.class);
    }

    public static Malfunction findByApiId(int apiId) {
        List<Malfunction> malfunctions = find(Malfunction.class, "api_id = ?", Integer.toString(apiId));
        return ListHelper.firstOfList(malfunctions);
    }

    /**
     * Binds "1" as a parameter and sets no ordering. Use the Sorted variant for an alphabetical
     * list.
     */
    public static List<Malfunction> getCancelMalfunctions() {
        return find(Malfunction.class, "use_cancel = ?", "1");
    }

    /**
     * Same filter as getCancelMalfunctions, but the value is written inline and rows are ordered
     * by description ascending.
     */
    public static List<Malfunction> getCancelMalfunctionsSorted() {
        return find(Malfunction.class, "use_cancel = 1", null, null, "description asc", null);
    }

    public static List<Malfunction> getFinishMalfunctions() {
        return find(Malfunction.class, "use_close = ?", "1");
    }

    /**
     * Closing counterpart of getCancelMalfunctionsSorted, filtered on use_close.
     */
    public static List<Malfunction> getFinishMalfunctionsSorted() {
        return find(Malfunction.class, "use_close = 1", null, null, "description asc", null);
    }

    // getters and setters
    public int getApiId() {
        return this.apiId;
    }
    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public String getCode() {
        return this.code;
    }
    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return this.description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isUseCancel() {
        return this.useCancel;
    }
    public void setUseCancel(boolean useCancel) {
        this.useCancel = useCancel;
    }

    public boolean isUseClose() {
        return this.useClose;
    }
    public void setUseClose(boolean useClose) {
        this.useClose = useClose;
    }
}

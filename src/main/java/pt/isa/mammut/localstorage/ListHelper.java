package pt.isa.mammut.localstorage;

import java.util.List;

public class ListHelper {

    /**
     * Returns null for a null or empty list, otherwise the first element; callers cast the result
     * to the model type they queried.
     */
    public static Object firstOfList(List<?> c) {
        return c != null && c.size() > 0 ? c.get(0) : null;
    }
}

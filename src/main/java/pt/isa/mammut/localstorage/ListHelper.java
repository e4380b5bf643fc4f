package pt.isa.mammut.localstorage;

import java.util.List;

public class ListHelper {

    /**
     * Returns null for a null or empty list, otherwise the first element, typed as the list's
     * elements.
     */
    public static <T> T firstOfList(List<T> c) {
        return c != null && c.size() > 0 ? c.get(0) : null;
    }
}

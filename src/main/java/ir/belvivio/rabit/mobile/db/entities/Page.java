package ir.belvivio.rabit.mobile.db.entities;

import java.util.List;

/**
 * One page of a paged server list: its rows and the number of pages in all.
 */
public class Page<T> {

    private List<T> content;
    private int totalPages;

    public List<T> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }
}

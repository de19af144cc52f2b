/*
 * Holds a survey's id, title, ordered pages and error-check mode, which defaults to onNextPage.
 */
package ir.belvivio.rabit.mobile.survey.model;

import java.io.Serializable;
import java.util.LinkedList;

public class Survey implements Serializable {

    private Long id;
    private LinkedList<Page> pages;
    private String title;
    private CheckErrorsMode checkErrorsMode = CheckErrorsMode.onNextPage;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Creates the list on first access, even after setPages(null), so callers never get null and
     * can add pages to it directly.
     */
    public LinkedList<Page> getPages() {
        if (pages == null)
            pages = new LinkedList<>();
        return pages;
    }

    public void setPages(LinkedList<Page> pages) {
        this.pages = pages;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CheckErrorsMode getCheckErrorsMode() {
        return checkErrorsMode;
    }

    public void setCheckErrorsMode(CheckErrorsMode checkErrorsMode) {
        this.checkErrorsMode = checkErrorsMode;
    }
}

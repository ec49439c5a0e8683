/*
 * An immutable holder filled once through the constructor; the screen reads the three values to
 * build the row.
 */
package com.dorrifen.menuwhite.data;

/**
 * Error row of the order summary for an unpaid ticket; isTicketValid false shows the no-ticket layout.
 */
public class BillErrorData {

    /**
     * title and description are stored as given, null included.
     */
    private final String title;
    private final String description;
    private final boolean ticketValid;

    public BillErrorData(String title, String description, boolean ticketValid) {
        this.title = title;
        this.description = description;
        this.ticketValid = ticketValid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isTicketValid() {
        return ticketValid;
    }
}

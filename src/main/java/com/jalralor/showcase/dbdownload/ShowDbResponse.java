/*
 * Carries the result of a show database download: MainActivity treats a null or empty error
 * message as success and then shows the database path.
 */
package com.jalralor.showcase.dbdownload;

public class ShowDbResponse {

    private String errorMessage;

    private String showDbPath;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getShowDbPath() {
        return showDbPath;
    }

    public void setShowDbPath(String showDbPath) {
        this.showDbPath = showDbPath;
    }
}

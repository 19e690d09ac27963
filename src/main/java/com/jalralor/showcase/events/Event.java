/*
 * Carries one immutable show key; MainActivity hands it to DownloadShowDbAsyncTask.
 */
package com.jalralor.showcase.events;

public class Event {

    private final String showKey;

    public Event(String showKey) {
        this.showKey = showKey;
    }

    public String getShowKey() {
        return showKey;
    }
}

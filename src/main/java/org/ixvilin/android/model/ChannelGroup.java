package org.ixvilin.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist group (group-title) and its channels in playlist order.
 */
public class ChannelGroup {

    private String title;
    private final List<Channel> channels = new ArrayList<>();
    // True while the group's expand arrow is animating.
    private boolean rotating;

    public ChannelGroup(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public boolean isRotating() {
        return rotating;
    }

    public void setRotating(boolean rotating) {
        this.rotating = rotating;
    }
}

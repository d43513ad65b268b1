/*
 * Holds one playlist channel and the programme it is showing now; apart from the static duration
 * formatter, the class only stores and returns the values it is given, without checking them.
 */
package org.ixvilin.android.model;

import java.util.Locale;

/**
 * A playlist channel and the programme it shows now. Times are epoch seconds.
 */
public class Channel {

    private String tvgId;
    private String tvgName;
    private String tvgLogo;
    // Stream URL; may hold {KEY}.
    private String tvgUrl;
    // "1" for adult channels.
    private String tvgAdult;
    private String groupTitle;
    private String programName;
    private String description;
    private long timeFrom;
    private long timeTo;
    /**
     * Only read here: the class has a getter for selected but no setter.
     */
    private boolean selected;

    /**
     * Hours and minutes, e.g. 3900 gives "1:05".
     */
    public static String getDurationString(long seconds) {
        // Hours are not wrapped at a day, so 86400 gives "24:00"; the minutes come from the
        // remainder left after the whole hours, and any leftover seconds are dropped.
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    public String getTvgId() {
        return tvgId;
    }

    public void setTvgId(String tvgId) {
        this.tvgId = tvgId;
    }

    public String getTvgName() {
        return tvgName;
    }

    public void setTvgName(String tvgName) {
        this.tvgName = tvgName;
    }

    public String getTvgLogo() {
        return tvgLogo;
    }

    public void setTvgLogo(String tvgLogo) {
        this.tvgLogo = tvgLogo;
    }

    public String getTvgUrl() {
        return tvgUrl;
    }

    public void setTvgUrl(String tvgUrl) {
        this.tvgUrl = tvgUrl;
    }

    public String getTvgAdult() {
        return tvgAdult;
    }

    public void setTvgAdult(String tvgAdult) {
        this.tvgAdult = tvgAdult;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public long getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(long timeFrom) {
        this.timeFrom = timeFrom;
    }

    public long getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(long timeTo) {
        this.timeTo = timeTo;
    }

    public boolean isSelected() {
        return selected;
    }
}

package org.ixvilin.android.model;

/**
 * A programme of a channel's EPG. Times are epoch seconds.
 */
public class ArchiveEntry {

    private String name;
    private String descr;
    private String img;
    private long timeFrom;
    private long timeTo;
    // True for the programme on air, played as timeshift.
    private boolean current;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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

    public boolean isCurrent() {
        return current;
    }

    public void setIsCurrent(boolean current) {
        this.current = current;
    }

    /**
     * The programme's length as hours and minutes.
     */
    public String getDurationString() {
        return Channel.getDurationString(timeTo - timeFrom);
    }
}

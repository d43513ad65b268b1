package org.ixvilin.android.fragment;

/**
 * The phone archive screen is not part of this build; only its list Mode is, which
 * ArchiveListAdapter takes.
 */
public class ArchiveFragment {

    /**
     * NEW: the menu's archive page, where the programme on air is marked as playing and the later
     * ones as planned.
     */
    public enum Mode {
        NEW
    }
}

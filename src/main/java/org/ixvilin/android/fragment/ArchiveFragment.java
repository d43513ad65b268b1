package org.ixvilin.android.fragment;

/**
 * The phone archive screen is not part of this build; only its list Mode is, which
 * ArchiveListAdapter takes.
 */
public class ArchiveFragment {

    /**
     * NEW: the first row is the programme on air. OLD: every row is a finished programme.
     */
    public enum Mode {
        NEW, OLD
    }
}

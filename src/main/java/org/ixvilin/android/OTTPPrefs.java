package org.ixvilin.android;

import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultInt;
import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultString;
import com.googlecode.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The app's preferences, one file for the whole app. OTTPPrefs_ gives typed access to them.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface OTTPPrefs {

    // Colour scheme 0..7.
    @DefaultInt(0)
    int scheme();

    // Times the help screen has been shown.
    @DefaultInt(0)
    int tvTutorialStep();

    // Volume step 0..100 on a Nexus Player.
    @DefaultInt(99)
    int nexusVolume();

    @DefaultBoolean(false)
    boolean isTv();

    @DefaultBoolean(false)
    boolean isAsked();

    @DefaultBoolean(true)
    boolean clockEnabled();

    @DefaultBoolean(true)
    boolean firstRun();

    @DefaultString("")
    String playlistUrl();

    // Put in place of {KEY} in stream URLs.
    @DefaultString("")
    String key();

    // EPG and logo base URLs, from the playlist header.
    @DefaultString("")
    String urlEpg();

    @DefaultString("")
    String urlLogo();

    @DefaultString("")
    String lastChannel();

    @DefaultString("")
    String lastCategory();

    @DefaultBoolean(false)
    boolean parentalEnabled();

    @DefaultString("0000")
    String parentalPassword();

    // A VideoUtils.ResizeMode value (ASPECT_FILL).
    @DefaultString("aspect_fill")
    String resizeMode();

    // 0..2, small to large.
    @DefaultInt(1)
    int fontSize();

    // 0..2, how much a channel row shows.
    @DefaultInt(0)
    int listMode();

    // Start after boot.
    @DefaultBoolean(false)
    boolean autostart();
}

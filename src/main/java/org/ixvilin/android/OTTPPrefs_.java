/*
 * Typed access to the "OTTPPrefs" SharedPreferences file. Each method builds a new field object
 * for one key together with its default; reading such a field returns the default while the key
 * has never been written. The key strings are what is stored on the device, so changing one makes
 * earlier saved values unreachable, and the defaults here must match those declared in OTTPPrefs.
 */
package org.ixvilin.android;

import android.content.Context;

import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.IntPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefField;

import org.ixvilin.android.utils.VideoUtils;

/**
 * Typed access to the OTTPPrefs preferences, kept in the "OTTPPrefs" file. Each call gives a
 * field that reads and writes the stored value.
 */
public final class OTTPPrefs_
    extends SharedPreferencesHelper
{

    public OTTPPrefs_(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        super(context.getSharedPreferences("OTTPPrefs", 0));
    }

    public IntPrefField scheme() {
        return intField("scheme", 0);
    }

    public IntPrefField tvTutorialStep() {
        return intField("tvTutorialStep", 0);
    }

    public IntPrefField nexusVolume() {
        return intField("nexusVolume", 99);
    }

    public BooleanPrefField isTv() {
        return booleanField("isTv", false);
    }

    public BooleanPrefField isAsked() {
        return booleanField("isAsked", false);
    }

    public BooleanPrefField clockEnabled() {
        return booleanField("clockEnabled", true);
    }

    public BooleanPrefField firstRun() {
        return booleanField("firstRun", true);
    }

    public StringPrefField playlistUrl() {
        return stringField("playlistUrl", "");
    }

    public StringPrefField key() {
        return stringField("key", "");
    }

    public StringPrefField urlEpg() {
        return stringField("urlEpg", "");
    }

    public StringPrefField urlLogo() {
        return stringField("urlLogo", "");
    }

    public StringPrefField lastChannel() {
        return stringField("lastChannel", "");
    }

    public StringPrefField lastCategory() {
        return stringField("lastCategory", "");
    }

    public BooleanPrefField parentalEnabled() {
        return booleanField("parentalEnabled", false);
    }

    public StringPrefField parentalPassword() {
        // "0000" is what a check sees while no password has been saved.
        return stringField("parentalPassword", "0000");
    }

    public StringPrefField resizeMode() {
        // The default comes from the ResizeMode enum, so it follows that enum's value;
        // OTTPApp.getModeForChannel falls back to this value for channels without their own mode.
        return stringField("resizeMode", VideoUtils.ResizeMode.ASPECT_FILL.value);
    }

    public IntPrefField fontSize() {
        // 1 is the middle of the 0..2 range.
        return intField("fontSize", 1);
    }

    public IntPrefField listMode() {
        return intField("listMode", 0);
    }

    public BooleanPrefField autostart() {
        return booleanField("autostart", false);
    }

}

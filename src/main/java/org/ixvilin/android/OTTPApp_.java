package org.ixvilin.android;

/**
 * Wraps OTTPApp: injects the preferences before OTTPApp.onCreate runs.
 */
public final class OTTPApp_
    extends OTTPApp
{

    public static OTTPApp_ get() {
        return (OTTPApp_) OTTPApp.get();
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
        mPrefs = new OTTPPrefs_(this);
    }

}

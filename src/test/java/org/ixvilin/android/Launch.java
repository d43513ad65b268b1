package org.ixvilin.android;

import android.app.Dialog;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.ixvilin.android.activity.TvActivity_;
import org.ixvilin.stub.PlaylistServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs TvActivity_ under Robolectric against the stand-in server and writes a PNG of each
 * window on screen under target/. Kept out of the default test run; start it with
 * mvn -q test -Dtest=Launch [-DplaylistUrl=http://127.0.0.1:{PORT}/playlist.m3u]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TestSupport.SCREEN)
public class Launch {

    @Test
    public void start() throws Exception {
        HttpServer server = PlaylistServer.start(0);
        String url = System.getProperty("playlistUrl");
        if (url != null && !url.isEmpty()) {
            OTTPPrefs_ prefs = new OTTPPrefs_(OTTPApp.get());
            prefs.playlistUrl().put(url.replace("{PORT}", String.valueOf(server.getAddress().getPort())));
            prefs.firstRun().put(false);
            prefs.tvTutorialStep().put(1);
        }
        TvActivity_ activity = Robolectric.buildActivity(TvActivity_.class).setup().get();
        TestSupport.idle(4000);
        View root = activity.getWindow().getDecorView();
        TestSupport.png(root, "target/launch-activity.png");
        System.out.println("Wrote target/launch-activity.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TestSupport.png(dialog.getWindow().getDecorView(), "target/launch-dialog.png");
            System.out.println("Wrote target/launch-dialog.png");
        }
        server.stop(0);
    }
}

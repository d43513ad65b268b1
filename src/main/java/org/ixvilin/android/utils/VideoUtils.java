package org.ixvilin.android.utils;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class VideoUtils {

    /**
     * How the picture fills the screen; value is what the view tag and preferences hold.
     */
    public enum ResizeMode {
        ASPECT_FILL("aspect_fill"), FIT_TO_SCREEN("fit_to_screen"), CENTER_CROP("center_crop");

        public final String value;

        ResizeMode(String value) {
            this.value = value;
        }
    }

    /**
     * Lays the video view out in its parent (a FrameLayout) by the mode in its tag: FIT_TO_SCREEN
     * fills the parent, ASPECT_FILL (also for no tag) is the largest 16:9 box inside it and
     * CENTER_CROP the smallest 16:9 box covering it, both centred. An oversized box is centred
     * by the gravity and cropped by the parent.
     */
    public static void switchVideoMode(VideoView videoView) {
        FrameLayout.LayoutParams params;
        if (ResizeMode.FIT_TO_SCREEN.value.equals(videoView.getTag())) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        } else {
            View parent = (View) videoView.getParent();
            int width = parent.getWidth();
            int height = parent.getHeight();
            // Not measured yet: take the screen.
            if (width == 0 || height == 0) {
                DisplayMetrics metrics = videoView.getResources().getDisplayMetrics();
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            }
            int boxWidth = width;
            int boxHeight = width * 9 / 16;
            boolean crop = ResizeMode.CENTER_CROP.value.equals(videoView.getTag());
            // Fit by height when the full-width box is too tall (fill) or too short (crop).
            if (crop ? boxHeight < height : boxHeight > height) {
                boxHeight = height;
                boxWidth = height * 16 / 9;
            }
            params = new FrameLayout.LayoutParams(boxWidth, boxHeight, Gravity.CENTER);
        }
        videoView.setLayoutParams(params);
    }
}

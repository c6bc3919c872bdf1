/* Stand-in for Twilio Video's VideoView (com.twilio.video): a plain SurfaceView renderer that keeps its mirror setting. */
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoView extends SurfaceView implements VideoRenderer {
    private boolean mirror;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void applyZOrder(boolean overlay) {
        setZOrderMediaOverlay(overlay);
    }
}

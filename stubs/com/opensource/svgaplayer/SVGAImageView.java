// Stand-in for SVGAPlayer's SVGAImageView (com.opensource.svgaplayer): the view that plays an SVGA animation.
// A plain stand-in for an animation renderer: it holds the animation and loop count but draws nothing, so an
// animation ends as soon as it starts.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private int loops;
    private boolean clearsAfterStop = true;
    private SVGAVideoEntity videoItem;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean getClearsAfterStop() {
        return clearsAfterStop;
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public boolean isAnimating() {
        return false;
    }

    public void startAnimation() {
    }

    public void stopAnimation() {
        if (clearsAfterStop) videoItem = null;
    }
}

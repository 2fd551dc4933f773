// Stand-in for SVGAPlayer's SVGAParser (com.opensource.svgaplayer): fetches an SVGA file from a URL on a
// background thread and hands it over as an SVGAVideoEntity (onComplete) or reports onError. It does not
// decode the animation (SVGAImageView is a plain stand-in for the renderer).
package com.opensource.svgaplayer;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        new Thread(() -> {
            byte[] data;
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try (InputStream in = connection.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                    data = out.toByteArray();
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                callback.onError();
                return;
            }
            callback.onComplete(new SVGAVideoEntity(data));
        }, "SVGAParser").start();
    }
}

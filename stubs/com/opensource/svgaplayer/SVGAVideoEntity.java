// Stand-in for SVGAPlayer's SVGAVideoEntity (com.opensource.svgaplayer): a loaded SVGA animation file.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final byte[] data;

    public SVGAVideoEntity(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}

package org.quanovik.clb;

/**
 * Simple wrapper to carry image data and their info
 */
public class ImageWithInfo {
    /**
     * This is the array passed in, so later changes to it show here.
     */
    public final byte[] data;
    public final ImageInfo info;
    
    public ImageWithInfo(byte[] data, ImageInfo info) {
        this.data = data;
        this.info = info;
    }
}

package com.jph.takephoto.model;

// Stand-in for the TakePhoto library: a small working replacement with only the members this app calls.

/** One picked image, saved as a local JPEG file. */
public class TImage {
    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}

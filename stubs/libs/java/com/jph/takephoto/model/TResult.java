package com.jph.takephoto.model;

import java.util.ArrayList;

// Stand-in for the TakePhoto library: a small working replacement with only the members this app calls.

public class TResult {
    private final ArrayList<TImage> images;

    public TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public ArrayList<TImage> getImages() {
        return images;
    }
}

package com.jph.takephoto.model;

// Stand-in for the TakePhoto library: a small working replacement with only the members this app calls.

/** A crop to the aspect aspectX:aspectY, taken from the middle of the image without a crop screen. */
public class CropOptions {
    private int aspectX;
    private int aspectY;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        /** Neither an own nor the system crop screen is used here: the centre crop serves both. */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}

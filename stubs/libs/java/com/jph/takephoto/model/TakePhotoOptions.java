package com.jph.takephoto.model;

// Stand-in for the TakePhoto library: a small working replacement with only the members this app calls.

public class TakePhotoOptions {
    private boolean correctImage;

    /** Whether a camera photo is turned upright by its EXIF orientation. */
    public boolean isCorrectImage() {
        return correctImage;
    }

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        /** There is no own gallery here: the system picker serves either way. */
        public Builder setWithOwnGallery(boolean withOwnGallery) {
            return this;
        }

        public Builder setCorrectImage(boolean correctImage) {
            options.correctImage = correctImage;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}

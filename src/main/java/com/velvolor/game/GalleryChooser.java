package com.velvolor.game;

/**
 * The platform's picker for an avatar image, from the gallery or the camera.
 */
public interface GalleryChooser {
    boolean canTakeFromCamera();

    /**
     * Opens the gallery (or the camera when forCamera); the callback gets the image's bytes.
     */
    void showChooserDialog(String message, boolean forCamera, Callback callback);

    /**
     * Receives the chosen image as encoded bytes.
     */
    interface Callback {
        void call(byte[] image);
    }
}

/*
 * Platform image picker, from gallery or camera, returning the picked image's bytes through a
 * callback.
 */
package com.velvolor.game;

public interface GalleryChooser {
    public static interface Callback {
        void call(byte[] imageData);
    }
    void showChooserDialog(String title, boolean fromCamera, Callback callback);
    boolean canTakeFromCamera();
}

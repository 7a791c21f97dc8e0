// Stand-in for Google Play services' com.google.android.gms.vision.Frame: a picture for a
// Detector, either a Bitmap or NV21 camera preview bytes with their size.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public final class Frame {
    private Bitmap bitmap;
    private byte[] nv21;
    private int width;
    private int height;

    private Frame() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] getNv21Data() {
        return nv21;
    }

    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : width;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : height;
    }

    public static final class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Builder setNv21Data(byte[] data, int width, int height) {
            frame.nv21 = data;
            frame.width = width;
            frame.height = height;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}

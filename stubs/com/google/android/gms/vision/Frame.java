// Stand-in for Google Play services' com.google.android.gms.vision.Frame: a picture for a
// Detector: NV21 camera preview bytes with their size.
package com.google.android.gms.vision;

public final class Frame {
    private byte[] nv21;
    private int width;
    private int height;

    private Frame() {
    }

    public byte[] getNv21Data() {
        return nv21;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static final class Builder {
        private final Frame frame = new Frame();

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

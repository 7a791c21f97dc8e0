/*
 * Decodes a QR code from an image at a content Uri off the UI thread and returns its text to
 * ScanQRCode's caller. The background step reads the Uri twice, once for the image size and once
 * for a downsampled bitmap, then turns the pixels into text with ZXing; onPostExecute finishes the
 * activity with the text or shows a toast.
 */
package com.braletec.wallet.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.Decoder;

import java.io.IOException;
import java.io.InputStream;

final class QrImageDecodeTask extends AsyncTask {
    private ScanQRCode activity;

    public QrImageDecodeTask(ScanQRCode activity) {
        this.activity = activity;
    }

    /**
     * Picks a power of two for BitmapFactory: both sides are halved first, then the factor doubles
     * while both halves divided by it stay above 700. For 4000x3000 the halves are 2000x1500,
     * giving 2, then 1000x750, giving 4, then 375 stops it, so the bitmap decodes at 1000x750. For
     * 800x500 the halves, 400x250, skip the loop and it stays 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        try {
            int height = options.outHeight;
            int width = options.outWidth;
            if (height > 700 || width > 700) {
                height /= 2;
                width /= 2;
                while (height / inSampleSize > 700 && width / inSampleSize > 700) {
                    inSampleSize <<= 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inSampleSize;
    }

    private static String decodeQrCode(Bitmap bitmap) {
        String text;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The ARGB pixels are read row by row into one array of width*height ints for
            // RGBLuminanceSource.
            int[] pixels = new int[(width * height)];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            Decoder decoder = new Decoder(new MultiFormatReader());
            Result result = decoder.decode(source);
            // A missing result or any exception both give null.
            text = result != null ? result.getText() : null;
        } catch (Exception e) {
            e.printStackTrace();
            text = null;
        }
        return text;
    }

    private String decodeImage(Uri[] uriArr) {
        String str = null;
        InputStream inputStream = null;
        Uri uri = uriArr[0];
        try {
            inputStream = this.activity.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size; it returns no bitmap and uses up the
            // stream, which is why the stream is closed and reopened below.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            options.inSampleSize = calculateSampleSize(options, 700, 700);
            options.inJustDecodeBounds = false;
            inputStream.close();
            inputStream = this.activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            // A null bitmap means the data could not be decoded as an image.
            if (bitmap != null) {
                str = decodeQrCode(bitmap);
            } else {
                Toast.makeText(this.activity, "Error reading image", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes whichever stream is still open, also after an exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return str;
    }

    protected final Object doInBackground(Object[] objArr) {
        // The raw execute(uri) hands over an Object[], not a Uri[].
        return decodeImage(new Uri[]{(Uri) objArr[0]});
    }

    protected final void onPostExecute(Object obj) {
        String str = (String) obj;
        try {
            super.onPostExecute(str);
            if (str != null) {
                if (str != null) {
                    Intent intent = new Intent();
                    // The text goes back under QRCODE with RESULT_OK, and the activity closes.
                    intent.putExtra("QRCODE", str);
                    this.activity.setResult(Activity.RESULT_OK, intent);
                    this.activity.finish();
                    return;
                }
                Toast.makeText(this.activity.getApplicationContext(), "Invalid QR Code", Toast.LENGTH_LONG).show();
                return;
            }
            // A null result, from an unreadable image or one with no readable code, shows Invalid
            // Image and keeps the scanner open.
            Toast.makeText(this.activity, "Invalid Image", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

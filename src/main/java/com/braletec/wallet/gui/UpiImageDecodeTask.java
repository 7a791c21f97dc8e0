/*
 * Decodes a QR code from an image at a content Uri off the UI thread and hands the text to
 * ScanUPIQRCode. The background step reads the image twice, first for its size and then as a
 * downsampled bitmap, decodes it with ZXing and also stores the text in the activity's qrCode
 * field; onPostExecute passes a result to handleResult or shows a toast.
 */
package com.braletec.wallet.gui;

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

final class UpiImageDecodeTask extends AsyncTask {
    private ScanUPIQRCode activity;

    public UpiImageDecodeTask(ScanUPIQRCode activity) {
        this.activity = activity;
    }

    private static String decodeQrCode(Bitmap bitmap) {
        String text;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel, read row by row, feeds RGBLuminanceSource.
            int[] pixels = new int[(width * height)];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            Decoder decoder = new Decoder(new MultiFormatReader());
            Result result = decoder.decode(source);
            // A null result or any exception both yield null.
            text = result != null ? result.getText() : null;
        } catch (Exception e) {
            e.printStackTrace();
            text = null;
        }
        return text;
    }

    /**
     * Only the first Uri is read; a null decode result leaves text null.
     */
    private String decodeImage(Uri[] uriArr) {
        String text = null;
        InputStream inputStream = null;
        Uri uri = uriArr[0];
        try {
            inputStream = this.activity.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight; it returns no bitmap and uses up
            // the stream, which is why the stream is closed and reopened before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            // The sample size comes from the activity's own helper, with 700 by 700 as the
            // targets.
            options.inSampleSize = ScanUPIQRCode.calculateInSampleSize(options, 700, 700);
            options.inJustDecodeBounds = false;
            inputStream.close();
            inputStream = this.activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            if (bitmap != null) {
                String decoded = decodeQrCode(bitmap);
                // qrCode is written on the background thread, before onPostExecute runs; a failed
                // decode writes null there.
                this.activity.qrCode = decoded;
                text = decoded;
            } else {
                Toast.makeText(this.activity, "Error reading image", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream that is still open, also when an exception was thrown.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return text;
    }

    protected final Object doInBackground(Object[] objArr) {
        // The raw execute(uri) hands over an Object[], not a Uri[].
        return decodeImage(new Uri[]{(Uri) objArr[0]});
    }

    protected final void onPostExecute(Object obj) {
        String str = (String) obj;
        try {
            super.onPostExecute(str);
            // handleResult runs on the UI thread; a null result, from an unreadable image or one
            // with no code, shows Invalid Image instead.
            if (str != null) {
                this.activity.handleResult(str);
            } else {
                Toast.makeText(this.activity, "Invalid Image", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

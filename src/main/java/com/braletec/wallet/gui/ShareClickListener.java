/*
 * Writes the GenerateQRCode bitmap to a PNG in the app cache and opens a share chooser for it
 * through a content URI with read access granted.
 */
package com.braletec.wallet.gui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

final class ShareClickListener implements View.OnClickListener {

    private GenerateQRCode parent;

    ShareClickListener(GenerateQRCode parent) {
        this.parent = parent;
    }

    /**
     * Writes qrBitmap to cache/images/image.png and shares it through the app's FileProvider.
     */
    @Override
    public final void onClick(View v) {
        try {
            File imagePath = new File(parent.getCacheDir(), "images");
            // The folder may already exist; the result is not checked, and every share overwrites
            // the same image.png.
            imagePath.mkdirs();
            File file = new File(imagePath, "image.png");
            FileOutputStream out = new FileOutputStream(file);
            parent.qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The authority must match a FileProvider configured for the app, or getUriForFile
            // throws and the catch below ends the share.
            Uri contentUri = FileProvider.getUriForFile(parent, "com.braletec.wallet.fileprovider", file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType(parent.getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            parent.startActivity(Intent.createChooser(shareIntent, "Select app to share"));
        } catch (Exception e) {
            // Failures are only logged; the user sees no message.
            e.printStackTrace();
        }
    }
}

/*
 * Reads qrcodeinfo and name from the launching Intent, renders the QR bitmap with createQrBitmap,
 * shows it, and swaps the generate button for the share button.
 */
package com.braletec.wallet.gui;

import android.view.View;

import com.google.zxing.WriterException;

final class QrGenerateClickListener implements View.OnClickListener {

    private GenerateQRCode parent;

    QrGenerateClickListener(GenerateQRCode parent) {
        this.parent = parent;
    }

    @Override

    //shows the generated bitmap and changes ui
    public final void onClick(View v) {
        try {
            String qrText = parent.getIntent().getStringExtra("qrcodeinfo");
            parent.qrBitmap = parent.createQrBitmap(qrText);
            String username = parent.getIntent().getStringExtra("name");
            parent.usernameView.setText("To Pay " + username);
            parent.usernameView.setVisibility(View.VISIBLE);
            parent.username2View.setVisibility(View.VISIBLE);
            parent.qrImageView.setImageBitmap(parent.qrBitmap);
            parent.shareButton.setVisibility(View.VISIBLE);
            // GONE rather than INVISIBLE, so the button also gives up its layout space.
            parent.generateButton.setVisibility(View.GONE);
        } catch (WriterException e1) {
            e1.printStackTrace();
        }
    }
}

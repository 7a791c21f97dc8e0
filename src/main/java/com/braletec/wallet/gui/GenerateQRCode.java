/*
 * Activity with buttons to generate and share a QR image, plus home and exit icons. onCreate hides
 * the username views and the share button, shows the home and exit icons, and attaches listener
 * objects that are each given this activity. createQrBitmap encodes text as a 500 by 500 QR matrix
 * and paints each module with one of two color resources into a bitmap.
 */
package com.braletec.wallet.gui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class GenerateQRCode extends BaseActivity {
    Button generateButton, shareButton;
    Bitmap qrBitmap;
    ImageView qrImageView;
    private ImageView homeView;
    private ImageView exitView;
    TextView usernameView,username2View;

    /**
     * A WriterException from encoding passes to the caller, while an IllegalArgumentException
     * makes this return null.
     */
    final Bitmap createQrBitmap(String qrInputText) throws WriterException {
        Bitmap bitmap = null;
        BitMatrix byteMatrix;
        //Generate qr code
        try{
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // Null hints leave margin and error correction at the writer's defaults.
            byteMatrix = multiFormatWriter.encode(qrInputText,
                    BarcodeFormat.QR_CODE, 500, 500, null);
        }catch (IllegalArgumentException illegalArgumentException){
            return bitmap;
        }
        int bitMatrixWidth = byteMatrix.getWidth();
        int bitMatrixHeight = byteMatrix.getHeight();

        // Pixels are stored row by row at index y * width + x; with width 500, module (3, 2) lands
        // at index 1003.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                // A set module takes the QRCodeBlackColor resource and an unset one takes
                // QRCodeWhiteColor.
                pixels[offset + x] = byteMatrix.get(x, y) ?getResources().getColor(R.color.QRCodeBlackColor):getResources().getColor(R.color.QRCodeWhiteColor);
            }
        }
        // ARGB_4444 stores each pixel in 16 bits, which holds the two-color image in half the
        // memory of ARGB_8888.
        bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
        // The row stride is the literal 500, the same size requested from the encoder.
        bitmap.setPixels(pixels, 0, 500, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generateqrcode);
        shareButton = (Button)findViewById(R.id.buttonShareImage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        homeView = (ImageView)findViewById(R.id.home);
        exitView = (ImageView)findViewById(R.id.exit);
        usernameView = (TextView)findViewById(R.id.username);
        username2View = (TextView)findViewById(R.id.username2);
        usernameView.setVisibility(View.GONE);
        username2View.setVisibility(View.GONE);
        homeView.setVisibility(View.VISIBLE);
        exitView.setVisibility(View.VISIBLE);
        // The share button starts hidden and is not made visible anywhere in onCreate.
        shareButton.setVisibility(View.GONE);
        homeView.setOnClickListener(new QrDoneClickListener(this));
        exitView.setOnClickListener(new ExitPromptClickListener(this));
        generateButton = (Button)findViewById(R.id.buttonGenerateImage);
        qrImageView = (ImageView) findViewById(R.id.imageView);
        //onclick listener for generating the QR code
        generateButton.setOnClickListener(new QrGenerateClickListener(this));
        shareButton.setOnClickListener(new ShareClickListener(this));
    }

}

/*
 * Shows a QR code for the text passed in the "qrcodeinfo" extra, with a logo drawn at its center,
 * and lets the user share or save it. onCreate reads the extra and clears the static flag
 * WalletUtils.isConfirmed. onWindowFocusChanged builds and shows the image only while that flag is
 * false and then sets it, so repeated focus changes do not rebuild it. Sharing writes qrBitmap as
 * a PNG in the cache directory and offers its FileProvider URI through a chooser. Saving first
 * makes sure WRITE_EXTERNAL_STORAGE is granted, then writes the displayed image as a JPEG to
 * external storage.
 */
package com.braletec.wallet.gui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.braletec.wallet.menu.WalletUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenerateUPIQRCode extends BaseActivity {
    /**
     * These fields keep this instance's views and text.
     */
    private ImageView qrImageView;
    /**
     * Raw text that gets encoded; shareQrImage also parses it as a URI for the NFC share target.
     */
    private String upiQrInfo;
    private Button shareButton,saveButton;
    /**
     * Stays null until onWindowFocusChanged composes the QR code with the logo; shareQrImage
     * compresses this bitmap.
     */
    private Bitmap qrBitmap = null;
    private ProgressBar loadingBar;

    final void saveQrToGallery(){
        try{
            // The drawing cache captures what the ImageView shows, so the saved JPEG has the
            // view's on-screen size and content, not qrBitmap's.
            qrImageView.setDrawingCacheEnabled(true);
            qrImageView.buildDrawingCache(true);
            Bitmap b = qrImageView.getDrawingCache();
            File file = new File(Environment.getExternalStorageDirectory(),"LarkspurPay");
            if (!file.exists()) {
                file.mkdirs();
            }
            // A millisecond timestamp in the name keeps each save from overwriting an earlier one.
            file = new File(file,System.currentTimeMillis()+"_larkspurpay.jpg");
            FileOutputStream out = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG,100,out);
            qrImageView.setDrawingCacheEnabled(false);
            out.flush();
            out.close();
            Toast.makeText(this.getApplicationContext(), "Saved Successfully", Toast.LENGTH_LONG).show();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this.getApplicationContext(), "Failed to Save QR Code", Toast.LENGTH_LONG).show();
        }
    }

    final void shareQrImage() {
        Intent intent;
        try {
            // Every share writes the same images/image.png in the cache directory, replacing the
            // previous file.
            File file = new File(getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream out = new FileOutputStream(file+"/image.png");
            try {
                qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            File imagePath = new File(getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");
            // FileProvider needs this authority to match a provider declared for the app; the URI
            // lets other apps read the file without direct file access.
            Uri contentUri = FileProvider.getUriForFile(this, "com.braletec.wallet.fileprovider", newFile);
            if (contentUri != null) {
                Uri upiUri = Uri.parse(upiQrInfo);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Read permission on the URI is granted so the receiving app can open the image.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType(getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                List<Intent> targets = new ArrayList<>();
                // Finds every activity that can handle a send of this image type; one targeted
                // intent is then built for each.
                List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
                if (!resInfos.isEmpty()) {
                    for (ResolveInfo resInfo : resInfos) {
                        String packageName = resInfo.activityInfo.packageName;
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setType(getContentResolver().getType(contentUri));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "subject to be shared");
                        // The NFC package receives the parsed qrcodeinfo URI instead of the image,
                        // so a beamed share carries the payment text itself.
                        if (packageName.equals("com.android.nfc")){
                            intent.putExtra(Intent.EXTRA_STREAM, upiUri);
                        } else {
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        }
                        intent.setPackage(packageName);
                        targets.add(intent);
                    }
                    // The first targeted intent becomes the chooser's base and the rest go in
                    // EXTRA_INITIAL_INTENTS; the isEmpty check above ensures remove(0) has an
                    // element.
                    Intent chooserIntent = Intent.createChooser(targets.remove(0), "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[targets.size()]));
                   startActivity(chooserIntent);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genupiqrcode);
        shareButton = (Button)findViewById(R.id.buttonShareImage);
        saveButton = (Button)findViewById(R.id.buttonSaveImage);
        qrImageView = (ImageView) findViewById(R.id.imageView);
        loadingBar = (ProgressBar)findViewById(R.id.loading);
        shareButton.setVisibility(View.GONE);
        upiQrInfo = getIntent().getStringExtra("qrcodeinfo");
        getIntent().getStringExtra("payeename");
        // Clearing the shared flag makes the next onWindowFocusChanged build the QR image for this
        // screen.
        WalletUtils.isConfirmed = false;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        shareButton.setOnClickListener(new UpiShareClickListener(this));
        saveButton.setOnClickListener(new StoragePermissionClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.action_share:
                shareQrImage();
                break;
            case R.id.save:
                // Without the storage permission a request is made with code 1 and saving waits
                // for onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                    return true;
                }
                saveQrToGallery();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Saves whenever the first result is granted; the request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            saveQrToGallery();
        }
    }

    //on window focus changed, generate and show the qr code image once
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes many times over a screen's life, and this flag limits the costly encode
        // and compose to one run.
        if(!WalletUtils.isConfirmed){
            Bitmap bitmap = null;
            //here generate the qr code image from upistring using zxing dependency
            try {
                Map<EncodeHintType,ErrorCorrectionLevel> hintMap = new HashMap<EncodeHintType,ErrorCorrectionLevel>();
                // Level H is the highest ZXing error correction, which helps the code still scan
                // with the logo covering its center.
                hintMap.put(EncodeHintType.ERROR_CORRECTION,ErrorCorrectionLevel.H);
                BitMatrix bitMatrix = new MultiFormatWriter().encode(upiQrInfo, BarcodeFormat.QR_CODE, 700, 700,hintMap);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                bitmap = barcodeEncoder.createBitmap(bitMatrix);
                // The logo is scaled to 160 by 90 pixels whatever its source size.
                Bitmap bm_logo = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.cub_qr_code), 160, 90, true);
                int x_dis, y_dis;
                // The offsets center the logo: for a 700 by 700 code, (700 - 160) / 2 = 270 and
                // (700 - 90) / 2 = 305; the integer division runs before Math.round.
                x_dis = bitmap.getWidth()-bm_logo.getWidth();
                y_dis = bitmap.getHeight()-bm_logo.getHeight();
                // Drawing the plain code and then the logo onto a new ARGB_8888 bitmap leaves the
                // encoder's bitmap unchanged.
                qrBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas_of_bitmap = new Canvas(qrBitmap);
                Paint paint_for_image = new Paint();
                paint_for_image.setAntiAlias(true);
                canvas_of_bitmap.drawBitmap(bitmap, 0f, 0f, null);
                canvas_of_bitmap.drawBitmap(bm_logo, (float) Math.round(x_dis/2), (float) Math.round(y_dis/2), null);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // If encoding throws, both bitmaps stay null and the image view is given null.
            if(null!=qrBitmap){
                qrImageView.setImageBitmap(qrBitmap);
            }else {
                qrImageView.setImageBitmap(bitmap);
            }
            // The share button is shown and the progress bar hidden even when encoding failed;
            // setting the flag stops the next focus change from repeating this work.
            shareButton.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            WalletUtils.isConfirmed = true;
        }
    }

}

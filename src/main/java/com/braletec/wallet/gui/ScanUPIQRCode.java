package com.braletec.wallet.gui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.WalletUtils;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.lang.reflect.Field;

public class ScanUPIQRCode extends BaseActivity {
    public static int detectionCount;
    CameraSource cameraSource;
     String qrCode = null;
    Camera camera;
    private ImageView galleryButton;
    ImageView flashButton;
    private SurfaceView cameraView;
    private BarcodeDetector barcodeDetector;
    private Uri imageUri;
    boolean flashOn = false;
    public static TextView codeInfo;
    public static String scannedCode;

    /**
     * Calculate the sample size for decoding a scaled-down bitmap
     */
    static int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        try {
            final int height = options.outHeight;
            final int width = options.outWidth;
            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inSampleSize;
    }

    /**
     * Sample size for picked images, always bounded to 700 x 700
     */
    static int getInSampleSize(ScanUPIQRCode activity, BitmapFactory.Options options,
                               int reqWidth, int reqHeight) {
        return calculateInSampleSize(options, 700, 700);
    }

    /**
     * Start camera
     */
    final void startCamera(){

        if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(ScanUPIQRCode.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(cameraView.getHolder());
                camera = findCamera();
                if (camera != null) {
                    try {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Switch the torch according to the current flash state and update the icon
     */
    static void toggleFlash(ScanUPIQRCode activity) {
        Camera.Parameters parameters = activity.camera.getParameters();
        if (activity.flashOn) {
            activity.flashButton.setImageResource(R.drawable.flashoff);
        } else {
            activity.flashButton.setImageResource(R.drawable.flash);
        }
        parameters.setFlashMode(activity.flashOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        activity.camera.setParameters(parameters);
    }

    /**
     * Handle bar code results
     */

    final void handleResult(String result) {
            if (result != null) {
                Intent intent = new Intent();
                intent.putExtra("QRCODE", result);
                ScanUPIQRCode.this.setResult(Activity.RESULT_OK, intent);
                ScanUPIQRCode.this.finish();
            } else {

                Toast.makeText(getApplicationContext(), "Invalid QR Code", Toast.LENGTH_LONG).show();
            }
    }

    /**
     * Find camera
     */
    private Camera findCamera() {
        Field[] fields = CameraSource.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(cameraSource);
                    if (camera != null) {
                        return camera;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return null;
    }

    /**
     * Stop the camera and return the scanned code once a result is available
     */
    static void stopScanning(ScanUPIQRCode activity) {
        try {
            activity.cameraSource.stop();
            if (detectionCount == 1) {
                Intent intent = new Intent();
                intent.putExtra("QRCODE", scannedCode);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle gallery result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultIntent) {
        try {
            super.onActivityResult(requestCode, resultCode, resultIntent);
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 3) {
                    imageUri = resultIntent.getData();

                    if (Build.VERSION.SDK_INT < 19) {


                        UpiImageDecodeTask upiImageDecodeTask = new UpiImageDecodeTask(ScanUPIQRCode.this);
                        upiImageDecodeTask.execute(imageUri);

                    } else {


                        UpiImageDecodeTask upiImageDecodeTask = new UpiImageDecodeTask(ScanUPIQRCode.this);
                        upiImageDecodeTask.execute(imageUri);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }




    /**
     * On create
     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanqrcode);
        detectionCount = 0;
        ImageView imgRed = findViewById(R.id.imgRed);
        ImageView img1 = findViewById(R.id.img1);
        ImageView img2 = findViewById(R.id.img2);
        ImageView img3 = findViewById(R.id.img3);
        ImageView img4 = findViewById(R.id.img4);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        ViewGroup.LayoutParams layoutParams = img4.getLayoutParams();
        ViewGroup.LayoutParams layoutParams2 = img3.getLayoutParams();

        ViewGroup.LayoutParams lp = img1.getLayoutParams();
        lp.height = (height - (width -(2*layoutParams.width) ))/2;
        img1.setLayoutParams(lp);

        lp = img2.getLayoutParams();
        lp.height = (height - (width -(2*layoutParams.width) ))/2;
        img2.setLayoutParams(lp);

        lp = imgRed.getLayoutParams();
        lp.width = width -(2*layoutParams.width);
        imgRed.setLayoutParams(lp);

        Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the
        // end so the line will
        // fade back in

        imgRed.startAnimation(animation);

        if (savedInstanceState != null) {
            qrCode = savedInstanceState.getString("qrcode");
            if (qrCode == null || qrCode.equals(""))
                ;

            else
                this.handleResult(qrCode);

        }


        if (!WalletUtils.isAuthorized) {
            finish();

        } else {
            flashButton = findViewById(R.id.flash);
            galleryButton = findViewById(R.id.gallery);
            flashButton.setOnClickListener(new UpiToggleClickListener(ScanUPIQRCode.this
            ));
            galleryButton.setOnClickListener(new UpiGalleryClickListener(ScanUPIQRCode.this
            ));
            cameraView = findViewById(R.id.camera_view);
            codeInfo = findViewById(R.id.code_info);


            /**
             * Flash
             */
            if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                findViewById(R.id.flash).setVisibility(View.GONE);
            }



            /**
             * Barcode detector (QR code and PDF417 formats)
             */

            barcodeDetector =
                    new BarcodeDetector.Builder(this)
                            .setBarcodeFormats(Barcode.QR_CODE | Barcode.PDF417).build();


            if (ContextCompat.checkSelfPermission(ScanUPIQRCode.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ScanUPIQRCode.this,
                        new String[]{Manifest.permission.CAMERA}, 1);

            }
            if (ContextCompat.checkSelfPermission(ScanUPIQRCode.this, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ScanUPIQRCode.this,
                        new String[]{Manifest.permission.VIBRATE}, 2);

            }


            /**
             * Camera source
             */
            cameraSource = new CameraSource.Builder(this, barcodeDetector).setAutoFocusEnabled(true)
                    .build();


            /**
             * Add Surface callback
             */
            cameraView.getHolder().addCallback(new UpiScanSurfaceCallback(ScanUPIQRCode.this));


            barcodeDetector.setProcessor(new UpiDetectionProcessor(ScanUPIQRCode.this));


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    finish();
                }
                break;
        }
    }





    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        qrCode = savedInstanceState.getString("qrcode");
        WalletUtils.isAuthorized =
                savedInstanceState.getBoolean("safety");

        }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // save

        savedInstanceState.putString("qrcode", qrCode);
        savedInstanceState.putBoolean("safety", WalletUtils.isAuthorized);

        super.onSaveInstanceState(savedInstanceState);
    }






}

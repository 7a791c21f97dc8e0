/*
 * Scans a QR or PDF417 code from the live camera or a picked image and returns the decoded text to
 * the caller under "QRCODE". onCreate sizes the viewfinder overlay, leaves at once unless
 * WalletUtils.isAuthorized is set, and wires a BarcodeDetector to a CameraSource. The surface
 * callback, the detection processor and the image-decode task all report back through this
 * activity. They share the static qrCodeResult and codeInfoView, while WalletUtils.detectionCount
 * makes sure only the first detection returns a result. The camera object is pulled out of
 * CameraSource by reflection so the flash can be switched.
 */
package com.braletec.wallet.gui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.wallet.menu.WalletUtils;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.lang.reflect.Field;

public class ScanQRCode extends BaseActivity {

    private SurfaceView cameraView;
    /**
     * Static and reassigned on every onCreate, so it always points at the latest screen's view.
     */
    public static TextView codeInfoView;
    private BarcodeDetector barcodeDetector;
    CameraSource cameraSource;
    private ImageView homeButton, exitButton;
    /**
     * Must be set before onQrCodeDetected runs, since that method copies it into the result
     * intent.
     */
    public static String qrCodeResult;
    /**
     * Stays null until startCamera finds the Camera inside CameraSource. toggleFlash needs it to
     * be non-null.
     */
    Camera camera;
    ImageView flashButton;
    private ImageView galleryButton;
    private android.net.Uri imageUri;
    /**
     * toggleFlash reads this flag to choose both the icon and the flash mode.
     */
    boolean torchOn = false;

    /**
     * On API 23+ it does nothing without camera permission. The surface holder must already exist,
     * because the source draws its preview into it. After starting, the flash is forced off so the
     * preview always begins dark.
     */
    final void startCamera() {
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;
        try {
            cameraSource.start(cameraView.getHolder());
            camera = findCamera();
            if (camera != null) {
                try {
                    android.hardware.Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * When torchOn is true it sets the flashoff icon and FLASH_MODE_OFF. When false it sets the
     * flash icon and FLASH_MODE_TORCH.
     */
    static void toggleFlash(ScanQRCode scanner) {
        Camera.Parameters parameters = scanner.camera.getParameters();
        if (scanner.torchOn) {
            scanner.flashButton.setImageResource(R.drawable.flashoff);
        } else {
            scanner.flashButton.setImageResource(R.drawable.flash);
        }
        parameters.setFlashMode(scanner.torchOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        scanner.camera.setParameters(parameters);
    }

    // CameraSource does not expose its Camera, so it is read through reflection
    private Camera findCamera() {
        // Returns the value of the first declared field of type Camera. The loop then breaks, so
        // later Camera fields are never tried, and null comes back if that field is unset or the
        // camera is not open.
        Field fields[] = CameraSource.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(cameraSource);
                    if (camera != null) {
                        return camera;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            }
        }
        return null;
    }

    static void onQrCodeDetected(ScanQRCode scanner) {
        try {
            // Acts only when detectionCount is exactly 1. onCreate resets it to 0, so each screen
            // returns a single result.
            if (WalletUtils.detectionCount == 1) {
                ((Vibrator) scanner.getSystemService(VIBRATOR_SERVICE)).vibrate(500L);
                // The beep plays along with the 500 ms vibration before the result is returned.
                new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP);
                Intent intent = new Intent();
                intent.putExtra("QRCODE", qrCodeResult);
                scanner.setResult(RESULT_OK, intent);
                scanner.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 3 marks a picked image. Its Uri goes to QrImageDecodeTask for decoding.
            if (resultCode == RESULT_OK && requestCode == 3){
                imageUri = data.getData();
                if(Build.VERSION.SDK_INT < 19)
                    new QrImageDecodeTask(this).execute(imageUri);
                else
                    new QrImageDecodeTask(this).execute(imageUri);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanqrcode);
        WalletUtils.detectionCount = 0;
        ImageView imgRed = (ImageView) findViewById(R.id.imgRed);
        ImageView img1 = (ImageView) findViewById(R.id.img1);
        ImageView img2 = (ImageView) findViewById(R.id.img2);
        ImageView img3 = (ImageView) findViewById(R.id.img3);
        ImageView img4 = (ImageView) findViewById(R.id.img4);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        ViewGroup.LayoutParams layparams4 = img4.getLayoutParams();
        ViewGroup.LayoutParams layparams3 = img3.getLayoutParams();
        ViewGroup.LayoutParams layparams1 = img1.getLayoutParams();
        // Top and bottom bars share the height left after a centred square of side width minus
        // both side strips. With a height of 1920, a width of 1080 and strips of 90, the square is
        // 900 and each bar is (1920 - 900) / 2 = 510.
        layparams1.height = (height - (width - 2 * layparams4.width)) / 2;
        img1.setLayoutParams(layparams1);
        ViewGroup.LayoutParams layparams2 = img2.getLayoutParams();
        layparams2.height = (height - (width - 2 * layparams4.width)) / 2;
        img2.setLayoutParams(layparams2);
        ViewGroup.LayoutParams layparamsRed = imgRed.getLayoutParams();
        // The red scan line spans the same square, 1080 - 180 = 900 in the example above.
        layparamsRed.width = width - (2 * layparams4.width);
        imgRed.setLayoutParams(layparamsRed);
        // Fades from opaque to clear over 300 ms, then back, without end, so the scan line blinks.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        imgRed.startAnimation(anim);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        homeButton = (ImageView) findViewById(R.id.home);
        exitButton = (ImageView) findViewById(R.id.exit);
        homeButton.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(new ScanQrCancelListener(this));
        exitButton.setOnClickListener(new ExitDialogClickListener(this));
        cameraView = (SurfaceView) findViewById(R.id.camera_view);
        codeInfoView = (TextView) findViewById(R.id.code_info);

        // An unauthorized session finishes here before any camera or detector is created.
        if (!WalletUtils.isAuthorized)
            finish();
        else {
            flashButton = (ImageView) findViewById(R.id.flash);
            galleryButton = (ImageView) findViewById(R.id.gallery);
            flashButton.setOnClickListener(new ToggleFlashClickListener(this));
            galleryButton.setOnClickListener(new GalleryClickListener(this));

            cameraView = (SurfaceView) findViewById(R.id.camera_view);
            codeInfoView = (TextView) findViewById(R.id.code_info);
            // Devices without a flash get no flash button, so toggleFlash cannot be reached on
            // them.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
                flashButton.setVisibility(View.GONE);

            // Detects QR and PDF417 formats only, and other barcode formats are ignored.
            barcodeDetector =
                    new BarcodeDetector.Builder(this)
                            .setBarcodeFormats(Barcode.QR_CODE | Barcode.PDF417)
                            .build();

            // Code 1 is the only request onRequestPermissionsResult acts on. Code 2, for vibrate,
            // gets no handling.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE)
                    != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.VIBRATE}, 2);

            cameraSource = new CameraSource.Builder(this, barcodeDetector)
                    .setAutoFocusEnabled(true)
                    .build();

            // The surface callback lets the camera start once the preview surface exists.
            cameraView.getHolder().addCallback(new ScanQrSurfaceCallback(this));

            // Detections are handed to BarcodeDetectionProcessor, which reports back through this
            // activity.
            barcodeDetector.setProcessor(new BarcodeDetectionProcessor(this));
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Granting the camera starts the preview at once. Denying it closes the screen
                // with no result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startCamera();
                else
                    finish();
                break;
            }
        }
    }
}

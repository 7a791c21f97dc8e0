package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.braletec.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateUPIQRCodeTest {

    private static final String UPI = "upi://pay?pa=9000000001@bank&pn=DEMO USER&cu=INR";

    @Test
    public void upiCodeWithLogoIsShownSharedAndSaved() throws Exception {
        QrTests.open();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        web.setCaption(UPI, "DEMO USER");
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(18, started.requestCode);

        GenerateUPIQRCode screen = Robolectric.buildActivity(GenerateUPIQRCode.class, started.intent).setup().get();
        // Robolectric's setup does not deliver window focus, so the test calls it before it looks
        // at the image.
        screen.onWindowFocusChanged(true);
        ImageView image = (ImageView) screen.findViewById(R.id.imageView);
        // Error correction H reads the code under the logo.
        assertEquals(UPI, QrTests.decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonShareImage).getVisibility());

        // One app takes shared pictures.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.chat", "Share"));
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.chat", "Share"),
                new IntentFilter(Intent.ACTION_SEND, "image/*"));
        QrTests.forgetFileProviderRoots();
        screen.findViewById(R.id.buttonShareImage).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.chat", share.getPackage());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(UPI, QrTests.sharedCode(screen, shared));

        // Saving asks for storage first and saves once it is granted.
        screen.findViewById(R.id.buttonSaveImage).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1 with result 0, which is PackageManager.PERMISSION_GRANTED, plays the user
        // accepting the storage prompt.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        // Exactly one picture, whose name ends in _larkspurpay.jpg, must land in the LarkspurPay
        // folder.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "LarkspurPay").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_larkspurpay.jpg"));
    }
}

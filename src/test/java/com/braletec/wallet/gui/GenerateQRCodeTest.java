/*
 * Drives the receive-money QR flow from end to end. A finished WebViewActivity page whose URL
 * carries HandleID=WALLET_GENERATE_QR makes that activity start GenerateQRCode for a result, and
 * that screen then draws, captions and shares the code. The JSON text after the last & is what the
 * code must hold, and it is checked both in the drawn bitmap and in the shared file.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateQRCodeTest {

    @Test
    public void receiveCodeIsGeneratedShownAndShared() throws Exception {
        QrTests.open();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        String info = "{\"mobile\":\"9000000001\",\"name\":\"DEMO USER\"}";
        // The page-finished callback is called directly on the WebViewClient, so no page is
        // fetched and the URL alone picks the QR flow.
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView,
                web.getString(R.string.wap_url) + "?HandleID=WALLET_GENERATE_QR&CustRefId=DEMO%20USER&" + info);
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(GenerateQRCode.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.requestCode);

        GenerateQRCode screen = Robolectric.buildActivity(GenerateQRCode.class, started.intent).setup().get();
        // Share stays hidden until a code has been generated.
        assertEquals(View.GONE, screen.findViewById(R.id.buttonShareImage).getVisibility());
        screen.findViewById(R.id.buttonGenerateImage).performClick();

        ImageView image = (ImageView) screen.findViewById(R.id.imageView);
        assertEquals(info, QrTests.decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
        // The caption comes from CustRefId, whose %20 is read as a space.
        assertEquals("To Pay DEMO USER", ((TextView) screen.findViewById(R.id.username)).getText().toString());

        QrTests.forgetFileProviderRoots();
        screen.findViewById(R.id.buttonShareImage).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.braletec.wallet.fileprovider", shared.getAuthority());
        // This flag lets the receiving app read the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The shared PNG is read back through the URI and decoded, so the file holds the same text
        // as the screen and not just a picture of it.
        assertEquals(info, QrTests.sharedCode(screen, shared));
    }
}

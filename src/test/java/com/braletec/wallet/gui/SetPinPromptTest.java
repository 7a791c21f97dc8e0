/*
 * Covers the set-PIN prompt raised by a page alert whose text ends in "|SETPIN", and the PIN field
 * widget from the UPI PIN library. answer builds a JsResult through reflection, passes the alert
 * to the activity's WebChromeClient and returns the URL loaded after a button press. The second
 * test edits the field's EditText and checks the hidden actualText, the dots shown and the last
 * value reported to the listener.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.JsResult;
import android.widget.EditText;
import android.widget.TextView;

import com.braletec.wallet.R;

import org.elnenor.upi.security.pinactivitycomponent.widget.FormItemView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetPinPromptTest {

    /** The page's alert("...|SETPIN"); the answer runs the page's own function. */
    private static String answer(WebViewActivity web, int button) throws Exception {
        // JsResult has no public constructor, so its nested ResultReceiver interface is
        // implemented by a proxy that does nothing and passed to the hidden constructor.
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType}, (p, m, a) -> null);
        JsResult result = ReflectionHelpers.callConstructor(JsResult.class,
                ReflectionHelpers.ClassParameter.from(receiverType, receiver));
        // The text after the pipe selects the set-PIN prompt; only the part before it is shown as
        // the message.
        shadowOf(web.webView).getWebChromeClient().onJsAlert(web.webView, "", "Please set your UPI PIN|SETPIN", result);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please set your UPI PIN", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Alert", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web.webView).getLastLoadedUrl();
    }

    @Test
    public void okAndCancelRunThePageFunctions() throws Exception {
        Gate.open();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals("javascript:fromActivitySetPin()", answer(web, DialogInterface.BUTTON_POSITIVE));
        assertEquals("javascript:fromActivityCancelSetPin()", answer(web, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void pinFieldKeepsWhatIsTypedBehindTheDots() {
        FormItemView field = new FormItemView(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        // Replaces the private listener so each reported input is recorded, the last one being the
        // current value.
        ReflectionHelpers.setField(field, "listener", (FormItemView.InputListener) (id, input) -> heard.add(input));
        EditText text = ReflectionHelpers.getField(field, "editText");
        text.getText().append("12");        // pasted at once
        text.getText().append("3");
        // Inserting at index 1 puts 9 after the first digit, turning 123 into 1923.
        text.getText().insert(1, "9");      // typed with the cursor after the first digit
        assertEquals("1923", ReflectionHelpers.getField(field, "actualText"));
        // Deleting indexes 1 and 2 removes 9 and 2, leaving 13, while the visible text keeps one
        // dot per digit.
        text.getText().delete(1, 3);        // two selected and deleted
        assertEquals("13", ReflectionHelpers.getField(field, "actualText"));
        assertEquals("\u25cf\u25cf", text.getText().toString());
        assertEquals("13", heard.get(heard.size() - 1));
    }
}

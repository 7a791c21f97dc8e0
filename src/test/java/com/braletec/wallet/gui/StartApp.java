package com.braletec.wallet.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README), not part of the test suite: starts the bank stand-in, launches
 * the manifest's launcher activity as the launcher does, follows the screens it opens until the
 * app waits for the user, then prints what the screen shows and saves a picture of it to
 * target/screen.png. With -Dmpin=NNNN (and -Dmobile=..., default the bank stand-in's demo user)
 * it then logs in on the login screen and shows where that leads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = follow(Gate.launch());
        String mpin = System.getProperty("mpin");
        if (mpin != null && screen instanceof LoginActivity) {
            ((EditText) screen.findViewById(R.id.txtMobile)).setText(System.getProperty("mobile", "9000000001"));
            ((EditText) screen.findViewById(R.id.txtmpin)).setText(mpin);
            screen.findViewById(R.id.btnLogin).performClick();
            screen = follow(screen);
        }
        System.out.println("Activity: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        save(screen.getWindow().getDecorView(), new File("target/screen.png"));
    }

    /** Opens each screen the app starts until it has started none for 3 s; returns the last. */
    private static Activity follow(Activity screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            Gate.waitFor(() -> true);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("Asks another app for: " + next);
            } else if (next != null) {
                screen = Gate.start(next);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        return screen;
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}

/*
 * Holds test helpers that drive Robolectric's main looper and read the resulting UI as text.
 * waitFor alternates idling the looper with short sleeps, so results posted back by real
 * background threads are delivered before its condition is checked. texts and dialogTexts flatten
 * visible TextViews into newline-separated strings that assertions search with contains. find
 * locates a view by class so a test can act on it, and screenshot renders a laid-out view to a PNG
 * file.
 */
package com.alnelin.weatherkast;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for tests and the start: waiting for the app's tasks, reading the screen. */
final class Host {

    /** Runs the main looper while background tasks work, until done() holds or 20 s pass. */
    static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idling before the check runs whatever background work has posted to the main thread,
            // so the condition sees its effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep gives real background threads time to run; the 25 ms step limits how
                // long a wait can overrun completion.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller; the loop still runs until the
                // condition holds or time runs out.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** The texts of the shown views, one per line. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // An invisible view hides its whole subtree, so none of its children add text.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty texts are skipped, so no blank lines appear.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The first view of that class in the tree. */
    static <T extends View> T find(View v, Class<T> c) {
        // The search is depth-first and checks a view before its children, so the root itself or
        // the earliest branch wins.
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The texts of all dialogs still shown. */
    static String dialogTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are read, so a dismissed dialog left in the shown list
            // adds no text.
            if (d.isShowing()) {
                sb.append(texts(d.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    static void screenshot(View root, String file) throws IOException {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

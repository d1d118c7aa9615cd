package com.torteren.move.banjia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaIndexProvider;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests and the launcher need of the Robolectric host: the media index, waiting, and reading a screen. */
public final class Host {

    public static void registerMediaIndex() {
        // Registers MediaIndexProvider under the authority "media", the one MediaStore uris use.
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
    }

    /** Runs the main looper, its clock moving with the time that background threads work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 rounds, each moving the looper clock 10 ms and sleeping 10 ms of real time,
        // so it gives up after about 20 s. The sleep lets background threads make progress.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // One last 20 ms idle runs whatever the final round posted. A condition that holds at once
        // still gets this idle.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Every text that the view and the views in it show, a line each. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // Hidden views add nothing, so the result matches what is on screen.
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof QMUIQQFaceView && view.isShown()) {
            texts.append(((QMUIQQFaceView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed or absent dialog reads as empty.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the shown view under root whose text is the given one. */
    public static boolean click(View view, String text) {
        // The whole text must match exactly, and the first match found depth first is clicked.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void clickInDialog(String text) {
        if (!click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        // Idles the main looper so that whatever the click posted, such as closing the dialog, has
        // run before this returns.
        shadowOf(getMainLooper()).idle();
    }
}

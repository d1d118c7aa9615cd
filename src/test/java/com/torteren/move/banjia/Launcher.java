/*
 * Builds one activity of the app inside Robolectric, chosen by system properties, and prints to
 * standard output what it ends up showing, so a screen can be inspected without a device. The
 * storage copy and the Host call both come before the activity is built, so anything the screen
 * reads while starting is already in place. The Host waits let queued work run before the view
 * tree, the latest toast and the dialog are read.
 */
package com.torteren.move.banjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Opens a screen in the Robolectric host and prints what it shows: its texts, toasts and dialogs.
 * -Dscreen names the activity (AboutUsActivity by default), -Dextras gives its extras as
 * key=value,... (whole numbers go as int) and -Dstorage a folder copied into the emulated storage.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Host.registerMediaIndex();
        String storage = System.getProperty("storage", "");
        if (!storage.isEmpty()) {
            Path from = Paths.get(storage);
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // Relativizing against the source root and resolving the result under external
                    // storage keeps the folder layout: with storage=/tmp/s, the file
                    // /tmp/s/DCIM/a.jpg lands at DCIM/a.jpg in the emulated storage.
                    Path to = Environment.getExternalStorageDirectory().toPath().resolve(from.relativize(file).toString());
                    // Files.walk lists a folder before its contents, so copying a folder first
                    // creates it empty. Entries that already exist are skipped, because Files.copy
                    // would throw on them. The storage root itself is one of these, since the
                    // walk's root relativizes to an empty path.
                    if (!to.toFile().exists()) {
                        Files.copy(file, to);
                    }
                }
            }
        }
        Class<? extends Activity> screen = Class.forName("com.torteren.move.banjia.activity."
                + System.getProperty("screen", "AboutUsActivity")).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // An empty property splits into one entry without '=', which adds nothing. "id=7,name=a=b"
        // adds the int 7 and the string "a=b". A number beyond int range still matches the
        // pattern, so parseInt throws on it.
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2 && pair[1].matches("-?\\d+")) {
                intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            } else if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        Host.waitFor(() -> true);
        Thread.sleep(500);
        Host.waitFor(() -> true);
        View content = activity.getWindow().getDecorView();
        System.out.println("== " + screen.getSimpleName() + " shows:\n" + Host.texts(content));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowDialog.getLatestDialog() != null) {
            System.out.println("== dialog:\n" + Host.dialogTexts());
        }
        System.out.println("== finishing: " + activity.isFinishing());
    }
}

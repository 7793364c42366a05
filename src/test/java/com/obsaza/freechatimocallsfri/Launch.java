/*
 * Launches the app once, prints the name of the screen and the title of any dialog that shows, and
 * draws whichever of them is on top into target/screen.png for a look at the result.
 */
package com.obsaza.freechatimocallsfri;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as the launcher does (see README), outside the default test run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Activity screen = AppTest.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean shown = dialog != null && dialog.isShowing();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Dialog: " + (shown ? shadowOf(dialog).getTitle() : "none"));
        View top = (shown ? dialog.getWindow() : screen.getWindow()).getDecorView();
        // Native graphics mode makes the drawing produce real pixels. The view's size comes from
        // the layout that setup ran, and a zero width or height would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(picture));
        // The path is relative to the working directory, and a missing target folder makes the
        // stream throw FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

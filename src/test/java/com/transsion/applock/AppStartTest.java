/*
 * A Robolectric test that checks the manifest's launcher entry and builds the screen it names from
 * the package manager's launch intent. It asserts that the lock-off view shows, then renders the
 * whole window to a PNG file. The device qualifiers and native graphics mode fix the size and make
 * the drawing produce real pixels.
 */
package com.transsion.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.transsion.applock.activity.GPMainActivity;
import com.transsion.applocknprotect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the home screen does: the MAIN/LAUNCHER activity that the manifest names,
 * launched with the intent the package manager gives, then saves what shows to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStartTest {

    @Test
    public void launcherShowsTurnOnScreenWithLockOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The application must be this app's own Application subclass, which shows the manifest
        // was merged and loaded.
        assertTrue(context instanceof AppLockApplication);
        // getLaunchIntentForPackage returns null when no activity answers MAIN/LAUNCHER, so a
        // broken manifest fails at the next line.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(GPMainActivity.class.getName(), launch.getComponent().getClassName());

        // The class is taken from the intent rather than written out, so the test follows whatever
        // the manifest names; setup() runs create, start, resume and makes the window visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_applock_offview).getVisibility());
        assertTrue(activity.findViewById(R.id.open_applock).isShown());

        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360x640 dp screen at xxhdpi, 3 px per dp, so the screen is 1080 by
        // 1920 px; setup() has already laid out the decor view, so its size is not zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists; that is fine here. The relative
        // path resolves against the test run's working directory.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "launcher.png"))) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

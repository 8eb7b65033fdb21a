/*
 * Walks the launcher through the screens it starts and draws each one to a PNG file. Each pass
 * takes the intent the current screen started most recently and builds that activity from it. It
 * then runs two seconds of the main looper's queued work and writes the picture. If agreeing is
 * switched on and the opened screen has the agree button, the button is tapped and the launcher
 * stays current. The next pass then takes whatever the launcher starts after the answer.
 */
package com.elnolio.commonapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elnolio.commonapp.activity.SplashActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a user does, on its host here (Robolectric), against the backend stand-in:
 * the launcher, then each screen it opens (with -Dagree=true the privacy dialog is agreed to), each
 * written to target/screen-N.png. Run by the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most three screens are written. The loop ends sooner once the current screen has
        // started nothing more.
        for (int n = 1; n <= 3; n++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            Activity opened = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            write(opened, "target/screen-" + n + ".png");
            if (Boolean.getBoolean("agree") && opened.findViewById(R.id.tv_agree) != null) {
                opened.findViewById(R.id.tv_agree).performClick();
                // The opened screen's result code goes back to the launcher as if it had returned,
                // so the launcher can act on the answer. The continue keeps the launcher as the
                // screen asked on the next pass.
                shadowOf(screen).receiveResult(next, shadowOf(opened).getResultCode(), null);
                continue;
            }
            screen = opened;
        }
    }

    private static void write(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 720 by 1280 pixels, the bitmap's own
        // size, so the drawing fills the whole picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("app: " + activity.getClass().getSimpleName() + " -> " + path);
    }
}

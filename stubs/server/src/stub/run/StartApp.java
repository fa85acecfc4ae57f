package stub.run;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrotix.epicentrk.view.activity.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's launcher, not a test: starts the stand-in server (stubs/server) on 127.0.0.1, points the app's
 * config URL at it, starts the launcher activity under Robolectric, follows the activities it starts, then prints the
 * texts shown on the screen it reaches and writes a screenshot to target/screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("epicentrk.config.url", server.baseUrl());
        Activity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Eighty steps of 100 ms idle advance about eight seconds of looper time. The 25 ms real
        // sleep in each step gives threads outside the looper, such as the server's, about two
        // seconds of wall time to answer.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The started intent is handed to the new activity so that its extras reach it.
                activity = Robolectric.buildActivity(c, next).setup().get();
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // Width and height are at least 1 because Bitmap.createBitmap rejects a zero size, which
        // is what a root that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View v) {
        // A hidden view and everything under it are skipped. A TextView prints its text, or its
        // hint in brackets when the text is empty.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) System.out.println("  " + t);
            else if (h != null && h.length() > 0) System.out.println("  [" + h + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}

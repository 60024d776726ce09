/*
 * Starts an EventServer and hands its address to GlobalStuffs before HomeScreen is built. It then
 * pumps the main looper while the answers arrive, and renders and walks the window and any
 * dialogs; the server is stopped last.
 */
package app.mivaro.tieconkerala;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eventserver.EventServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/*
 * Runs the app with Robolectric in place of a phone: it starts the event server stand-in, launches
 * HomeScreen as Android would, saves a screenshot to target/home-screen.png and prints the texts on screen.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        EventServer server = new EventServer(new File("stubs/server/data"));
        GlobalStuffs.server(server.address());
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Each round sleeps 20 ms so the server's handler threads can answer, then advances
        // Robolectric's paused main looper 20 ms to run what was posted; 100 rounds give 2 s.
        for (int i = 0; i < 100; i++) { // two seconds for the server's answers
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Its size comes from the layout done by setup(); a zero width or height would make
        // createBitmap throw.
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory; FileOutputStream throws if target is missing.
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        print(root);
        // Dialogs draw in their own windows, outside the activity's decor view, so each is walked
        // apart.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            print(dialog.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        // isShown() also needs every ancestor visible; blank or whitespace-only text is skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().trim().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}

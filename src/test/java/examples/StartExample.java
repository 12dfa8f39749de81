package examples;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.BackendServer;

import com.velsarex.player.Host;
import com.velsarex.player.R;
import com.velsarex.player.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the back-end stand-in, then the app as a phone would: the launcher activity, the main
 * looper through the splash delays, each activity the app starts, the intro's button. Prints each
 * screen reached and writes target/start-screen.png of the last one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        BackendServer server = Host.startBackend();
        System.out.println("Back end: " + server.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.velsarex.player", SplashActivity.class.getName());
        Activity screen = show(launcher);
        Intent next;
        while ((next = Host.nextStartedActivity(10_000)) != null) {
            screen = show(next);
            View button = screen.findViewById(R.id.intro_continue);
            if (button != null) {
                System.out.println("Pressing the intro's button");
                button.performClick();
            }
        }
        Host.run(2_000);
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Last screen written to target/start-screen.png");
        Host.stopBackend(server);
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Screen: " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

package com.torronex.xiaofindbook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here: the stand-in sites (stubs/sites), then MainActivity,
 * with the home feed loaded from them. Prints what the screen shows and saves it to
 * target/screen.png. Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Launch {

    @Test
    public void launch() throws Exception {
        System.out.println("== Stand-in sites at " + Ui.sites().base());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = activity.findViewById(R.id.search_results_list);
        View error = activity.findViewById(R.id.ll_error);
        // The wait ends on either outcome: the error line, or more than one row in the feed.
        Ui.waitUntil("the home feed", () -> error.isShown() || feed.getChildCount() > 1);
        // The wait is fixed at three seconds of wall time, so the covers can load before the
        // screen is drawn.
        long settle = System.currentTimeMillis() + 3000;
        Ui.waitUntil("the covers", () -> System.currentTimeMillis() > settle);

        View decor = activity.getWindow().getDecorView();
        // The decor view has its size from the w411dp-h731dp qualifiers once setup() has laid it
        // out.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== The screen shows (saved to target/screen.png):");
        for (String text : Ui.texts(decor)) {
            System.out.println(text);
        }
    }
}

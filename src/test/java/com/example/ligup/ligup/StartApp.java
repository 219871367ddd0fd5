/*
 * Runs the launcher headlessly as a command: main passes this class to JUnitCore, whose single
 * test opens home through the inherited openHome, prints each grid cell's name and renders the
 * window into a PNG.
 */
package com.example.ligup.ligup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.ligup.ligup.ui.GeneralHomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of the start command: opens the launcher in Robolectric against the backend
 * stand-in, prints the home screen's pages and saves a screenshot of it to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        // Exit status is 0 only when every test passed, else 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        GeneralHomeActivity home = openHome();
        GridView grid = (GridView) home.findViewById(R.id.grid);
        System.out.println("Home pages:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new cell for position i, so cells that
            // are not on screen are read too.
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("  " + ((TextView) cell.findViewById(R.id.nameTextView)).getText());
        }
        View screen = home.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, so the target folder must already exist under the working directory.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}

package com.solmedor.setdiyer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/*
 * The README's start command: Robolectric does the host's part. It starts the manifest's launcher on
 * fresh emulated storage, follows each activity that the app starts, prints which one is showing and
 * writes a PNG of the last screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.fresh();
        Activity showing = AppHost.start(AppHost.launcher());
        for (int n = 0; showing != null && n < 10; n++) {
            System.out.println("showing: " + showing.getClass().getName());
            Activity next = AppHost.follow(showing);
            if (next == null)
                break;
            showing = next;
        }
        View screen = showing.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}

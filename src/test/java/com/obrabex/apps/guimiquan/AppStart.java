package com.obrabex.apps.guimiquan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start (mvn -B -Pstart test): runs the app from its launcher intent to the first screen a
 * user sees, prints that screen's activity and texts, and draws it to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Waits for 3 quiet seconds, so every screen the start leads to has opened.
		Activity screen = AppDriver.launch(3000);
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : AppDriver.visibleTexts(root)) {
			System.out.println("  " + text);
		}
		// createBitmap refuses a zero size, which a root that was never laid out would have; the
		// minimum is 1×1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		// Real pixels come only from the native graphics mode set on the class.
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory of the test run.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}

/*
 * Renders the launched main screen to a file for inspection; it is written as a test so that it
 * runs inside Robolectric.
 */
package com.alderix.xlight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: `mvn -q test -Dtest=XLightStart`. Launches the manifest's
 * launcher activity, creates the services that it asks for, saves the screen to target/xlight.png
 * and prints that path and the status line.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XLightStart extends XLightHost {
	@Test
	public void start() throws Exception {
		launch();
		View screen = main.getWindow().getDecorView();
		// The decor view already has its size from the layout done in setup, and NATIVE graphics
		// mode makes drawing produce real pixels.
		Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bmp));
		File png = new File("target/xlight.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
		System.out.println("status: " + XLightMainActivity.martv.getText());
	}
}

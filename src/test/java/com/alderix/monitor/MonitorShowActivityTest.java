/*
 * Tests the monitor page's switch label and icon, and the live view. The live view is pointed at a
 * loopback HTTP server that serves one 64 by 48 JPEG. The live test counts the server's snapshot
 * requests to prove that polling happens, then takes a screenshot and checks the saved file's
 * width. Finally it pauses the activity and checks that polling stops.
 */
package com.alderix.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.TextView;

import com.alderix.xlight.R;
import com.alderix.xlight.XLightHost;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MonitorShowActivityTest extends XLightHost {
	@Test
	public void monitorSwitchTurnsLabelAndIcon() throws Exception {
		launch();
		XLightMonitorActivity monitor = page("monitor");
		tap(3, R.id.lv_monitor, 1);
		assertEquals("监控已开", ((TextView) monitor.findViewById(R.id.tv_monitor_status)).getText().toString());
		ImageView icon = (ImageView) monitor.findViewById(R.id.iv_monitor);
		assertEquals(R.drawable.monitor_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
		tap(3, R.id.lv_monitor, 1);
		assertEquals("监控已关", ((TextView) monitor.findViewById(R.id.tv_monitor_status)).getText().toString());
	}

	@Test
	public void liveViewFetchesTheTypedAddressAndSavesAScreenshot() throws Exception {
		BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", jpeg);
		AtomicInteger fetched = new AtomicInteger();
		// Port 0 lets the system pick a free port. Only requests with the query action=snapshot
		// are counted, so the count shows that the typed address was used.
		HttpServer camera = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		camera.createContext("/", ex -> {
			if ("action=snapshot".equals(ex.getRequestURI().getQuery()))
				fetched.incrementAndGet();
			ex.sendResponseHeaders(200, jpeg.size());
			ex.getResponseBody().write(jpeg.toByteArray());
			ex.close();
		});
		camera.start();
		try {
			launch();
			type(3, R.id.lv_monitor, 2, "http://127.0.0.1:" + camera.getAddress().getPort() + "/?action=snapshot");
			tap(3, R.id.lv_monitor, 3);
			Intent show = shadowOf(main).getNextStartedActivity();
			// Robolectric records the started activity but does not launch it, so the test builds
			// it from that intent.
			ActivityController<MonitorShowActivity> controller = Robolectric.buildActivity(MonitorShowActivity.class, show).setup();
			MySurfaceView sv = controller.get().sv;
			// The fake surface holder never calls surfaceCreated itself; calling it here starts
			// MySurfaceView's polling thread.
			for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
				c.surfaceCreated(sv.getHolder());
			// More than one fetch shows that the loop repeats.
			waitFor(() -> fetched.get() > 1);
			assertTrue(fetched.get() > 1);

			controller.get().findViewById(R.id.shortscreen).performClick();
			String toast = ShadowToast.getTextOfLatestToast();
			assertTrue(toast.startsWith("图片保存在"));
			File shot = new File(toast.substring("图片保存在".length()));
			// The loop sets flag back to true after writing the file, so this waits for the save.
			waitFor(() -> MySurfaceView.flag);
			BitmapFactory.Options size = new BitmapFactory.Options();
			size.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(shot.getPath(), size);
			assertEquals(64, size.outWidth);

			controller.pause();
			// The first sleep lets any fetch already in flight finish; after that the count must
			// stay the same.
			Thread.sleep(300);
			int afterPause = fetched.get();
			Thread.sleep(300);
			assertEquals(afterPause, fetched.get());
		} finally {
			camera.stop(0);
		}
	}
}

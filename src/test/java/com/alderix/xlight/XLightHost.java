/*
 * Base for the Robolectric tests. launch builds the main activity from the launch intent and then
 * creates every service it asked for, in start order, so services.get(0) is the Bluetooth client
 * and get(1) the Wi-Fi client. The helpers drive the pager's list rows and dialogs, pump the main
 * looper, and hold a loopback socket pair that acts as the lamp. After each test, stopServices
 * destroys the services and closes the sockets.
 */
package com.alderix.xlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The host's part: launches the app as the launcher does and creates the services it starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class XLightHost {
	protected Application app = RuntimeEnvironment.getApplication();
	protected XLightMainActivity main;
	protected ActivityController<XLightMainActivity> controller;
	protected List<Service> services = new ArrayList<Service>();

	protected XLightMainActivity launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(XLightMainActivity.class, launch).setup();
		main = controller.get();
		createServices();
		return main;
	}

	protected void createServices() throws Exception {
		// Robolectric only records startService calls. This loop drains that queue and builds each
		// service from its component class name, then idles so that any broadcasts the services
		// sent are delivered.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			services.add(Robolectric.buildService(
					Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create().get());
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page's activity: "network", "light", "clock" or "monitor". */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T page(String id) {
		return (T) main.getLocalActivityManager().getActivity(id);
	}

	private static final String[] PAGES = { "network", "light", "clock", "monitor" };

	/** Taps row `row` of the list `listId` on page `page` of the pager, scrolled into view. */
	protected void tap(int page, int listId, int row) {
		XLightMainActivity.mPager.setCurrentItem(page);
		ListView lv = (ListView) page(PAGES[page]).findViewById(listId);
		// setSelection scrolls the row into view and layout() lays out the children, so the row
		// has a child view. getChildAt takes a child index: row 8 with first visible row 5 is
		// child 3.
		lv.setSelection(row);
		idle();
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
		lv.performItemClick(lv.getChildAt(row - lv.getFirstVisiblePosition()), row, 0);
		idle();
	}

	/** Picks item `pos` of the list dialog shown last. */
	protected void pick(int pos) {
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
		// The dialog's list is not laid out on its own, so its items are populated first.
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(pos), pos, 0);
		idle();
	}

	/** Types `text` into the edit dialog that row `row` opens, and confirms. */
	protected void type(int page, int listId, int row, String text) {
		tap(page, listId, row);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_dialog)).setText(text);
		d.findViewById(R.id.queren).performClick();
		idle();
	}

	protected void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to five seconds, pumping the main looper so that broadcasts
		// from background threads arrive. It returns quietly on timeout, so callers assert
		// afterwards.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			idle();
		}
	}

	protected ServerSocket lamp;
	protected Socket peer;

	/** Connects from the network page over Wi-Fi to a lamp of the test's own on loopback. */
	protected void connectWifi() throws Exception {
		// Port 0 picks a free port on loopback; accept() blocks until the app connects.
		lamp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		type(0, R.id.lv_network, 2, "127.0.0.1");
		type(0, R.id.lv_network, 3, "" + lamp.getLocalPort());
		tap(0, R.id.lv_network, 4);
		peer = lamp.accept();
		// The 200 ms read timeout is what lets drain stop once the lamp has been silent that long.
		peer.setSoTimeout(200);
		waitFor(() -> "启动wifi通信线程!".equals(XLightMainActivity.martv.getText().toString()));
	}

	/** What the lamp has received so far. */
	protected String fromLamp() throws Exception {
		return drain(peer.getInputStream());
	}

	protected static String drain(InputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		byte[] buf = new byte[256];
		try {
			// Reads until end of stream or the timeout. Everything read is consumed, so each
			// fromLamp call returns only what arrived since the previous one.
			for (int n; (n = in.read(buf)) > 0;)
				sb.append(new String(buf, 0, n, "UTF-8"));
		} catch (SocketTimeoutException e) {
		}
		return sb.toString();
	}

	@After
	public void stopServices() throws Exception {
		for (Service s : services)
			s.onDestroy();
		if (peer != null)
			peer.close();
		if (lamp != null)
			lamp.close();
	}
}

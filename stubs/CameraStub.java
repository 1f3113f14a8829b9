/*
 * Stand-in for the camera (a device), not the camera's own software: an HTTP server on the port given
 * to it that answers /?action=snapshot with a JPEG picture made at each request, showing a counter
 * and the time.
 * Start: java stubs/CameraStub.java 8080   (address for the app: http://127.0.0.1:8080/?action=snapshot)
 */
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

import javax.imageio.ImageIO;

public class CameraStub {
	static int count = 0;

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", ex -> {
			if (!"action=snapshot".equals(ex.getRequestURI().getQuery())) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			byte[] jpeg = snapshot();
			ex.getResponseHeaders().set("Content-Type", "image/jpeg");
			ex.sendResponseHeaders(200, jpeg.length);
			ex.getResponseBody().write(jpeg);
			ex.close();
		});
		server.start();
		System.out.println("camera on http://127.0.0.1:" + server.getAddress().getPort() + "/?action=snapshot");
	}

	static synchronized byte[] snapshot() throws IOException {
		count++;
		BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(new Color(20, 40, 80));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.ORANGE);
		g.fillRect(count * 8 % 320, 200, 40, 20);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
		g.drawString("frame " + count, 20, 80);
		g.drawString(LocalTime.now().truncatedTo(ChronoUnit.SECONDS).toString(), 20, 140);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", out);
		return out.toByteArray();
	}
}

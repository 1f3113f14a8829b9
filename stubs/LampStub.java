/*
 * Stand-in for the lamp (a device), not the lamp's own firmware: a TCP server on the port given to it.
 * It prints each command that the app sends (the app writes commands without a line end) and sends
 * each line typed on its standard input to the connected app, in GBK as the app reads it.
 * Start: java stubs/LampStub.java 2001
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class LampStub {
	static volatile Socket app;

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("lamp listening on port " + server.getLocalPort());
		new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					app = s;
					System.out.println("app connected from " + s.getInetAddress().getHostAddress());
					new Thread(() -> printCommands(s)).start();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}).start();
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = stdin.readLine()) != null;) {
			Socket s = app;
			if (s == null) {
				System.out.println("no app connected");
				continue;
			}
			OutputStream out = s.getOutputStream();
			out.write((line + "\n").getBytes("GBK"));
			out.flush();
		}
	}

	static void printCommands(Socket s) {
		byte[] buf = new byte[1024];
		try {
			InputStream in = s.getInputStream();
			for (int n; (n = in.read(buf)) > 0;)
				System.out.println("command: " + new String(buf, 0, n, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("app disconnected");
	}
}

/*
 * Shared by the Robolectric tests: it runs RestaurantServer on loopback over a fresh copy of the
 * sample data, or a test's own HttpServer, and writes the server and room into the restaurant
 * preferences the app reads. The static server and dataDir are set by startServer; address,
 * baseUrl and storeSettings read the port from server, so they need startServer first. Other
 * helpers copy synced files into external storage, report Wi-Fi as connected, poll the main looper
 * until a condition holds, and gather the visible texts of a view tree.
 */
package com.belvezo.measymenu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.RestaurantServer;

/** What the tests share: the server stand-in on loopback, stored settings, Wi-Fi, waiting. */
final class TestSupport {
	/**
	 * Shared by every test in the JVM, and null after stopServer; WebTest reads its waiterCalls
	 * directly.
	 */
	static RestaurantServer server;
	private static Path dataDir;

	private TestSupport() {
	}

	/** Copies the sample data to a temp dir and starts the stand-in on a free port 8100..8199. */
	static RestaurantServer startServer() throws IOException {
		// Any server left from an earlier test is stopped first, so only one runs.
		stopServer();
		// Each start gets a new temp copy, so data a test changes never reaches the next test; old
		// copies are not deleted.
		dataDir = Files.createTempDirectory("standin");
		Path sample = Paths.get("stubs/server/data");
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Relativizing against the sample root and resolving the result as a String
				// rebuilds the tree, with the root mapping to dataDir itself. Files.walk yields
				// parents before children, so each directory exists before its files are copied.
				Path to = dataDir.resolve(sample.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// The first port that RestaurantServer.start accepts wins. Any IOException there counts as
		// a busy port, so other start failures also just move on to the next port.
		for (int port = 8100; port < 8200; port++) {
			try {
				server = RestaurantServer.start(port, dataDir);
				return server;
			} catch (IOException busy) {
				// next port
			}
		}
		throw new IOException("no free port in 8100..8199");
	}

	static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** A server of the test's own on a free port 8100..8199, under /belvezo/; ServerUrl then points at it. */
	static HttpServer ownServer(HttpHandler handler) throws IOException {
		// Only a BindException moves on to the next port; other IO errors reach the caller, who
		// must also stop the returned server.
		for (int port = 8100; port < 8200; port++) {
			try {
				HttpServer own = HttpServer.create(new InetSocketAddress(port), 0);
				own.createContext("/belvezo/", handler);
				own.start();
				// Overwrites the ServerUrl from storeSettings once the server is running, leaving
				// ServerUrlShort as it was.
				prefs().edit().putString("ServerUrl", "http://localhost:" + port + "/belvezo/").commit();
				return own;
			} catch (BindException busy) {
				// next port
			}
		}
		throw new IOException("no free port in 8100..8199");
	}

	static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The length sent is the UTF-8 byte count, not the char count, so non-ASCII bodies arrive
		// whole.
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Path dataDir() {
		return dataDir;
	}

	static String address() {
		// Throws NullPointerException when no server is running.
		return "localhost:" + server.port();
	}

	static String baseUrl() {
		return "http://" + address() + "/belvezo/";
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("restaurant", Context.MODE_PRIVATE);
	}

	static void storeSettings(int roomId, String roomName) {
		// commit writes synchronously, so an activity built right after reads these values.
		prefs().edit().putString("ServerUrl", baseUrl()).putString("ServerUrlShort", address())
				.putInt("RoomId", roomId).putString("RoomName", roomName).commit();
	}

	/** Puts the data dir's xml/* and upload/images/* into external storage, as the sync does. */
	static void syncSampleFiles() throws IOException {
		// Files land directly in restaurant, without their xml or upload/images folders, which
		// matches what ServerSettingTest checks after a real sync.
		File target = new File(Environment.getExternalStorageDirectory(), "restaurant");
		target.mkdirs();
		for (String folder : new String[] { "xml", "upload/images" }) {
			try (Stream<Path> files = Files.list(dataDir.resolve(folder))) {
				for (Path p : (Iterable<Path>) files::iterator) {
					Files.copy(p, new File(target, p.getFileName().toString()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	static void wifiOn() {
		// The shadow ConnectivityManager reports Wi-Fi as both present and active for the rest of
		// the test.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Idles the main looper until cond holds, for up to ten seconds. */
	static boolean waitFor(BooleanSupplier cond) {
		// Each round idles the looper, checks the condition, then sleeps 20 ms so other threads
		// can progress. After ten seconds one last check decides, and an interrupt returns false
		// at once.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return cond.getAsBoolean();
	}

	static String texts(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View v, StringBuilder out) {
		// Views that are not VISIBLE are skipped along with their children; non-empty texts are
		// added one per line in tree order.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}

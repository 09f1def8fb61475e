/*
 * Runs Home by hand in Robolectric at a 1280 by 800 landscape size, with native graphics so the
 * window really draws, and asserts nothing. Given start.server, it first seeds the restaurant
 * preferences with the same keys TestSupport.storeSettings uses. It then lets Home run for about
 * two seconds, captures it through show, and names any activity Home started.
 */
package com.belvezo.measymenu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

/**
 * The start command (see README): launches Home in Robolectric, prints the texts it shows and
 * saves target/home.png. -Dstart.server=localhost:8181 stores that server as ServerSetting would,
 * -Dstart.room=1 -Dstart.roomName=Table 1 the room; without them Home asks for its settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class Start {

	@Test
	public void start() throws Exception {
		String server = System.getProperty("start.server", "");
		if (!server.isEmpty()) {
			// Same keys and URL shape as storeSettings, so Home sees the state the other tests set
			// up; start.room must parse as an int or the run fails.
			RuntimeEnvironment.getApplication().getSharedPreferences("restaurant", Context.MODE_PRIVATE).edit()
					.putString("ServerUrl", "http://" + server + "/belvezo/").putString("ServerUrlShort", server)
					.putInt("RoomId", Integer.parseInt(System.getProperty("start.room", "1")))
					.putString("RoomName", System.getProperty("start.roomName", "Table 1")).commit();
		}
		Activity home = Robolectric.buildActivity(Home.class).setup().get();
		// No real condition is awaited: waitFor keeps idling the main looper until two seconds
		// have passed, so Home's later work runs before the capture.
		long settled = System.currentTimeMillis() + 2000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
		show(home, "target/home.png");
		Intent next = shadowOf(home).getNextStartedActivity();
		if (next != null) {
			System.out.println("Home started " + next.getComponent().getShortClassName());
		}
	}

	static void show(Activity activity, String png) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		System.out.print(TestSupport.texts(root));
		// The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality of 100
		// has no effect.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and its folder must already exist or
		// FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png);
	}
}

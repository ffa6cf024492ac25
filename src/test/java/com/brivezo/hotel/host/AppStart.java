package com.brivezo.hotel.host;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.activity.ActivityMain;
import com.brivezo.hotel.activity.ActivityPivotHomeMain;
import com.brivezo.hotel.activity.ActivitySubChooseCity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (see README): starts the server replacement and the app from its launcher under
 * Robolectric, and reports what the first screens show, as text and as target/app-start-N.png. When
 * the city list shows and -Dcity names a city, that city is tapped. On home, each of the four tabs is
 * shown in turn. The app's preferences are kept in target/app-run between runs, so a second run is a
 * later start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private static final File SAVED = new File("target/app-run/shared_prefs");
	private int shots;

	@Test
	public void start() throws Exception {
		Host.boot();
		Application app = RuntimeEnvironment.getApplication();
		File prefs = new File(app.getDataDir(), "shared_prefs");
		copy(SAVED, prefs);
		ReflectionHelpers.callInstanceMethod(app.getBaseContext(), "reloadSharedPreferences");
		app.onCreate();
		System.out.println("server replacement: " + System.getProperty("brivezo.host"));

		report("splash (ActivityLoading)", Host.splash());
		ActivityMain main = Host.enter();
		report(Host.top().getClass().getSimpleName(), main);
		String city = System.getProperty("city");
		if (Host.top() instanceof ActivitySubChooseCity && city != null) {
			for (View row : Host.rows((ListView) Host.view(R.id.lv))) {
				if (city.equals(((TextView) row.findViewById(R.id.txt_city_name)).getText().toString())) {
					Host.click(row.findViewById(R.id.lay_city));
					Host.wait(1000);
					report("after tapping " + city + ": " + Host.top().getClass().getSimpleName(), main);
					break;
				}
			}
		}
		if (Host.top().getParent() instanceof ActivityPivotHomeMain) {
			View mask = main.findViewById(R.id.img_mask);
			if (mask.getVisibility() == View.VISIBLE) {
				Host.click(mask);
				report("after tapping the help mask away", main);
			}
			View titles = ActivityPivotHomeMain.Instance.findViewById(R.id.lay_title);
			for (int tab = 1; tab < 4; tab++) {
				Host.tap(titles, 200);
				Host.wait(500);
				report("next tab: " + Host.top().getClass().getSimpleName(), main);
			}
		}
		System.out.println("the server was asked: " + Host.server.actions());
		copy(prefs, SAVED);
	}

	private void report(String name, Activity a) throws Exception {
		View screen = a.getWindow().getDecorView();
		System.out.println(name + ": " + Host.texts(screen));
		Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(png));
		String file = "target/app-start-" + (++shots) + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screen: " + file);
	}

	private static void copy(File from, File to) throws Exception {
		File[] files = from.listFiles();
		to.mkdirs();
		for (int i = 0; files != null && i < files.length; i++) {
			Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}

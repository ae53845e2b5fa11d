package com.pridevo.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on its host against the server stand-in, prints the home screen and saves a
 * screenshot of it to target/home.png. Left out of the plain test run by its name; run it with
 * mvn -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Rule public final AppHost host = new AppHost();

	@Test
	public void start() throws Exception {
		Motel6Activity home = host.launch(Motel6Activity.class);
		Activity loading = host.next(home);
		Activity update = host.next(home);
		host.await();
		// The update screen closes itself only when no notice was asked for, and an open one is
		// left as it is.
		if (update.isFinishing())
			host.finish(update);
		host.finish(loading);

		System.out.println("server: " + host.server.url());
		System.out.println("title:  " + host.text(home, R.id.header_text));
		for (int id : new int[] {R.id.button_home_find, R.id.button_home_reserve, R.id.button_home_account, R.id.button_home_phone})
			System.out.println("button: " + host.text(home, id));

		View screen = home.getWindow().getDecorView();
		// The view tree is measured and laid out at 480 by 800 so that draw has a size to fill.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File("target/home.png");
		// The target directory must exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}

package com.quariren.patrnpit8;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start: runs the app under Robolectric as Android would start it, draws its window
 * once, prints its title and menu, and closes it. Runs only when named: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		ActivityController<Patrnpit8Activity> app = Robolectric.buildActivity(Patrnpit8Activity.class).create().start().resume().visible();
		Patrnpit8Activity activity = app.get();
		View window = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888));
		window.draw(canvas);
		System.out.println("Started " + activity.getTitle() + " (" + window.getWidth() + "x" + window.getHeight() + ")");
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) System.out.println("Menu: " + menu.getItem(i).getTitle());
		app.pause().stop().destroy();
		System.out.println("Closed");
	}
}

package com.welmenia.sclive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmenia.sclive.activity.MainActivity;
import com.welmenia.sclive.activity.WelcomeActivity;

import backend.NewsBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * The start (see README): runs the app with Robolectric as its host against the news backend's
 * stand-in, prints the main screen and saves a screenshot of it to target/main-screen.png. It
 * does the host's part only: mounts storage, launches the launcher, starts the activity that it
 * asks for, after using native graphics once on the main thread (see warmUpGraphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Uses the data file named by the news.data system property, if set.
		NewsBackend.start(80, System.getProperty("news.data"));
		try {
			// Runs before anything can start the app's image threads (see warmUpGraphics).
			warmUpGraphics();
			// Storage is reported as mounted, as on a device.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Application app = RuntimeEnvironment.getApplication();
			// Starts the launcher activity from the manifest, as a launcher would.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
			TestSupport.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
			// Builds main from the intent the welcome screen started, so it receives that intent's
			// extras.
			MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity())
					.setup().get();
			ListView list = main.findViewById(R.id.view_news_list_pl);
			// Waits for at least one data row beyond the headers and footers.
			TestSupport.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
			// Keeps the looper running for 1.5 s more, so background loads can still reach the
			// screen before it is printed and drawn.
			long end = System.currentTimeMillis() + 1500;
			TestSupport.waitFor(() -> System.currentTimeMillis() > end);

			System.out.println("标题: " + ((TextView) main.findViewById(R.id.title_mid_tv)).getText());
			ListView menu = main.findViewById(R.id.menu_list);
			for (int i = 0; i < menu.getAdapter().getCount(); i++) {
				System.out.println("频道: " + text(menu, i, R.id.item_menu_name));
			}
			ListAdapter rows = list.getAdapter();
			for (int i = list.getHeaderViewsCount(); i < rows.getCount() - list.getFooterViewsCount(); i++) {
				System.out.println("新闻: " + text(list, i, R.id.item_news_title) + " | " + text(list, i, R.id.item_news_date));
			}

			View decor = main.getWindow().getDecorView();
			// Sized from the laid-out window, so the PNG matches the screen.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("截图: target/main-screen.png");
		} finally {
			// Runs even on failure, so port 80 is free for the next run.
			NewsBackend.stop();
		}
	}

	/**
	 * The host's part, as a device does at boot before any app runs: Robolectric's native graphics
	 * set up their JNI class table on first use, and that fails (the JVM aborts or hangs) when the
	 * first use is on one of the app's image threads. So use them here first, on the main thread,
	 * in the ways the app later does from its threads.
	 */
	static void warmUpGraphics() throws Exception {
		// A 4×4 bitmap is enough. copyPixelsToBuffer needs getByteCount() bytes: 4 × 4 × 4 = 64.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsToBuffer(ByteBuffer.allocate(bitmap.getByteCount()));
		File png = File.createTempFile("warm-up", ".png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Decodes both from a file and from a byte array, as the app does later.
		BitmapFactory.decodeFile(png.getPath());
		byte[] bytes = Files.readAllBytes(png.toPath());
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		png.delete();
	}

	private static CharSequence text(ListView list, int position, int id) {
		// Each call builds a new row view for that position.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText();
	}

}

/*
 * Checks the image cache's download, disk and worker paths with native graphics, so bitmaps come
 * from real decoding of PNG bytes. Images are served either by the backend on port 80 or by a raw
 * ServerSocket that a test controls, which can cut a reply short or hold it back. The image helper
 * turns the asynchronous callback into a value by waiting for its second answer.
 */
package com.welmenia.sclive;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.Environment;

import backend.NewsBackend;

import com.welmenia.sclive.util.ImageCacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** The image cache with native graphics, which decode image files as a device does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		Start.warmUpGraphics();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NewsBackend.start(80, null);
	}

	@After
	public void tearDown() {
		NewsBackend.stop();
	}

	/**
	 * The PNG bytes the backend serves under that name, which tests write to disk or replay from
	 * their own server.
	 */
	private static byte[] png(String name) throws IOException {
		try (InputStream in = new URL("http://localhost/image/" + name + ".png").openStream()) {
			return in.readAllBytes();
		}
	}

	/** Asks the image cache for the url and waits for its answer after the first, empty one. */
	private static Bitmap image(String url) throws Exception {
		List<Bitmap> answers = new ArrayList<>();
		ImageCacheUtil.getInstance().getBitmapForUrl(url, 0, 0, answers::add);
		// The first answer is the empty one, so the second holds the loaded bitmap, or null when
		// loading failed.
		TestSupport.waitFor(() -> answers.size() == 2);
		return answers.get(1);
	}

	@Test
	public void aSecureImageUrlIsReadFromTheDiskCache() throws Exception {
		ImageCacheUtil.getInstance();
		// The file is named s1.png, after the last part of the url, in the cache folder on
		// external storage; the https url must be answered from this copy.
		File cached = new File(Environment.getExternalStorageDirectory(), ImageCacheUtil.IMAGECACHE_PATH + "s1.png");
		Files.write(cached.toPath(), png("s1"));
		assertNotNull(image("https://localhost/image/s1.png"));
	}

	@Test
	public void anImageCutOffMidwayIsNotKept() throws Exception {
		byte[] png = png("cut");
		// The server sends half the image, then closes the connection or resets it.
		for (boolean reset : new boolean[] { false, true }) {
			// Port 0 picks any free port; each case has its own url, so the second case does not
			// meet anything the first one left behind.
			try (ServerSocket server = new ServerSocket(0)) {
				new Thread(() -> {
					try (Socket socket = server.accept()) {
						socket.getInputStream().read(new byte[1024]);
						OutputStream out = socket.getOutputStream();
						out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
						out.write(png, 0, png.length / 2);
						out.flush();
						Thread.sleep(200);
						// With linger on and a zero timeout, closing the socket sends a reset
						// instead of a normal close.
						socket.setSoLinger(reset, 0);
					} catch (Exception e) {
					}
				}).start();
				String url = "http://localhost:" + server.getLocalPort() + "/image/cut" + reset + ".png";
				assertNull(image(url));
				// Besides failing to load, the partial image must leave no file for the url.
				assertNull(ImageCacheUtil.getFileForUrl(url));
			}
		}
	}

	@Test
	public void aUrlQueuedWhileTheWorkersEndIsStillLoaded() throws Exception {
		byte[] png = png("slow");
		CountDownLatch release = new CountDownLatch(1);
		AtomicInteger connections = new AtomicInteger();
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				while (true) {
					try {
						// accept throws once the server socket is closed at the end of the try
						// block, and that ends this loop.
						Socket socket = server.accept();
						connections.incrementAndGet();
						new Thread(() -> {
							try {
								socket.getInputStream().read(new byte[1024]);
								// Each connection blocks until release, which keeps the four
								// workers busy.
								release.await();
								OutputStream out = socket.getOutputStream();
								out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
								out.write(png);
								socket.close();
							} catch (Exception e) {
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}).start();
			String base = "http://localhost:" + server.getLocalPort() + "/image/slow";
			List<Bitmap> loaded = new ArrayList<>();
			for (int i = 0; i < 4; i++) {
				ImageCacheUtil.getInstance().getBitmapForUrl(base + i + ".png", 0, 0, b -> { if (b != null) loaded.add(b); });
			}
			// The four workers wait for their images; a fifth image is asked for, then the four end.
			TestSupport.waitFor(() -> connections.get() == 4);
			ImageCacheUtil.getInstance().getBitmapForUrl(base + "4.png", 0, 0, b -> { if (b != null) loaded.add(b); });
			// The first pause lets the fifth request be queued while all four workers are blocked;
			// after release, the second pause lets the workers end before the wait for five
			// bitmaps.
			Thread.sleep(300);
			release.countDown();
			Thread.sleep(500);
			TestSupport.waitFor(() -> loaded.size() == 5);
		}
	}

}

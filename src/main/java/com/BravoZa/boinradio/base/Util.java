/*
 * Finds picture folders by walking external storage depth first, and makes small thumbnails of
 * local pictures. imgExcute records which path each view wants and returns a cached thumbnail at
 * once. Otherwise it decodes one on a shared pool of two daemon threads and caches it. The
 * thumbnail then reaches the callback on the main thread, but only if the view still wants that
 * path.
 */
package com.BravoZa.boinradio.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The picture picker's file work: the folders of pictures on external storage, and thumbnails of
 * local pictures decoded off the UI thread.
 */
public class Util {

	private static final int THUMB_SIZE = 200;

	/**
	 * Static, so every Util instance shares these two threads.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(2, new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "imgExcute");
			thread.setDaemon(true);
			return thread;
		}
	});

	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Touched only on the main thread: imgExcute is called from adapters' getView, and the lookup
	 * runs in a posted Runnable.
	 */
	private Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	/**
	 * Measured in bytes through sizeOf: a 200x300 ARGB_8888 thumbnail counts 800 * 300 = 240000
	 * bytes, so about 17 fit in the 4 MiB budget before the least recently used is evicted.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {

		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public Util(Context context) {
	}

	public List<FileTraversal> localImgFileList() {
		List<FileTraversal> list = new ArrayList<FileTraversal>();
		walk(Environment.getExternalStorageDirectory(), list);
		return list;
	}

	private void walk(File dir, List<FileTraversal> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// File sorts by path, so pictures and subfolders come in name order.
		Arrays.sort(files);
		FileTraversal folder = new FileTraversal();
		folder.filename = dir.getName();
		for (File file : files) {
			if (file.isFile() && isImage(file.getName())) {
				folder.filecontent.add(file.getAbsolutePath());
			}
		}
		// Only folders holding at least one picture are listed, each ahead of its subfolders; the
		// label is the last name segment alone.
		if (folder.filecontent.size() > 0) {
			list.add(folder);
		}
		for (File file : files) {
			// Dot-named folders are skipped along with everything below them.
			if (file.isDirectory() && !file.getName().startsWith(".")) {
				walk(file, list);
			}
		}
	}

	private boolean isImage(String name) {
		// Extensions match in any case, so IMG.JPG counts as a picture.
		String lower = name.toLowerCase();
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
				|| lower.endsWith(".gif");
	}

	public void imgExcute(final ImageView imageView, final ImgCallBack callBack, final String path) {
		wanted.put(imageView, path);
		Bitmap bitmap = cache.get(path);
		// A cache hit calls back at once on the calling thread.
		if (bitmap != null) {
			callBack.resultImgCall(imageView, bitmap);
			return;
		}
		pool.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap thumb = thumbnail(path);
				// An undecodable file gives no callback, so the view keeps whatever the caller
				// set.
				if (thumb == null) {
					return;
				}
				cache.put(path, thumb);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (path.equals(wanted.get(imageView))) {
							callBack.resultImgCall(imageView, thumb);
						}
					}
				});
			}
		});
	}

	private Bitmap thumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while both sides halved again stay at least THUMB_SIZE: 4000x3000
		// stops at 8 (3000/16 = 187), decoding about 500x375; a picture under 400 on either side
		// decodes at sample 1.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}

/*
 * Builds a full-screen FrameLayout in code and sizes an image fetcher to the screen width, with a
 * disk cache in "blogonappthumbs". On a fresh creation it adds one BlogFragment to that frame. The
 * lifecycle methods drive the same fetcher: onResume lets its tasks run, onPause makes them exit
 * early and flushes the cache, and onDestroy closes it. efetuarPaginacao passes paging on to the
 * fragment.
 */
package com.valsatro.blogonapp;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valsatro.blogonapp.image.ImageCache;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;

/**
 * Hosts one BlogFragment for the "subUrl" extra and hands it this activity's image fetcher.
 * Without a "titulo" extra the sub URL is one post, shown as its detail; with it the sub URL is a
 * tag and its posts are listed under that title.
 */
public class BlogDetalheActivity extends BaseActivity {
	private static final String IMAGE_CACHE_DIR = "blogonappthumbs";
	private BlogFragment blogFragment;
	private ImageFetcher mImageFetcherBlog;
	/**
	 * Id of the FrameLayout built in code, so the fragment transaction can target it as its
	 * container.
	 */
	private static final int CONTENT_VIEW_ID = 10101010;

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this screen from another one logs "blogdetalhe"
		// again.
		AppGoogleAnalytics.registrarEntradaTela(this, "blogdetalhe");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mImageFetcherBlog != null) {
			// Clears the early-exit flag that onPause set, so image loads run again while the
			// screen is in front.
			mImageFetcherBlog.setExitTasksEarly(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mImageFetcherBlog != null) {
			mImageFetcherBlog.setPauseWork(false);
			mImageFetcherBlog.setExitTasksEarly(true);
			mImageFetcherBlog.flushCache();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageFetcherBlog != null) {
			mImageFetcherBlog.closeCache();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Only a tag button sends "titulo"; it names the listing in the action bar.
		String titulo = getIntent().getStringExtra("titulo");
		if (titulo != null) {
			getActionBar().setTitle(titulo);
		}

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		cacheParams.memoryCacheEnabled = false;
		cacheParams.setMemCacheSizePercent(0.8f);

		// The requested image size is the full screen width in pixels, for example 1080 on a
		// 1080-pixel-wide display. BlogFragment sets the same width again when a list loads.
		mImageFetcherBlog = new ImageFetcher(this, size.x);
		mImageFetcherBlog.addImageCache(getSupportFragmentManager(),
				cacheParams);

		// On recreation the fragment manager restores the fragment, and blogFragment is assigned
		// only in this branch.
		if (savedInstanceState == null) {
			blogFragment = new BlogFragment();
			blogFragment.setmImageFetcherBlog(mImageFetcherBlog);
			// A missing "titulo" means detail mode. In that mode the fragment also ignores paging
			// calls.
			blogFragment.setDetalhe(titulo == null);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(CONTENT_VIEW_ID, blogFragment).commit();
		}
	}

	/**
	 * Passes paging on to the hosted fragment. The fragment drops the call in detail mode or while
	 * another page is still loading.
	 */
	public void efetuarPaginacao() {
		blogFragment.efetuarPaginacao();
	}
}

/*
 * Shows one YoutubeFragment full screen, in a FrameLayout built in code, with video descriptions
 * turned on. It owns the ImageFetcher it hands to the fragment, and ties that fetcher's work and
 * disk cache to its own lifecycle: work resumes on resume, stops early and flushes on pause, and
 * the cache closes on destroy. Its public methods pass list actions to the fragment. Results for
 * request code 309 reload the list, and results for 900 show a full-screen ad.
 */
package com.valsatro.blogonapp;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valsatro.blogonapp.image.ImageCache;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.ComumHelper;

public class YoutubeDetalheActivity extends BaseActivity {
	/**
	 * Name of the disk-cache directory handed to ImageCacheParams.
	 */
	private static final String IMAGE_CACHE_DIR = "blogonappthumbs";
	private YoutubeFragment youtubeFragment;
	private ImageFetcher mImageFetcherBlog;
	/**
	 * Fixed id for the frame built in code, so the fragment can be added to it and found again by
	 * container id after recreation.
	 */
	private static final int CONTENT_VIEW_ID = 10101010;

	@Override
	public void onStart() {
		super.onStart();
		AppGoogleAnalytics.registrarEntradaTela(this, "youtubedetalhe");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mImageFetcherBlog != null) {
			// Undoes the exit-early flag set in onPause, so image loading works again when the
			// screen returns.
			mImageFetcherBlog.setExitTasksEarly(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mImageFetcherBlog != null) {
			// Unpauses work so no task stays blocked, tells running tasks to end early, and
			// flushes the cache to disk while the activity is in the background.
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

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		// With the memory cache switched off, the fetcher relies on the disk cache in
		// IMAGE_CACHE_DIR.
		cacheParams.memoryCacheEnabled = false;
		cacheParams.setMemCacheSizePercent(0.8f);

		// Starting size is the screen width minus 20 px, for example 1080 gives 1060.
		// YoutubeFragment replaces it with the full width once a list has loaded.
		int imageSize = size.x - 20;
		mImageFetcherBlog = new ImageFetcher(this, imageSize);
		mImageFetcherBlog.addImageCache(getSupportFragmentManager(),
				cacheParams);

		// On recreation the fragment manager restores the fragment, which then gets this
		// activity's new fetcher and the description flag again before it builds its view.
		if (savedInstanceState == null) {
			youtubeFragment = new YoutubeFragment();
			youtubeFragment.setmImageFetcherBlog(mImageFetcherBlog);
			youtubeFragment.setExibeDescricao(true);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(CONTENT_VIEW_ID, youtubeFragment).commit();
		} else {
			youtubeFragment = (YoutubeFragment) getSupportFragmentManager().findFragmentById(CONTENT_VIEW_ID);
			youtubeFragment.setmImageFetcherBlog(mImageFetcherBlog);
			youtubeFragment.setExibeDescricao(true);
		}
	}

	public void carregarLista() {
		// These pass-throughs depend on youtubeFragment, which is assigned only in onCreate.
		youtubeFragment.carregarLista();
	}

	public void efetuarPaginacao() {
		youtubeFragment.efetuarPaginacao();
	}

	public void atualizarLista(MenuItem pMenu) {
		youtubeFragment.atualizarLista(pMenu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 309 reloads the list with a null menu item, so no refresh spinner appears. Code 900
		// shows a full-screen ad and then falls through to the default break.
		switch (requestCode) {
		case 309:
			this.atualizarLista(null);
			break;
		case 900:
			ComumHelper.exibirPropagandaTelaInteira(this);
		default:
			break;
		}
	}
}

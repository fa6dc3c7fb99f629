/*
 * Builds a full-screen FrameLayout in code and creates an image fetcher for images half the screen
 * wide, with a disk cache in "blogonappthumbs". On a fresh creation it adds one
 * MissoesParticipacoesFragment that holds that fetcher. onResume, onPause and onDestroy drive the
 * same fetcher: its tasks run while the screen is in front, are told to exit early and flushed on
 * pause, and its cache is closed on destroy. efetuarPaginacao passes paging on to the fragment,
 * and a successful result for request 601 reloads it.
 */
package com.valsatro.blogonapp;

import android.content.Intent;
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
 * Hosts one MissoesParticipacoesFragment for the mission sent in the "missao" extra, which the
 * fragment reads from this activity's intent, and hands it this activity's image fetcher.
 */
public class MissoesParticipacoesActivity extends BaseActivity {
	private static final String IMAGE_CACHE_DIR = "blogonappthumbs";
	private MissoesParticipacoesFragment missoesParticipacoesFragment;
	private ImageFetcher mImageFetcherMissao;
	/**
	 * Id of the FrameLayout built in code, so the fragment transaction can target it as its
	 * container.
	 */
	private static final int CONTENT_VIEW_ID = 10101010;

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this screen logs "missoesparticipacoes" again.
		AppGoogleAnalytics.registrarEntradaTela(this, "missoesparticipacoes");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mImageFetcherMissao != null) {
			mImageFetcherMissao.setExitTasksEarly(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mImageFetcherMissao != null) {
			// onResume clears the early-exit flag set here, so image loads stop while paused and
			// start again on return.
			mImageFetcherMissao.setPauseWork(false);
			mImageFetcherMissao.setExitTasksEarly(true);
			mImageFetcherMissao.flushCache();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageFetcherMissao != null) {
			mImageFetcherMissao.closeCache();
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
		cacheParams.memoryCacheEnabled = false;
		cacheParams.setMemCacheSizePercent(0.8f);

		// Two columns side by side, the same size PrincipalActivity uses for this grid.
		int imageSize = (size.x - 15) / 2;
		mImageFetcherMissao = new ImageFetcher(this, imageSize);
		mImageFetcherMissao.addImageCache(getSupportFragmentManager(),
				cacheParams);

		// On recreation the fragment manager restores the fragment, and the field is assigned
		// only in this branch.
		if (savedInstanceState == null) {
			missoesParticipacoesFragment = new MissoesParticipacoesFragment();
			missoesParticipacoesFragment.setmImageFetcherMissao(mImageFetcherMissao);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(CONTENT_VIEW_ID, missoesParticipacoesFragment).commit();
		}
	}

	public void efetuarPaginacao() {
		// Passes paging on to the fragment created in onCreate.
		missoesParticipacoesFragment.efetuarPaginacao();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The detail and login screens answer 601; a successful one reloads the grid.
		case 601:
			if (resultCode == RESULT_OK) {
				// Passes no menu item to the reload.
				missoesParticipacoesFragment.atualizarLista(null);
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Shows the image passed in "UriImagem" in a square GPUImageView and lets the user pick one of six
 * filters: none, four tone curves from raw resources, or grayscale. The "next" menu item saves the
 * filtered image to the pictures folder. It then starts MissoesParticiparInfosActivity with the
 * saved Uri and mission id under request 601. When that screen returns RESULT_OK, this one also
 * returns RESULT_OK and finishes, passing the success up the chain.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MissoesParticiparFiltrosActivity extends BaseActivity implements GPUImage.OnPictureSavedListener {

	private static final int REQUEST_PICK_IMAGE = 1;

	private GPUImageView mGPUImageView;
	private GPUImageFilter mFilter;
	private Uri uriImagem;
	/**
	 * Stays 0 when the intent has no "IdMissao" extra.
	 */
	private int idMissao;
	/**
	 * Referenced from the save callback to start the next screen.
	 */
	Activity oActivity;

	/**
	 * Filter thumbnails; the selected one gets the app's main color as background, and the others
	 * are transparent.
	 */
	View filtro0;
	View filtro1;
	View filtro2;
	View filtro3;
	View filtro4;
	View filtro5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.missoesparticiparfiltros);
		oActivity = this;

		mGPUImageView = (GPUImageView) findViewById(R.id.filtro_gpuimage);
		
		// The preview side is the smaller screen dimension, e.g. 1080x1920 gives a 1080x1080 view.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		if (width >= height){
			width = height;
		}

		mGPUImageView.getLayoutParams().width = width;
		mGPUImageView.getLayoutParams().height = width;

		// getExtras() returns null for an intent without extras, so callers must pass at least one
		// extra.
		if (getIntent().getExtras().containsKey("UriImagem")) {
			uriImagem = (Uri) getIntent().getExtras().get("UriImagem");
			mGPUImageView.setImage(uriImagem);
		}
		if (getIntent().getExtras().containsKey("IdMissao")) {
			idMissao = getIntent().getIntExtra("IdMissao", 0);
		}

		CarregarControles();
		// Starts with the no-filter thumbnail highlighted, matching the unfiltered image.
		setarSelecionado(filtro0, true);

	}

	private void CarregarControles(){
		filtro0 = findViewById(R.id.filtro_filtro0);
		filtro1 = findViewById(R.id.filtro_filtro1);
		filtro2 = findViewById(R.id.filtro_filtro2);
		filtro3 = findViewById(R.id.filtro_filtro3);
		filtro4 = findViewById(R.id.filtro_filtro4);
		filtro5 = findViewById(R.id.filtro_filtro5);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.missoes_participar_filtros, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno;

		if (item.getItemId() == R.id.menu_filtro_proximo) {
			saveImage();
			retorno =  true;
		} else {
			retorno = super.onOptionsItemSelected(item);
		} 
		return retorno;
	}


	private void saveImage() {
		// The name comes from the current time in milliseconds, and the file goes into the
		// "AnpImages" pictures folder.
		String fileName = System.currentTimeMillis() + ".jpg";
		mGPUImageView.saveToPictures("AnpImages", fileName,
				new GPUImageView.OnPictureSavedListener() {

			@Override
			public void onPictureSaved(Uri uri) {
				Intent i = new Intent(oActivity, MissoesParticiparInfosActivity.class);
				i.putExtra("UriImagem", uri);
				i.putExtra("IdMissao", idMissao);
				// The result arrives in onActivityResult under case 601.
				oActivity.startActivityForResult(i, 601); //601 - para validar o retorno no onActivityResult
			}
		});
	}

	@Override
	public void onPictureSaved(Uri uri) {
	}

	public void selecionarImagemFiltro(View view){

		// Every highlight is cleared first so exactly one thumbnail ends up selected.
		setarSelecionado(filtro0, false);
		setarSelecionado(filtro1, false);
		setarSelecionado(filtro2, false);
		setarSelecionado(filtro3, false);
		setarSelecionado(filtro4, false);
		setarSelecionado(filtro5, false);

		if (view.getId() == R.id.filtro_filtro5){
			mGPUImageView.setFilter(new GPUImageGrayscaleFilter());
			setarSelecionado(filtro5, true);
		}else{
			// An unrecognized id highlights filtro0, but since its id is not filtro0's, it still
			// gets this tone curve with no curve file loaded.
			GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();

			if (view.getId() == R.id.filtro_filtro1){
				toneCurveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.filter1));
				setarSelecionado(filtro1, true);
			} else if (view.getId() == R.id.filtro_filtro2){
				toneCurveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.filter2));
				setarSelecionado(filtro2, true);
			}else if (view.getId() == R.id.filtro_filtro3){
				toneCurveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.filter3));
				setarSelecionado(filtro3, true);
			}else if (view.getId() == R.id.filtro_filtro4){
				toneCurveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.filter4));
				setarSelecionado(filtro4, true);
			} else{
				setarSelecionado(filtro0, true);
			}

			if (view.getId() != R.id.filtro_filtro0){
				mGPUImageView.setFilter(toneCurveFilter);
			}else{
				// The plain GPUImageFilter shows the image unchanged.
				mGPUImageView.setFilter(new GPUImageFilter());
			}
		}
	}

	private void setarSelecionado(View pView, boolean pSelecionado){
		// Read on each call to get the current main color.
		InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(this);

		if (pSelecionado){
			pView.setBackgroundColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
		}else{
			pView.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case 601: //retorno da activity de participar
			// Only success is propagated; a cancelled result leaves the user on this screen.
			if (resultCode == RESULT_OK) {
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);  
				finish();
			}  
			break;
		}
	}
}

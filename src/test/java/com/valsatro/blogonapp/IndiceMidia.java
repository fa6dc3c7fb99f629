// Substitui, no host (Robolectric), o indexador de midia do aparelho (provedor do MediaStore).
package com.valsatro.blogonapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Ao abrir a camera com um Uri de arquivo, o Android (app de targetSdk 23) pede ao MediaStore que
 * indexe o arquivo; aqui o indice devolve o proprio arquivo. TesteApp o registra antes de cada teste.
 */
public class IndiceMidia extends ContentProvider {
	@Override
	public Bundle call(String metodo, String arquivo, Bundle extras) {
		Bundle retorno = new Bundle();
		retorno.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arquivo)));
		return retorno;
	}

	/**
	 * Returning true lets the provider count as created; nothing is set up, and the methods below
	 * keep no data, returning null or 0.
	 */
	public boolean onCreate() {
		return true;
	}

	public Cursor query(Uri uri, String[] colunas, String selecao, String[] argumentos, String ordem) {
		return null;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues valores) {
		return null;
	}

	public int delete(Uri uri, String selecao, String[] argumentos) {
		return 0;
	}

	public int update(Uri uri, ContentValues valores, String selecao, String[] argumentos) {
		return 0;
	}
}

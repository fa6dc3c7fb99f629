/*
 * Lists YouTube videos for channel idCanal in a ListView. Each list is fetched on a background
 * thread through ProxyYoutube and handed to the UI thread to fill the adapter. Intent extras pick
 * the source: a single "video" item, a search ("buscar"), the stored favourites, a named playlist,
 * or the channel's uploads when no playlist is given. onCreateView calls carregarLista at once, so
 * the image fetcher, idCanal and exibeDescricao have to be set before the view is created.
 * efetuarPaginacao adds further pages using the paging id of the last item shown, with _paginando
 * stopping overlapping requests. The view also shows a first-run how-to overlay and offers to
 * install the YouTube app when it is missing.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatro.blogonapp.entity.YoutubePublicacao;
import com.valsatro.blogonapp.entity.YoutubePublicacaoAdapter;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.proxy.ProxyYoutube;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

public class YoutubeFragment extends Fragment {
	private ListView lstItens;
	private ProgressBar loadingItens;
	private View viewcomousar;
	private ImageFetcher mImageFetcherBlog;
	private Activity oActivity;
	private YoutubePublicacao _publicacao;
	private MenuItem refreshMenuItem;
	/**
	 * _larguraTela is the display width in pixels, from obterLarguraTela. paginaLista goes back to
	 * 1 on each full load and rises by 1 on each page request.
	 */
	private int _larguraTela, paginaLista;
	/**
	 * _nextId holds the paging id of the last item in the most recent page. _playlist comes from
	 * the intent, or from the channel's uploads list when the intent gives none.
	 */
	private String _nextId, _playlist;
	private ImageView imgesquerda, imgdireita;
	private TextView lblesquerda, lbldireita;
	private Button btnproximo;
	/**
	 * _paginando is true from the start of a page request until its UI-thread callback runs.
	 */
	private boolean _paginando, _buscar, exibeDescricao, _escondeFavoritosCompartilhar, clicouProximo;
    String idCanal;

	public String getIdCanal() {
		return idCanal;
	}

	public void setIdCanal(String idCanal) {
		this.idCanal = idCanal;
	}

	public ImageFetcher getmImageFetcherBlog() {
		return mImageFetcherBlog;
	}

	public void setmImageFetcherBlog(ImageFetcher mImageFetcherBlog) {
		this.mImageFetcherBlog = mImageFetcherBlog;
	}

	public boolean isExibeDescricao() {
		return exibeDescricao;
	}

	public void setExibeDescricao(boolean exibeDescricao) {
		this.exibeDescricao = exibeDescricao;
	}

	public int getPaginaLista() {
		return paginaLista;
	}

	public void setPaginaLista(int paginaLista) {
		this.paginaLista = paginaLista;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.youtubefragment, container, false);
		oActivity = getActivity();
		lstItens = (ListView) rootView.findViewById(R.id.youtube_lstitens);
		loadingItens = (ProgressBar) rootView
				.findViewById(R.id.youtube_loadingitens);
		EstilosApp.estilizarLoading(getActivity(), loadingItens);
		// A "video" extra makes carregarLista show only that item, with no fetch. Without the
		// extra, _publicacao stays null and the list is fetched.
		if (oActivity.getIntent().getExtras() != null
				&& oActivity.getIntent().getExtras()
						.containsKey("video") == true) {
			_publicacao = (YoutubePublicacao) oActivity.getIntent()
					.getExtras().get("video");
		} else {
			_publicacao = null;
		}
		// The ad goes into the root view, so the fragment layout's root must be a RelativeLayout
		// or this cast fails.
		ComumHelper.IncluirPropaganda(getActivity(),
				(RelativeLayout) rootView);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) lstItens
				.getLayoutParams();
		// Keep the list above the ad view
		param.addRule(RelativeLayout.ABOVE, ComumHelper.ID_PROPAGANDA);
		// Width, list and progress bar are all set up before carregarLista, which uses the views
		// at once and uses the width in its UI callback.
		_paginando = false;
		obterLarguraTela();
		carregarLista();
		verificarSeYoutubeInstalado();
		configurarComoUsar(rootView);
		return rootView;
	}

	private void configurarComoUsar(View rootView) {
		viewcomousar = rootView.findViewById(R.id.youtube_viewcomousar);
		viewcomousar.setVisibility(View.INVISIBLE);
		final InfosAplicativoLocal oInfo = new InfosAplicativoLocal(oActivity);
		// The overlay shows when the stored flag is null, empty, or "nao" in any letter case. Any
		// other value, such as the "sim" written below, keeps it hidden.
		if (oInfo.obterGeral_JaViuComoFunciona() == null
				|| oInfo.obterGeral_JaViuComoFunciona().isEmpty()
				|| oInfo.obterGeral_JaViuComoFunciona()
						.equalsIgnoreCase("nao")) {
			clicouProximo = false;
			viewcomousar.setVisibility(View.VISIBLE);
			imgesquerda = (ImageView) rootView
					.findViewById(R.id.youtube_imgesquerda);
			lblesquerda = (TextView) rootView
					.findViewById(R.id.youtube_lblesquerda);
			imgdireita = (ImageView) rootView
					.findViewById(R.id.youtube_imgdireita);
			lbldireita = (TextView) rootView
					.findViewById(R.id.youtube_lbldireita);
			btnproximo = (Button) rootView.findViewById(R.id.youtube_btnproximo);

			// Only the right-hand hint is made visible. The left-hand hint is styled but stays
			// invisible.
			imgesquerda.setVisibility(View.INVISIBLE);
			lblesquerda.setVisibility(View.INVISIBLE);
			EstilosApp.estilizarComoUsarDescricao(oActivity, lblesquerda,
					oActivity.getString(R.string.ComoUsar_Esquerda));
			imgesquerda.setImageDrawable(EstilosApp.alterarCorImagem(oActivity,
					R.drawable.seta_comousar2, false));

			imgdireita.setVisibility(View.VISIBLE);
			lbldireita.setVisibility(View.VISIBLE);
			EstilosApp.estilizarComoUsarDescricao(oActivity, lbldireita,
					oActivity.getString(R.string.ComoUsar_Direita));					
			imgdireita.setImageDrawable(EstilosApp.alterarCorImagem(oActivity,
					R.drawable.seta_comousar1, false));

			EstilosApp.estilizarBotaoBordaBranco(oActivity, btnproximo, oActivity.getString(R.string.Entendi));

			btnproximo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores "sim" so that later visits skip the overlay, then hides it for this
					// visit.
					oInfo.setarGeral_JaViuComoFunciona("sim");
					viewcomousar.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	/**
	 * Width in pixels of the default display, measured the same way as in YoutubeDetalheActivity.
	 */
	private void obterLarguraTela() {
		Display display = oActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		_larguraTela = size.x;
	}

	public void carregarLista() {
		// Extras are read again on every call, so a refresh rebuilds the same list the intent
		// first asked for.
		if (oActivity.getIntent().getExtras() != null
				&& oActivity.getIntent().hasExtra("playlist")) {
			_playlist = oActivity.getIntent()
					.getStringExtra("playlist");
		} else {
			_playlist = "";
		}
		if (oActivity.getIntent().getExtras() != null
				&& oActivity.getIntent().getExtras()
						.containsKey("buscar")) {
			_buscar = oActivity.getIntent().getExtras().getBoolean("buscar");
		} else {
			_buscar = false;
		}
		if (oActivity.getIntent().getExtras() != null
				&& oActivity.getIntent().getExtras()
						.containsKey("escondeFavoritosCompartilhar")) {
			_escondeFavoritosCompartilhar = oActivity.getIntent().getExtras()
					.getBoolean("escondeFavoritosCompartilhar");
		} else {
			_escondeFavoritosCompartilhar = false;
		}
		// A full load starts paging over from the first page.
		paginaLista = 1;
		loadingItens.setVisibility(View.VISIBLE);
		lstItens.setVisibility(View.INVISIBLE);
		// refreshMenuItem is set only by atualizarLista, so the first load from onCreateView shows
		// no spinner in the action bar.
		if (refreshMenuItem != null) {
			// Show a progress indicator in the refresh menu item while loading
			refreshMenuItem.setActionView(R.layout.action_progressbar);
			refreshMenuItem.expandActionView();
		}
		final InfosAplicativoLocal oInfo = new InfosAplicativoLocal(oActivity);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					ProxyYoutube proxy = new ProxyYoutube(oActivity,
							idCanal);
					// When no Google user id is stored, ObterIdUsuarioGoogle is called before any
					// list request.
					String idUsuarioGoogle = oInfo.obterGeral_IdUsuarioLogadoGoogle();
					if (idUsuarioGoogle == null || idUsuarioGoogle.isEmpty()) {
						proxy.ObterIdUsuarioGoogle();
					}
					final YoutubePublicacaoAdapter lista;
					if (_publicacao == null) {
						if (_buscar) {
							lista = proxy.ProcurarVideo(_playlist);
						} else {
							// Favourites come from the stored favourites string; when that string
							// is null the list is null and nothing is shown.
							if (_playlist.equalsIgnoreCase("favoritos")) {
								InfosAplicativoLocal oInfo = new InfosAplicativoLocal(
										oActivity);
								String favoritos = oInfo.obterYoutube_Favoritos();
								if (favoritos != null) {
									lista = proxy.ObterFavoritos(favoritos);
								} else {
									lista = null;
								}
							} else {
								// An empty playlist is replaced by the channel's uploads list id
								// and kept in _playlist, so efetuarPaginacao asks for pages of the
								// same list.
								if (_playlist.isEmpty()) {
									_playlist = proxy.ObterListaUploads();
								}
								// An empty paging id asks for the first page.
								lista = proxy.ObterListaVideos(
										_playlist, "", true);
							}
						}
					} else {
						lista = new YoutubePublicacaoAdapter(
								oActivity, idCanal);
						lista.add(_publicacao);
					}
					InfosAplicativoLocal oInfo = new InfosAplicativoLocal(
							oActivity);
					// Until verificarEfetuouAcaoPrincipal reports true for this channel, an item
					// carrying the channel from ObterCanal is put at position 0. This happens only
					// when a list exists.
					if (lista != null && oInfo
							.verificarEfetuouAcaoPrincipal(idCanal) == false) {
						YoutubePublicacao acao = new YoutubePublicacao();

						acao.setAcaoPrincipal(proxy.ObterCanal());
						lista.insert(acao, 0);
					}
					oActivity.runOnUiThread(new Runnable() {
						public void run() {
							if (lista != null && lista.getCount() > 0) {
								// The last item's paging id becomes the starting point for the
								// next efetuarPaginacao call.
								_nextId = lista
										.getItem(lista.getCount() - 1)
										.getPaginacaoId();
								
								// Sets the shared fetcher to the full screen width, replacing the
								// width minus 20 that YoutubeDetalheActivity gave it.
								mImageFetcherBlog
										.setImageSize(_larguraTela);
								lista.setmImageFetcherBlog(mImageFetcherBlog);
								lista.setLarguraImagemYoutube(_larguraTela);

								lista.setExibeDescricao(exibeDescricao);
								// Paging is on only for playlist or uploads lists. For example
								// "Favoritos", in any letter case, or any search gives false.
								lista.setEfetuarPaginar(!_playlist
										.equalsIgnoreCase("favoritos")
										&& _buscar == false);
								lista.setEscondeFavoritosCompartilhar(_escondeFavoritosCompartilhar);
								lstItens.setAdapter(lista);
								lstItens.setVisibility(View.VISIBLE);
							}
							// The progress bar hides even when the list is null or empty; the list
							// then stays invisible.
							loadingItens.setVisibility(View.INVISIBLE);

							if (refreshMenuItem != null) {
								refreshMenuItem.collapseActionView();
								// Set the ActionView back to null and the Menu
								// Item will
								// be redrawn as a regular ActionBar item.

								refreshMenuItem.setActionView(null);

							}
						}
					});
				} catch (Throwable e) {
					throw e;
				}
			}
		});
		thread.start();
	}

	public void efetuarPaginacao() {
		// Favourites never page. The _paginando flag makes a second call do nothing while a page
		// request is still running.
		if (!_playlist.equalsIgnoreCase("favoritos") && !_paginando) {
			_paginando = true;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						// The page counter rises on the background thread before the request is
						// made.
						paginaLista = paginaLista + 1;
						ProxyYoutube proxy = new ProxyYoutube(oActivity,
								idCanal);

						final YoutubePublicacaoAdapter listaPaginacao;
						// Fetches the page that follows _nextId from the same playlist that
						// carregarLista resolved.
						listaPaginacao = proxy.ObterListaVideos(_playlist,
								_nextId, true);
						oActivity.runOnUiThread(new Runnable() {
							public void run() {
								if (listaPaginacao != null
										&& listaPaginacao.getCount() > 0) {
									_nextId = listaPaginacao
											.getItem(listaPaginacao.getCount() - 1)
											.getPaginacaoId();
									// New items are appended one by one to the adapter
									// carregarLista installed, so the rows already on screen stay
									// in place.
									YoutubePublicacaoAdapter listaAtual = (YoutubePublicacaoAdapter) lstItens
											.getAdapter();
									for (int i = 0; i < listaPaginacao
											.getCount(); i++) {
										listaAtual.add(listaPaginacao.getItem(i));
									}
								}
								// Cleared even when the page comes back empty or null, so a later
								// call can try again.
								_paginando = false;
							}
						});
					} catch (Throwable e) {
						throw e;
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Storing the menu item first makes carregarLista show its spinner during the reload and clear
	 * it afterwards.
	 */
	public void atualizarLista(MenuItem pRefreshMenuItem) {
		this.refreshMenuItem = pRefreshMenuItem;
		carregarLista();
	}

	private void verificarSeYoutubeInstalado() {
		// getPackageInfo throws NameNotFoundException when the YouTube package is absent. In that
		// case a confirmation dialog appears, and its positive button opens the app's Play Store
		// page.
		PackageManager packageManager = oActivity.getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo("com.google.android.youtube",
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}

		if (app_installed == false) {
			ComumHelper.MontarAlertaConfirmacao(oActivity,"Youtube", getString(R.string.Youtube_Instalado),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube"));

							startActivity(browserIntent);
						}
					});
		}
	}
}

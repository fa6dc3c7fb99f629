/*
 * Shows a grid of mission participations, loaded in pages through ProxyMissao on background
 * threads and posted back to the UI thread. When the host activity's intent carries a "missao"
 * extra, three buttons switch between latest (1), most liked (2, the default) and featured (3)
 * entries for that mission. Without that extra, the buttons are hidden and the user's own
 * participations are listed instead. carregarLista resets to page 1 and fixes dataPaginacao as the
 * current GMT time plus one minute. efetuarPaginacao then reuses that stamp for later pages and
 * inserts their items into the existing adapter, with _paginando blocking overlapping page loads.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valsatro.blogonapp.entity.AcaoPrincipal;
import com.valsatro.blogonapp.entity.Missao;
import com.valsatro.blogonapp.entity.MissaoParticipacaoAdapter;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.proxy.ProxyMissao;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MissoesParticipacoesFragment  extends Fragment {

	private Button btnUltimas;
	private Button btnPopular;
	private Button btnEscolhas;
	
	/**
	 * Not created here; whatever the setter supplied is handed to each adapter installed by
	 * carregarLista.
	 */
	private ImageFetcher mImageFetcherMissao;

	public ImageFetcher getmImageFetcherMissao() {
		return mImageFetcherMissao;
	}

	public void setmImageFetcherMissao(ImageFetcher mImageFetcherMissao) {
		this.mImageFetcherMissao = mImageFetcherMissao;
	}

	private View viewBotoes;
	private GridView grdItens;
	private ProgressBar loadingItens;
	
	private Activity oActivity;
	
	private Missao missao;
	private AcaoPrincipal acaoPrincipal;

	/**
	 * 1 = latest, 2 = most liked, 3 = featured; it picks both the highlighted button and the proxy
	 * call, and is ignored when missao is null.
	 */
	private int opcaoListagemSelecionada;
	/**
	 * Its action view shows a spinner during a full reload; it stays null when a reload is started
	 * from a listing button.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * True from the moment a page load starts until its result has been merged on the UI thread.
	 */
	private boolean _paginando;
	
	private InfosAplicativoLocal oInfo;
	
	/**
	 * 1-based page number; efetuarPaginacao increments it before each request.
	 */
	private int paginaLista;
	/**
	 * Reference timestamp fixed when page 1 loads, so every later page is requested against the
	 * same cutoff.
	 */
	private String dataPaginacao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.missoesparticipacoesfragment, container, false);
		
		_paginando = false;

		recuperarControles(rootView);
		estilizarControles();
		ComumHelper.IncluirPropaganda(getActivity(), (RelativeLayout)rootView);
		
		((RelativeLayout.LayoutParams)grdItens.getLayoutParams()).addRule(RelativeLayout.ABOVE, ComumHelper.ID_PROPAGANDA);
		
		carregarLista();
		return rootView;
	}
	
	private void recuperarControles(View rootView){
		oInfo = new InfosAplicativoLocal(getActivity());
		oActivity = getActivity();
		
		grdItens = (GridView) rootView.findViewById(R.id.missoesparticipacoes_grditens);
		loadingItens = (ProgressBar) rootView.findViewById(R.id.missoesparticipacoes_loadingitens);
		viewBotoes = rootView.findViewById(R.id.missoesparticipacoes_viewBotoes);
		btnUltimas = (Button)rootView.findViewById(R.id.missoesparticipacoes_btnUltimas);
		btnPopular = (Button)rootView.findViewById(R.id.missoesparticipacoes_btnPopular);
		btnEscolhas = (Button)rootView.findViewById(R.id.missoesparticipacoes_btnEscolhas);
		
		// The presence of this extra decides the mode: mission listings with buttons, or the
		// user's own participations.
		if (oActivity.getIntent().hasExtra("missao")){
			missao = (Missao) getActivity().getIntent().getExtras().get("missao");
		} else {
			missao = null;
		}
		
		// Most liked is the default listing.
		opcaoListagemSelecionada = 2;
	}
	
	private void estilizarControles(){
		EstilosApp.estilizarLoading(getActivity(), loadingItens);
		
		estilizarBotoesSelecao();
		
		RelativeLayout.LayoutParams oGridLp = (RelativeLayout.LayoutParams)grdItens.getLayoutParams(); 
		
		// Without a mission the button bar keeps its space (INVISIBLE) but the grid is pinned to
		// the top, overlapping it.
		if (missao != null) {
			viewBotoes.setVisibility(View.VISIBLE);
			oGridLp.addRule(RelativeLayout.BELOW, R.id.missoesparticipacoes_viewBotoes);
		} else {
			viewBotoes.setVisibility(View.INVISIBLE);
			oGridLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		}
	}
	
	private void estilizarBotoesSelecao(){
		if (this.opcaoListagemSelecionada == 2){
			EstilosApp.estilizarBotaoBordaPreenchido(getActivity(), btnPopular, getString(R.string.Populares));
		} else{
			EstilosApp.estilizarBotaoBordaFundoBranco(getActivity(), btnPopular, getString(R.string.Populares));
		}
		btnPopular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selecionarOpcaoListagem(2);
			}
		});
		
		// The latest button is styled inline: main-color fill and white text when selected, white
		// fill with main-color text otherwise. Both use a 1dp main-color border converted to
		// pixels, e.g. density 2.0 gives a 2px stroke.
		if (this.opcaoListagemSelecionada == 1){
			InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(getActivity());

			GradientDrawable gdDefault = new GradientDrawable();
			gdDefault.setColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
			float densityMdpi = getActivity().getResources().getDisplayMetrics().density;
			gdDefault.setStroke((int)(1.0f * densityMdpi), Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));

			btnUltimas.setBackgroundDrawable(gdDefault);
			btnUltimas.setText(getString(R.string.UltimasMissoes));

			EstilosApp.estilizarBotaoFont(getActivity(), btnUltimas, true);

			btnUltimas.setTextSize(14);
			btnUltimas.setTextColor(getActivity().getResources().getColor(R.color.CorBranco));
			btnUltimas.setGravity(Gravity.CENTER);

		}else {
			InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(getActivity());

			GradientDrawable gdDefault = new GradientDrawable();
			gdDefault.setColor(getActivity().getResources().getColor(R.color.CorBranco));
			float densityMdpi = getActivity().getResources().getDisplayMetrics().density;
			gdDefault.setStroke((int)(1.0f * densityMdpi), Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));

			btnUltimas.setBackgroundDrawable(gdDefault);
			
			btnUltimas.setText(getString(R.string.UltimasMissoes));

			EstilosApp.estilizarBotaoFont(getActivity(), btnUltimas, true);

			btnUltimas.setTextSize(14);
			btnUltimas.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
			btnUltimas.setGravity(Gravity.CENTER);

		}
		
		btnUltimas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selecionarOpcaoListagem(1);
			}
		});
		
		if (this.opcaoListagemSelecionada == 3){
			EstilosApp.estilizarBotaoBordaPreenchido(getActivity(), btnEscolhas, getString(R.string.Escolhidas));
		} else{
			EstilosApp.estilizarBotaoBordaFundoBranco(getActivity(), btnEscolhas, getString(R.string.Escolhidas));
		}
		btnEscolhas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selecionarOpcaoListagem(3);
			}
		});
	}
	
	public void carregarLista() {
		atualizarTotalNotificacoes();

		// Every full load starts again at page 1.
		paginaLista = 1;
		loadingItens.setVisibility(View.VISIBLE);
		// The grid stays GONE until a result with more than one item arrives.
		grdItens.setVisibility(View.GONE);
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.action_progressbar);
			refreshMenuItem.expandActionView();
		}

		final Thread threadCarregarLista = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ProxyMissao proxy = new ProxyMissao(oActivity);

					// The cutoff is one minute ahead of now, in GMT, formatted as yyyy-MM-dd
					// HH:mm:ss; it is written from this background thread and read by later
					// pagination threads.
					SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));  
					Calendar now = Calendar.getInstance();
					now.add(Calendar.MINUTE, 1); //adiciona um minuto
					Date dataTemp = now.getTime();
					dataPaginacao = dateFormatGmt.format(dataTemp);

					MissaoParticipacaoAdapter listaPublicacaoTemp = null;

					if (missao != null){
						switch (opcaoListagemSelecionada) {
						case 1:
							listaPublicacaoTemp = proxy.ObterDesafiosUltimos(missao.getId(), paginaLista, dataPaginacao);
							break;
						case 2:
							listaPublicacaoTemp  = proxy.ObterDesafiosMaisCurtidas(missao.getId(), paginaLista, dataPaginacao);
							break;
						case 3:
							listaPublicacaoTemp  = proxy.ObterDesafiosDestaque(missao.getId(), paginaLista, dataPaginacao);
							break;
						// Any other option leaves the adapter null, so the grid stays hidden.
						default:
							break;
						}
					}else {
						listaPublicacaoTemp  = proxy.ObterDesafiosUsuario(paginaLista, dataPaginacao);
					}

					final MissaoParticipacaoAdapter listaPublicacao =  listaPublicacaoTemp;

					oActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The grid is only replaced and shown when more than one item came
							// back; with zero or one item it stays hidden, but the spinner is
							// still cleared below.
							if (listaPublicacao != null && listaPublicacao.getCount() > 1){
								listaPublicacao.setmImageFetcherMissao(mImageFetcherMissao);
								grdItens.setAdapter(listaPublicacao);
								grdItens.setVisibility(View.VISIBLE);
							}

							loadingItens.setVisibility(View.INVISIBLE);
							if (refreshMenuItem != null) {
								refreshMenuItem.collapseActionView();
								refreshMenuItem.setActionView(null);
							}
						}
					});
				} catch (Throwable th) {
					throw th;
				}
			}
		});
		threadCarregarLista.start();
	}
	
	public void efetuarPaginacao(){

		// Ignores calls while a previous page load is still running.
		if (!_paginando){
			_paginando = true;
			final Thread threadCarregarLista = new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						// Incremented before the request, so right after a full load the first
						// call asks for page 2.
						paginaLista = paginaLista + 1;
						ProxyMissao proxy = new ProxyMissao(oActivity);

						MissaoParticipacaoAdapter listaPublicacaoTemp = null;

						if (missao != null){
							switch (opcaoListagemSelecionada) {
							case 1:
								listaPublicacaoTemp = proxy.ObterDesafiosUltimos(missao.getId(), paginaLista, dataPaginacao);
								break;
							case 2:
								listaPublicacaoTemp  = proxy.ObterDesafiosMaisCurtidas(missao.getId(), paginaLista, dataPaginacao);
								break;
							case 3:
								listaPublicacaoTemp  = proxy.ObterDesafiosDestaque(missao.getId(), paginaLista, dataPaginacao);
								break;
							default:
								break;
							}
						}else {
							listaPublicacaoTemp  = proxy.ObterDesafiosUsuario(paginaLista, dataPaginacao);
						}

						final MissaoParticipacaoAdapter listaPublicacao =  listaPublicacaoTemp;

						oActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Same threshold as the first load; the grid's current adapter is
								// the MissaoParticipacaoAdapter installed by carregarLista.
								if (listaPublicacao != null && listaPublicacao.getCount() > 1){

									MissaoParticipacaoAdapter listaAdapter = (MissaoParticipacaoAdapter) grdItens.getAdapter();

									for (int i = 0; i < listaPublicacao.getCount(); i++) {
										// The position assumes 20 items per page, e.g. on page 2
										// item i=0 goes to index 20 and i=5 to index 25.
										listaAdapter.insert(listaPublicacao.getItem(i), (((paginaLista - 1) * 20) + i));
									}
								}
								// Reset only here, after merging, so the next scroll can request a
								// further page.
								_paginando = false;
							}
						});
					} catch (Throwable th) {
						throw th;
					}
				}
			});
			threadCarregarLista.start();
		}
	}

	/**
	 * Keeps the item so carregarLista can show and later clear its progress view.
	 */
	public void atualizarLista(MenuItem pRefreshMenuItem) {
		refreshMenuItem = pRefreshMenuItem;
		carregarLista();
	}

	/**
	 * Restyles the buttons for the new option, then reloads from page 1 without a menu item, which
	 * also drops any stored refreshMenuItem.
	 */
	public void selecionarOpcaoListagem(int opcaoSelecionada){
		opcaoListagemSelecionada = opcaoSelecionada;
		estilizarBotoesSelecao();
		atualizarLista(null);
	}

	public void atualizarTotalNotificacoes(){
		// Only runs when hosted by PrincipalActivity. The unread count is fetched off the UI
		// thread, then the side menu and mission icon are refreshed on it.
		if (getActivity().getClass().equals(PrincipalActivity.class)){
			final Thread threadLeitura = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ProxyMissao proxy = new ProxyMissao(oActivity);
						// The returned value is not used here; the activity refreshes its own menu
						// afterwards.
						proxy.ObterTotalNotificacoesNaoLidas();

						oActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((PrincipalActivity)oActivity).atualizarMenuTotalNotificacoesMenuLateral();
								((PrincipalActivity)oActivity).setarIconeMissoes();
							}
						});
					} catch (Throwable th) {
						throw th;
					}
				}
			});
			threadLeitura.start();
		}
	}

}

/*
 * Loading screen that fetches the app's configuration on a worker thread through ProxySocialBox
 * and, back on the UI thread, either shows a retry state or turns that configuration into local
 * settings and a side menu. ProcessarInformacoes walks the returned modules twice: first to count
 * the modules of each social type, then to store each module's settings in InfosAplicativoLocal
 * and build one menu entry per social or web module. Fixed menu entries and Twitter setup come
 * only after that loop, because they read settings the loop has just stored. The worker thread
 * writes oAplicacao and the UI runnable reads it. On success the screen opens PrincipalActivity
 * and finishes itself.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.valsatro.blogonapp.entity.Aplicacao;
import com.valsatro.blogonapp.entity.EnumModulo;
import com.valsatro.blogonapp.entity.EnumModuloConfiguracao;
import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.blogonapp.entity.ModuloAplicacao;
import com.valsatro.blogonapp.entity.ModuloConfiguracao;
import com.valsatro.blogonapp.proxy.ProxyBlog;
import com.valsatro.blogonapp.proxy.ProxySocialBox;
import com.valsatro.blogonapp.proxy.ProxyVitrine;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ProcessarAplicativoActivity extends Activity {

    /**
     * These view references stay null until CarregarControles assigns them, so SetarProcessando,
     * SetarTentarNovamente and the click listener all depend on it having run first.
     */
    private Button btntentarnovamente;
    private ImageView imgprocessarnovamente;
    private TextView lblprocessando;
    private TextView lblprocessandodescricao;
    private ProgressBar loadingitens;

    /**
     * Store for settings and side menu entries, created in CarregarControles; every value parsed
     * from the modules is written here and later read by other screens through its obter methods.
     */
    private InfosAplicativoLocal oInfoLocal;
    /**
     * Reference to this activity, so that code inside the anonymous Runnables can reach it (there
     * `this` means the Runnable).
     */
    private Activity oActivity;
    /**
     * Written by the worker thread and read on the UI thread after runOnUiThread posts the check;
     * each fetch overwrites it, including with null.
     */
    private Aplicacao oAplicacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before CarregarControles, otherwise every findViewById there
        // returns null.
        setContentView(R.layout.processaraplicativo);

        // Order matters: the views are looked up first, then SetarProcessando styles them and
        // shows the loading state.
        CarregarControles();
        SetarProcessando();

        // The retry button starts INVISIBLE, so this listener only fires after
        // SetarTentarNovamente has made it visible.
        btntentarnovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TentarNovamente();
            }
        });

        // The fetch starts last, so the loading state is already on screen while the request runs.
        ObterInformacoesAplicativo();
    }

    private void CarregarControles() {
        oInfoLocal = new InfosAplicativoLocal(this);
        oActivity = this;

        loadingitens = (ProgressBar) findViewById(R.id.processaraplicativo_loadingitens);
        imgprocessarnovamente = (ImageView) findViewById(R.id.processaraplicativo_imgprocessarnovamente);
        lblprocessando = (TextView) findViewById(R.id.processaraplicativo_lblprocessando);
        lblprocessandodescricao = (TextView) findViewById(R.id.processaraplicativo_lblprocessandodescricao);
        btntentarnovamente = (Button) findViewById(R.id.processaraplicativo_btntentarnovamente);
    }

    /**
     * Loading state. The button is INVISIBLE, so it keeps its space in the layout, while the image
     * is GONE and takes no space; the spinner is shown.
     */
    private void SetarProcessando() {
        //Title
        EstilosApp.estilizarTitulo(this, lblprocessando, getString(R.string.Carregando));
        lblprocessando.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        //Description
        EstilosApp.estilizarDescricao(this, lblprocessandodescricao, getString(R.string.CarregandoDescricao));
        lblprocessandodescricao.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        //Refresh
        btntentarnovamente.setBackgroundColor(getResources().getColor(R.color.transparent));
        btntentarnovamente.setVisibility(View.INVISIBLE);
        btntentarnovamente.setText("");
        imgprocessarnovamente.setImageDrawable(EstilosApp.alterarCorImagem(this, R.drawable.atualizar));
        imgprocessarnovamente.setVisibility(View.GONE);

        //Loading
        EstilosApp.estilizarLoading(this, loadingitens);
        loadingitens.setVisibility(View.VISIBLE);
    }

    /**
     * Error state, the mirror of SetarProcessando: retry title and description, retry button and
     * refresh image visible, spinner removed.
     */
    private void SetarTentarNovamente() {
        //Title
        EstilosApp.estilizarTitulo(this, lblprocessando, getString(R.string.TentarNovamente));
        lblprocessando.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        //Description
        EstilosApp.estilizarDescricao(this, lblprocessandodescricao, getString(R.string.TentarNovamenteDescricao));
        lblprocessandodescricao.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        //Refresh
        btntentarnovamente.setVisibility(View.VISIBLE);
        imgprocessarnovamente.setVisibility(View.VISIBLE);

        //Loading
        loadingitens.setVisibility(View.GONE);
    }

    /**
     * Public entry point for the retry button: it resets the screen to loading, then starts a new
     * fetch thread on each tap.
     */
    public void TentarNovamente() {
        SetarProcessando();
        ObterInformacoesAplicativo();
    }

    /**
     * The fetch runs off the main thread. Its outcome is handed back through runOnUiThread,
     * because both the retry state and ProcessarInformacoes touch views and start activities.
     */
    private void ObterInformacoesAplicativo() {
        Thread oThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProxySocialBox oProxy = new ProxySocialBox(oActivity);
                    oAplicacao = oProxy.ObterAplicacaoPorId();

                    // Everything below runs on the main thread and reads oAplicacao as the worker
                    // left it.
                    oActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Success needs a non-null result, a positive id and at least one
                            // module; for example, a result with id 0, or with an empty module
                            // list, leads to the retry state instead.
                            if (oAplicacao != null && oAplicacao.getId() > 0 && oAplicacao.getModulos().size() > 0) {
                                ProcessarInformacoes();
                            } else {
                                //Atualiza tela retornando erro
                                SetarTentarNovamente();
                            }
                        }
                    });
                } catch (Throwable oErro) {
                    throw oErro;
                }
            }
        });
        oThread.start();
    }

    /**
     * Runs on the UI thread once a valid Aplicacao with at least one module has arrived; on its
     * normal path it ends by leaving this screen.
     */
    private void ProcessarInformacoes() {
        String idCanalYoutubePrincipal = "";

        // Per-type counts decide whether a menu label gets a name suffix; a suffix is only needed
        // when two or more modules of the same type would otherwise show the same text.
        int quantidadeModulosYoutube = 0;
        int quantidadeModulosInstagram = 0;
        int quantidadeModulosFacebook = 0;
        int quantidadeModulosTwitter = 0;
        //programação para descobrir o número de módulos para cada tipo
        for (ModuloAplicacao modulo : this.oAplicacao.getModulos()) {
            if (modulo.getId() == EnumModulo.Facebook.getValue()) {
                quantidadeModulosFacebook++;
            } else if (modulo.getId() == EnumModulo.Instagram.getValue()) {
                quantidadeModulosInstagram++;
            } else if (modulo.getId() == EnumModulo.Twitter.getValue()) {
                quantidadeModulosTwitter++;
            } else if (modulo.getId() == EnumModulo.Youtube.getValue()) {
                quantidadeModulosYoutube++;
            }
        }

        // The stored menu is cleared before it is rebuilt, so a rerun of this method does not pile
        // new entries on top of old ones.
        oInfoLocal.RemoverMenuLateral();

        // The Blog entry is appended before any module entry when the blog URL constant is
        // non-empty; it is driven by that constant, not by the server's module list.
        if (ProxyBlog.BLOG_URL_PRINCIPAL.length() > 0) {
            MenuLateral oMenuLateralBlog = new MenuLateral();
            oMenuLateralBlog.setModulo(EnumModulo.Blog.getValue());
            oMenuLateralBlog.setNotificacoes(0);
            oMenuLateralBlog.setTexto("Blog");
            oMenuLateralBlog.setImagem(R.drawable.blog);
            oMenuLateralBlog.setSelecionado(false);

            oInfoLocal.AdicionarMenuLateral(oMenuLateralBlog);
        }

        // Second pass. Each module gets a fresh MenuLateral, but only the social and Web branches
        // call setModulo on it; Contatos, Desafios, Geral, Propaganda and Notificacao only store
        // settings, and the getModulo check at the end of the loop decides what is added.
        for (int i = 0; i < this.oAplicacao.getModulos().size(); i++) {
            ModuloAplicacao oModulo = this.oAplicacao.getModulos().get(i);
            MenuLateral oMenuLateral = new MenuLateral();

            // Contact email and site are only stored here; the visible Contatos menu entry is
            // built later in ConfigurarMenuLateralItensFixos.
            if (oModulo.getId() == EnumModulo.Contatos.getValue()) {
                for (ModuloConfiguracao oModuloConfiguracao : oModulo.getModuloConfiguracoes()) {
                    if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Contatos_Email.getValue()) {
                        oInfoLocal.setarContatos_Email(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Contatos_Site.getValue()) {
                        oInfoLocal.setarContatos_Site(oModuloConfiguracao.getValor());
                    }
                }
            } else if (oModulo.getId() == EnumModulo.Desafios.getValue()) {
                // The stored value is read back by obterDesafios_PossuiModulo when the fixed
                // entries are built, so it decides whether the missions entry appears.
                for (ModuloConfiguracao oModuloConfiguracao : oModulo.getModuloConfiguracoes()) {
                    if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Desafios_ExibeModulo.getValue()) {
                        oInfoLocal.setarDesafios_PossuiModulo(oModuloConfiguracao.getValor());
                    }
                }
            } else if (oModulo.getId() == EnumModulo.Facebook.getValue()) {
                // Stays empty if the module has no name setting, which would give a label such as
                // "Facebook ()" when several Facebook modules exist.
                String nomeFacebook = "";
                for (ModuloConfiguracao oModuloConfiguracao : oModulo.getModuloConfiguracoes()) {

                    if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Facebook_ApiToken.getValue()) {
                        oInfoLocal.setarFacebook_ApiToken(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Facebook_IdAplicativo.getValue()) {
                        oInfoLocal.setarFacebook_IdAplicativo(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Facebook_IdPagina.getValue()) {
                        // The page id becomes the entry's valor, so each Facebook entry carries
                        // its own page even though the token and app id settings are shared and
                        // the last module written wins.
                        oMenuLateral.setValor(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Facebook_Nome.getValue()) {
                        nomeFacebook = oModuloConfiguracao.getValor();
                    }
                }

                oMenuLateral.setModulo(oModulo.getId());
                oMenuLateral.setNotificacoes(0);
                oMenuLateral.setTexto("Facebook");
                if (quantidadeModulosFacebook > 1)
                    oMenuLateral.setTexto(oMenuLateral.getTexto() + " (" + nomeFacebook + ")");

                oMenuLateral.setImagem(R.drawable.facebook);
                oMenuLateral.setSelecionado(false);
            } else if (oModulo.getId() == EnumModulo.Geral.getValue()) {
                for (ModuloConfiguracao oModuloConfiguracao : oModulo.getModuloConfiguracoes()) {
                    if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Geral_CorBarraSuperior.getValue()) {
                        oInfoLocal.setarGeral_CorBarraSuperior(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Geral_CorMenuLateral.getValue()) {
                        oInfoLocal.setarGeral_CorMenuLateral(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Geral_CorPrincipal.getValue()) {
                        oInfoLocal.setarGeral_CorPrincipal(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Geral_GoogleAnalytics.getValue()) {
                        oInfoLocal.setarGeral_GoogleAnalytics(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Geral_GoogleAnalyticsCliente.getValue()) {
                        oInfoLocal.setarGeral_GoogleAnalyticsCliente(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Geral_Nome.getValue()) {
                        oInfoLocal.setarGeral_Nome(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Geral_IdAndroid.getValue()) {
                        oInfoLocal.setarGeral_IdAndroid(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Geral_IdiOS.getValue()) {
                        oInfoLocal.setarGeral_IdiOS(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Geral_ExibeTimelineUnica.getValue()) {
                        // Read back by obterGeral_ExibeTimelineUnica in
                        // ConfigurarMenuLateralItensFixos, which runs after this loop; that order
                        // is why the fixed entries are added last.
                        oInfoLocal.setarGeral_ExibeTimelineUnica(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Geral_VersaoAndroid.getValue()) {
                        // The server's value for this setting is not used; the presence of the
                        // setting triggers storing the installed package's versionName instead.
                        PackageInfo pInfo = null;
                        try {
                            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        oInfoLocal.setarGeral_VersaoAndroid(pInfo.versionName);
                    }
                }
            } else if (oModulo.getId() == EnumModulo.Instagram.getValue()) {
                // Instagram labels use "@" before the username, e.g. two Instagram modules give
                // "Instagram (@user)".
                String nomeInstagram = "";
                for (ModuloConfiguracao oModuloConfiguracao : oModulo.getModuloConfiguracoes()) {

                    if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Instagram_ClientId.getValue()) {
                        oInfoLocal.setarInstagram_ClientId(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Instagram_ClientSecret.getValue()) {
                        oInfoLocal.setarInstagram_ClientSecret(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Instagram_RedirectUri.getValue()) {
                        oInfoLocal.setarInstagram_RedirectUri(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Instagram_IdUsuario.getValue()) {
                        oMenuLateral.setValor(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Instagram_Username.getValue()) {
                        nomeInstagram = oModuloConfiguracao.getValor();
                    }
                }

                // Module id, zero notifications and the drawable are set after the settings loop,
                // so they apply whether or not any setting matched.
                oMenuLateral.setModulo(oModulo.getId());
                oMenuLateral.setNotificacoes(0);
                oMenuLateral.setTexto("Instagram");
                if (quantidadeModulosInstagram > 1) {
                    oMenuLateral.setTexto(oMenuLateral.getTexto() + " (@" + nomeInstagram + ")");
                }

                oMenuLateral.setImagem(R.drawable.instagram);
                oMenuLateral.setSelecionado(false);
            } else if (oModulo.getId() == EnumModulo.Propaganda.getValue()) {
                // Ad unit settings are only stored; this module adds no menu entry.
                for (ModuloConfiguracao oModuloConfiguracao : oModulo.getModuloConfiguracoes()) {
                    if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Propaganda_GoogleAdSenseBanneriAndroid.getValue()) {
                        oInfoLocal.setarPropaganda_GoogleAdSenseBannerAndroid(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Propaganda_GoogleAdSenseInterstialiAndroid.getValue()) {
                        oInfoLocal.setarPropaganda_GoogleAdSenseInterstialAndroid(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Propaganda_BlocoAnuncioDfp.getValue()) {
                        oInfoLocal.setarPropaganda_BlocoAnuncioDfp(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Propaganda_CategoriaDfp.getValue()) {
                        oInfoLocal.setarPropaganda_CategoriaDfp(oModuloConfiguracao.getValor());
                    }
                }
            } else if (oModulo.getId() == EnumModulo.Notificacao.getValue()) {
                // Push notification sender id and key are only stored; this module adds no menu
                // entry.
                for (ModuloConfiguracao oModuloConfiguracao : oModulo.getModuloConfiguracoes()) {
                    if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Notificacao_GmcSenderId.getValue()) {
                        oInfoLocal.setarNotificacao_GmcSenderId(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Notificacao_GmcApiKey.getValue()) {
                        oInfoLocal.setarNotificacao_GmcApiKey(oModuloConfiguracao.getValor());
                    }
                }
            } else if (oModulo.getId() == EnumModulo.Twitter.getValue()) {
                // The client id and secret stored here are what ConfigurarTwitter reads after the
                // loop; with several Twitter modules, the last one processed sets them.
                String nomeTwitter = "";
                for (ModuloConfiguracao oModuloConfiguracao : oModulo.getModuloConfiguracoes()) {

                    if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Twitter_ClientId.getValue()) {
                        oInfoLocal.setarTwitter_ClientId(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Twitter_ClientSecret.getValue()) {
                        oInfoLocal.setarTwitter_ClientSecret(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Twitter_RedirectUri.getValue()) {
                        oInfoLocal.setarTwitter_RedirectUri(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Twitter_IdUsuario.getValue()) {
                        oMenuLateral.setValor(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Twitter_Username.getValue()) {
                        nomeTwitter = oModuloConfiguracao.getValor();
                    }
                }

                oMenuLateral.setModulo(oModulo.getId());
                oMenuLateral.setNotificacoes(0);
                oMenuLateral.setTexto("Twitter");
                if (quantidadeModulosTwitter > 1) {
                    oMenuLateral.setTexto(oMenuLateral.getTexto() + " (@" + nomeTwitter + ")");
                }

                oMenuLateral.setImagem(R.drawable.twitter);
                oMenuLateral.setSelecionado(false);
            } else if (oModulo.getId() == EnumModulo.Youtube.getValue()) {
                String nomeYoutube = "";
                for (ModuloConfiguracao oModuloConfiguracao : oModulo.getModuloConfiguracoes()) {

                    // Each entry gets its own channel id, while idCanalYoutubePrincipal keeps only
                    // the first one seen across all YouTube modules, because it is set only while
                    // still empty.
                    if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Youtube_IdCanal.getValue()) {
                        oMenuLateral.setValor(oModuloConfiguracao.getValor());
                        if (idCanalYoutubePrincipal.length() == 0) {
                            idCanalYoutubePrincipal = oModuloConfiguracao.getValor();
                        }
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Youtube_ApiKey.getValue()) {
                        oInfoLocal.setarYoutube_ApiKey(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Youtube_ClientId.getValue()) {
                        oInfoLocal.setarYoutube_ClientId(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Youtube_ClientSecret.getValue()) {
                        oInfoLocal.setarYoutube_ClientSecret(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Youtube_RedirectUri.getValue()) {
                        oInfoLocal.setarYoutube_RedirectUri(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Youtube_Nome.getValue()) {
                        nomeYoutube = oModuloConfiguracao.getValor();
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Youtube_SambaAds_IdPublisher.getValue()) {
                        oInfoLocal.setarSambaAds_IdPublisher(oModuloConfiguracao.getValor());
                    }
                }

                oMenuLateral.setModulo(oModulo.getId());
                oMenuLateral.setNotificacoes(0);
                oMenuLateral.setTexto("Youtube");
                if (quantidadeModulosYoutube > 1)
                    oMenuLateral.setTexto(oMenuLateral.getTexto() + " (" + nomeYoutube + ")");

                oMenuLateral.setImagem(R.drawable.youtube);
                oMenuLateral.setSelecionado(false);
            } else if (oModulo.getId() == EnumModulo.Web.getValue()) {
                for (ModuloConfiguracao oModuloConfiguracao : oModulo.getModuloConfiguracoes()) {
                    if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Web_Nome.getValue()) {
                        oMenuLateral.setTexto(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Web_Url.getValue()) {
                        oMenuLateral.setValor(oModuloConfiguracao.getValor());
                    } else if (oModuloConfiguracao.getId() == EnumModuloConfiguracao.Web_ExibeBarraNavegacao.getValue()) {
                        // Only "sim" in any letter case turns the navigation bar on; any other
                        // value turns it off, and if the setting is absent the entry keeps its
                        // default.
                        oMenuLateral.setExibeBarraNavegacao(oModuloConfiguracao.getValor().equalsIgnoreCase("sim") ? true : false);
                    }
                }

                oMenuLateral.setModulo(oModulo.getId());
                oMenuLateral.setNotificacoes(0);
                oMenuLateral.setImagem(R.drawable.blog);
                oMenuLateral.setSelecionado(false);
            }

            // Filters out the configuration-only modules; only entries whose module id a branch
            // set to a positive value reach the stored menu.
            if (oMenuLateral.getModulo() > 0)
                oInfoLocal.AdicionarMenuLateral(oMenuLateral);
        }

        // Called after the loop because it depends on the timeline and missions flags stored
        // above, and it inserts some entries ahead of the module entries.
        ConfigurarMenuLateralItensFixos();
        // Twitter setup is skipped when no Twitter module exists, so no stale stored credentials
        // are used in that case.
        if (quantidadeModulosTwitter > 0)
            ConfigurarTwitter();

        // The current time is saved in UTC as "yyyy-MM-dd HH:mm:ss" (24-hour clock, zero-padded),
        // so the stored value does not depend on the device's time zone.
        Date oDataAtual = Calendar.getInstance().getTime();
        SimpleDateFormat oDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        oDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        oInfoLocal.setarGeral_DataUltimaAtualizacaoAplicativo(oDateFormat.format(oDataAtual));

        Intent oIntent;
        oIntent = new Intent(this, PrincipalActivity.class);
        // The screen finishes right after starting the main screen, so pressing back there does
        // not return to this loading screen.
        startActivity(oIntent);
        finish();
    }

    /**
     * Adds the entries that do not come from server modules. The single timeline goes in at index
     * 0 and the missions entry at index 1 when the timeline exists; everything else is appended
     * after the module entries in the fixed order shown below.
     */
    private void ConfigurarMenuLateralItensFixos() {
        if (oInfoLocal.obterGeral_ExibeTimelineUnica()) {
            //Timeline única
            MenuLateral oMenuLateralTimelineUnica = new MenuLateral();
            oMenuLateralTimelineUnica.setModulo(EnumModulo.TimelineUnica.getValue());
            oMenuLateralTimelineUnica.setNotificacoes(0);
            oMenuLateralTimelineUnica.setTexto(getString(R.string.Menu_TimelineUnica));
            oMenuLateralTimelineUnica.setImagem(R.drawable.home);
            oMenuLateralTimelineUnica.setSelecionado(false);

            oInfoLocal.InserirMenuLateral(oMenuLateralTimelineUnica, 0);
        }

        // Example: with both flags on, the menu starts Timeline, Missions, Blog, ...; with only
        // missions on, Missions is appended after the last module entry instead.
        if (oInfoLocal.obterDesafios_PossuiModulo()) {
            //Missoes
            MenuLateral oMenuLateralMissoes = new MenuLateral();
            oMenuLateralMissoes.setModulo(EnumModulo.Desafios.getValue());
            oMenuLateralMissoes.setNotificacoes(0);
            oMenuLateralMissoes.setTexto(getString(R.string.Missoes));
            oMenuLateralMissoes.setImagem(R.drawable.missoes);
            oMenuLateralMissoes.setSelecionado(false);

            if (oInfoLocal.obterGeral_ExibeTimelineUnica()) {
                oInfoLocal.InserirMenuLateral(oMenuLateralMissoes, 1);
            } else {
                oInfoLocal.AdicionarMenuLateral(oMenuLateralMissoes);
            }
        }

        // The showcase entry appears only when its name constant is non-empty, and that name is
        // also its label.
        if (!ProxyVitrine.VITRINE_NOME.isEmpty()) {
            //Vitrine
            MenuLateral oMenuLateralVitrine = new MenuLateral();
            oMenuLateralVitrine.setModulo(EnumModulo.Vitrine.getValue());
            oMenuLateralVitrine.setNotificacoes(0);
            oMenuLateralVitrine.setTexto(ProxyVitrine.VITRINE_NOME);
            oMenuLateralVitrine.setImagem(R.drawable.vitrine);
            oMenuLateralVitrine.setSelecionado(false);

            oInfoLocal.AdicionarMenuLateral(oMenuLateralVitrine);
        }

        //Contato
        MenuLateral oMenuLateralContatos = new MenuLateral();
        oMenuLateralContatos.setModulo(EnumModulo.Contatos.getValue());
        oMenuLateralContatos.setNotificacoes(0);
        oMenuLateralContatos.setTexto(getString(R.string.Contato));
        oMenuLateralContatos.setImagem(R.drawable.contato);
        oMenuLateralContatos.setSelecionado(false);

        oInfoLocal.AdicionarMenuLateral(oMenuLateralContatos);

        //Configurar notificações
        MenuLateral oMenuLateralNotificacoes = new MenuLateral();
        oMenuLateralNotificacoes.setModulo(EnumModulo.Configuracoes.getValue());
        oMenuLateralNotificacoes.setNotificacoes(0);
        oMenuLateralNotificacoes.setTexto(getString(R.string.ConfigurarNotificacoes));
        oMenuLateralNotificacoes.setImagem(R.drawable.configuracoes);
        oMenuLateralNotificacoes.setSelecionado(false);

        oInfoLocal.AdicionarMenuLateral(oMenuLateralNotificacoes);

        //Avaliar aplicativo
        MenuLateral oMenuLateralAvaliar = new MenuLateral();
        oMenuLateralAvaliar.setModulo(EnumModulo.AvaliarAplicativo.getValue());
        oMenuLateralAvaliar.setNotificacoes(0);
        oMenuLateralAvaliar.setTexto(getString(R.string.Avaliar));
        oMenuLateralAvaliar.setImagem(R.drawable.favorite_on);
        oMenuLateralAvaliar.setSelecionado(false);

        oInfoLocal.AdicionarMenuLateral(oMenuLateralAvaliar);

        // Chooses the language code put into the terms and privacy URLs: a device whose ISO 639-2
        // language is "por" (e.g. a pt_BR locale) gets "pt", and any other language gets "us".
        String idiomaPreferencia = "us";
        String idiomaDispositivo = Locale.getDefault().getISO3Language();

        if (idiomaDispositivo.equalsIgnoreCase("por")) {
            idiomaPreferencia = "pt";
        }

        //Termos de uso
        MenuLateral oMenuLateralTermosUso = new MenuLateral();
        oMenuLateralTermosUso.setModulo(EnumModulo.TermosUso.getValue());
        oMenuLateralTermosUso.setNotificacoes(0);
        oMenuLateralTermosUso.setTexto(getString(R.string.MenuTermosUso));
        oMenuLateralTermosUso.setImagem(R.drawable.doc);
        oMenuLateralTermosUso.setSelecionado(false);
        // The %s placeholder in the URL string resource receives the language code, so one
        // resource serves both languages.
        oMenuLateralTermosUso.setValor(String.format(getString(R.string.missoes_app_termos_url), idiomaPreferencia));
        oMenuLateralTermosUso.setExibeBarraNavegacao(false);

        oInfoLocal.AdicionarMenuLateral(oMenuLateralTermosUso);

        //Política de privacidade
        MenuLateral oMenuLateralPolitica = new MenuLateral();
        oMenuLateralPolitica.setModulo(EnumModulo.PoliticaPrivacidade.getValue());
        oMenuLateralPolitica.setNotificacoes(0);
        oMenuLateralPolitica.setTexto(getString(R.string.MenuPoliticaPrivacidade));
        oMenuLateralPolitica.setImagem(R.drawable.doc);
        oMenuLateralPolitica.setSelecionado(false);
        oMenuLateralPolitica.setValor(String.format(getString(R.string.missoes_app_politica), idiomaPreferencia));
        oMenuLateralPolitica.setExibeBarraNavegacao(false);

        oInfoLocal.AdicionarMenuLateral(oMenuLateralPolitica);

        //Anuncie
        MenuLateral oMenuLateralAnuncie = new MenuLateral();
        oMenuLateralAnuncie.setModulo(EnumModulo.Anuncie.getValue());
        oMenuLateralAnuncie.setNotificacoes(0);
        oMenuLateralAnuncie.setTexto(getString(R.string.Anuncie));
        oMenuLateralAnuncie.setImagem(R.drawable.anuncie);
        oMenuLateralAnuncie.setSelecionado(false);

        oInfoLocal.AdicionarMenuLateral(oMenuLateralAnuncie);

        //Powered By Social Box
        MenuLateral oMenuLateralPoweredBy = new MenuLateral();
        oMenuLateralPoweredBy.setModulo(EnumModulo.PoweredBy.getValue());
        oMenuLateralPoweredBy.setNotificacoes(0);
        oMenuLateralPoweredBy.setTexto("Powered By MySocialBox");
        oMenuLateralPoweredBy.setImagem(R.drawable.socialbox);
        oMenuLateralPoweredBy.setSelecionado(false);

        oInfoLocal.AdicionarMenuLateral(oMenuLateralPoweredBy);
    }

    /**
     * Registers Twitter with Fabric only when both the stored client id and secret are non-null
     * and non-empty; otherwise it does nothing and reports nothing.
     */
    private void ConfigurarTwitter() {
        if (oInfoLocal.obterTwitter_ClientId() != null && !oInfoLocal.obterTwitter_ClientId().isEmpty()
                && oInfoLocal.obterTwitter_ClientSecret() != null && !oInfoLocal.obterTwitter_ClientSecret().isEmpty()) {
            TwitterAuthConfig authConfig = new TwitterAuthConfig(oInfoLocal.obterTwitter_ClientId(), oInfoLocal.obterTwitter_ClientSecret());
            Fabric.with(this, new Twitter(authConfig));
        }
    }
}

package com.valsatro.blogonapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.twitter.sdk.android.Twitter;
import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import servidor.Servidor;

/**
 * Base dos testes: sobe o servidor substituto uma vez por JVM, recarrega seus dados antes de cada
 * teste e conduz o app como um usuario, a partir da activity de launcher.
 */
public abstract class TesteApp {

	/**
	 * Runs before every test, so respostaInvalida and the server data set by an earlier test never
	 * carry over.
	 */
	@Before
	public void iniciarServidor() {
		Servidor.iniciar();
		Servidor.respostaInvalida = false;
		Servidor.reiniciarDados();
		// Um app instalado tem assinatura (PrincipalActivity registra o hash dela); o host nao da uma.
		Application app = RuntimeEnvironment.getApplication();
		// Writes into the internal package info the shadow manager keeps, so later package lookups
		// by the app see exactly one signature.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		// As sessoes dos SDKs ficam em campos estaticos, que o Robolectric nao limpa entre testes.
		Twitter.getSessionManager().setActiveSession(null);
		// Also clears the cached token, so each test starts with no logged-in Facebook session.
		Session.getActiveSession().closeAndClearTokenInformation();
		// O indexador de midia do aparelho, que a camera usa e o host nao tem.
		Robolectric.buildContentProvider(IndiceMidia.class).create(MediaStore.AUTHORITY);
	}

	/**
	 * Pacotes do app e dos substitutos: uma thread com um deles na pilha ainda trabalha para o app (e
	 * pode postar na thread principal); a AsyncTask posta o resultado ja fora do codigo do app.
	 */
	private static final String[] PACOTES_APP = { "com.valsatro.", "com.twitter.", "io.fabric.", "com.facebook.",
			"com.google.android.", "jp.co.cyberagent.", "com.soundcloud.", "android.os.AsyncTask" };

	/**
	 * O teste so termina quando o trabalho que ele iniciou terminou: espera as threads do app e
	 * processa o que elas postaram, para nada cair na preparacao do teste seguinte.
	 */
	@After
	public void esperarThreadsDoApp() {
		// A timeout in esperar surfaces as AssertionError; it is rethrown with the list of threads
		// still busy, to show what kept running.
		try {
			esperar(new Callable<Boolean>() {
				// Counts consecutive polls with no app thread. Requiring two means a thread that
				// posted to the main looper just before ending has that post processed by the next
				// idle() before the wait succeeds; e.g. polls empty, busy, empty, empty give 1, 0,
				// 1, 2.
				int ociosas = 0;

				public Boolean call() {
					ociosas = threadsDoApp().isEmpty() ? ociosas + 1 : 0;
					return ociosas == 2;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("threads do app ainda trabalhando: " + threadsDoApp());
		}
	}

	/**
	 * Faz os passos do usuario enquanto o servidor espera (ele responde sob a trava dos dados), espera
	 * as threads do app e devolve as excecoes que escaparam delas.
	 */
	public List<Throwable> errosSaindoAntesDaResposta(Runnable passos) {
		// Collects exceptions from any thread that reaches the process-wide default handler; the
		// finally block restores the previous handler even if the steps throw.
		final List<Throwable> erros = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable erro) {
				erros.add(erro);
			}
		});
		try {
			// Holding this monitor keeps the server from answering, so every step runs before any
			// reply arrives.
			synchronized (Servidor.dados()) {
				passos.run();
			}
			// Called after the lock is released; inside the block the server could not answer and
			// app threads waiting on it would hit the 15 s timeout.
			esperarThreadsDoApp();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(anterior);
		}
		return erros;
	}

	private static List<Thread> threadsDoApp() {
		List<Thread> threads = new ArrayList<Thread>();
		// A thread counts when it is not the caller, is not running JUnit, and has any frame whose
		// class name starts with an entry of PACOTES_APP; contains keeps a thread listed once when
		// several frames match.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			if (thread.getKey() != Thread.currentThread() && !rodaOsTestes(thread.getValue()))
				for (StackTraceElement quadro : thread.getValue())
					for (String pacote : PACOTES_APP)
						if (quadro.getClassName().startsWith(pacote) && !threads.contains(thread.getKey()))
							threads.add(thread.getKey());
		return threads;
	}

	/** A thread que roda os testes (a do main do ./iniciar, por exemplo) nao e trabalho do app. */
	private static boolean rodaOsTestes(StackTraceElement[] pilha) {
		// Any org.junit frame anywhere in the stack marks the thread as the test runner.
		for (StackTraceElement quadro : pilha)
			if (quadro.getClassName().startsWith("org.junit."))
				return true;
		return false;
	}

	/** Processa a fila da thread principal ate a condicao valer (as threads do app trabalham no meio). */
	public static void esperar(Callable<Boolean> condicao) {
		// The deadline is checked only after the condition fails, so a condition that turns true
		// at the last poll still succeeds; with 20 ms sleeps that is roughly 750 polls.
		long limite = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condicao.call())
					return;
				if (System.currentTimeMillis() > limite)
					throw new AssertionError("condicao nao atingida em 15 s");
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Proxima activity iniciada pelo app (intents implicitas ficam so registradas), ou null. */
	public static Intent proximaIntent() {
		// Each call removes the intent it returns from the recorded queue, so repeated calls walk
		// through started activities in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Espera o app iniciar uma intent com essa acao (a tela de ajuda do inicio, pendente, fica de lado). */
	public static Intent esperarIntent(final String acao) {
		final Intent[] intent = new Intent[1];
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// Every poll consumes one intent, so earlier intents with a different action are
				// discarded rather than blocking the wait.
				intent[0] = proximaIntent();
				return intent[0] != null && acao.equals(intent[0].getAction());
			}
		});
		return intent[0];
	}

	/** Abre a activity da intent como o sistema faria. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T abrir(Intent intent) {
		try {
			// The activity class comes from the intent's explicit component; setup() drives it
			// through create, start, resume and making it visible.
			Class<T> classe = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(classe, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Abre o app pelo launcher e segue as telas que ele abre ate chegar a uma da classe dada. */
	public static <T extends Activity> T iniciarApp(Class<T> destino) {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return seguirAte(abrir(launcher), destino);
	}

	/** Segue as activities que o app inicia a partir de "atual" ate uma da classe dada. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T seguirAte(Activity atual, final Class<T> destino) {
		final Intent[] proxima = new Intent[1];
		// Returns at once if atual is already of the target class; otherwise each round waits for
		// an explicit intent and opens it.
		while (!destino.isInstance(atual)) {
			esperar(new Callable<Boolean>() {
				public Boolean call() {
					proxima[0] = proximaIntent();
					// Intents without a component are consumed and dropped here.
					return proxima[0] != null && proxima[0].getComponent() != null;
				}
			});
			atual = abrir(proxima[0]);
		}
		return (T) atual;
	}

	/**
	 * Monta a ultima linha da lista, a que pede a pagina seguinte, e espera a pagina chegar. Devolve
	 * quantas linhas havia antes.
	 */
	public static int carregarProximaPagina(ListView lista) {
		final ListAdapter adapter = lista.getAdapter();
		final int antes = adapter.getCount();
		// Requires at least one row; a null convertView forces a fresh cell, whose building
		// triggers the next-page request. With 20 rows it returns 20 once the count reaches 21 or
		// more.
		adapter.getView(antes - 1, null, lista);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() > antes;
			}
		});
		return antes;
	}

	/** Toca a entrada do menu lateral com o texto dado, como o usuario. */
	public static void abrirModulo(PrincipalActivity principal, String texto) {
		ListView menu = (ListView) principal.findViewById(R.id.list_slidermenu);
		// Every entry whose text matches is clicked; with no match nothing happens and no error is
		// raised.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((MenuLateral) menu.getAdapter().getItem(i)).getTexto().equals(texto))
				menu.performItemClick(null, i, i);
	}

	/** Toca o item de opcoes do modulo na barra; devolve a MenuActivity aberta, com a lista carregada. */
	public static MenuActivity abrirOpcoes(PrincipalActivity principal) {
		// A RoboMenuItem carrying the item id stands in for the tap; seguirAte then picks up the
		// MenuActivity the app starts.
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_redesocial));
		final MenuActivity opcoes = seguirAte(principal, MenuActivity.class);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return opcoes.findViewById(R.id.menu_lstitens).getVisibility() == View.VISIBLE;
			}
		});
		return opcoes;
	}

	/** Na MenuActivity, toca a opcao com o texto dado e entrega a escolha a principal. */
	public static void escolherOpcao(PrincipalActivity principal, MenuActivity opcoes, String texto) {
		ListView lista = (ListView) opcoes.findViewById(R.id.menu_lstitens);
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a new cell for each position, so options
			// outside the visible area are found too.
			TextView rotulo = (TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.celulamenudetalhe_lbldescricao);
			if (rotulo != null && rotulo.getText().toString().equals(texto))
				rotulo.performClick();
		}
		// The tap must have finished MenuActivity, otherwise devolverResultado fails.
		devolverResultado(principal, opcoes);
	}

	/** Na MenuActivity, busca o texto dado e entrega a busca a principal. */
	public static void buscarOpcao(PrincipalActivity principal, MenuActivity opcoes, String busca) {
		((EditText) opcoes.findViewById(R.id.menu_txtbuscar)).setText(busca);
		opcoes.findViewById(R.id.menu_btnbuscar).performClick();
		devolverResultado(principal, opcoes);
	}

	/** A tela chamada terminou: entrega o resultado dela a tela que a abriu. */
	public static void devolverResultado(Activity chamador, Activity chamada) {
		if (!chamada.isFinishing())
			throw new AssertionError("a tela nao devolveu resultado");
		// receiveResult matches chamada's intent to the caller's earlier request and calls the
		// caller's onActivityResult with the recorded code and data.
		shadowOf(chamador).receiveResult(chamada.getIntent(), shadowOf(chamada).getResultCode(), shadowOf(chamada).getResultIntent());
	}

	/** Vistas visiveis da classe dada sob a raiz (tambem de uma celula fora da tela), na ordem da tela. */
	public static <T extends View> List<T> vistas(View raiz, Class<T> classe) {
		List<T> lista = new ArrayList<T>();
		juntarVistas(raiz, classe, lista);
		return lista;
	}

	private static <T extends View> void juntarVistas(View view, Class<T> classe, List<T> lista) {
		// Checks only the view's own visibility flag, not its ancestors or window attachment,
		// which lets detached list cells be inspected; INVISIBLE and GONE subtrees are skipped
		// entirely.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (classe.isInstance(view))
			lista.add(classe.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				juntarVistas(((ViewGroup) view).getChildAt(i), classe, lista);
	}

	/** Trechos do texto destacados na cor principal do app. */
	public static List<String> trechosNaCorPrincipal(Context contexto, Spanned texto) {
		// The colour compared is the exact int, alpha included, parsed from the app's configured
		// main colour.
		int destaque = Color.parseColor(new InfosAplicativoLocal(contexto).obterGeral_CorPrincipal());
		List<String> trechos = new ArrayList<String>();
		for (ForegroundColorSpan cor : texto.getSpans(0, texto.length(), ForegroundColorSpan.class))
			if (cor.getForegroundColor() == destaque)
				trechos.add(texto.subSequence(texto.getSpanStart(cor), texto.getSpanEnd(cor)).toString());
		return trechos;
	}

	/** Textos visiveis de uma celula de lista, mesmo fora da tela. */
	public static List<String> textos(View celula) {
		List<String> lista = new ArrayList<String>();
		for (TextView texto : vistas(celula, TextView.class))
			if (texto.getText().length() > 0)
				lista.add(texto.getText().toString());
		return lista;
	}

	/** Textos visiveis na tela da activity. */
	public static List<String> textos(Activity activity) {
		List<String> lista = new ArrayList<String>();
		juntarTextos(activity.getWindow().getDecorView(), lista);
		return lista;
	}

	private static void juntarTextos(View view, List<String> lista) {
		// isShown also requires every ancestor to be visible and the view to be attached to a
		// window, so unlike juntarVistas this only sees views on screen.
		if (!view.isShown())
			return;
		// Pre-order walk: a view's text comes before its children's, and empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			lista.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				juntarTextos(((ViewGroup) view).getChildAt(i), lista);
	}
}

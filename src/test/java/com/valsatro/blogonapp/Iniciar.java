/*
 * Runs the app once as a console program. main picks a test class by platform, JUnitCore runs it
 * under Robolectric, and any failure traces are printed before the exit code, which is 0 only when
 * every test passed. Both test classes call abrirApp, which starts PrincipalActivity through
 * TesteApp, prints the lateral menu and the screen texts through mostrar, then follows to
 * ComoUsarActivity and prints it too. Only ComCaptura, run in native graphics mode, then draws the
 * main window into a PNG.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.febatistacraft.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Inicio do app (./iniciar): roda o app sob o Robolectric a partir do launcher, contra o servidor
 * substituto, ate a tela principal; imprime a tela do topo e seus textos e, onde ha graficos
 * nativos (Linux x86_64), grava uma captura em target/tela.png.
 */
public class Iniciar {

	public static void main(String[] args) {
		// Native graphics are only used on Linux with a 64-bit x86 arch; the regex accepts either
		// spelling the JVM may report for it.
		boolean nativo = System.getProperty("os.name").startsWith("Linux")
				&& System.getProperty("os.arch").matches("amd64|x86_64");
		Result resultado = JUnitCore.runClasses(nativo ? ComCaptura.class : SemCaptura.class);
		// runClasses only collects failures, so each stack trace is printed here before the exit.
		for (Failure falha : resultado.getFailures())
			System.out.println(falha.getTrace());
		System.exit(resultado.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class ComCaptura extends TesteApp {
		@Test
		public void iniciar() throws Exception {
			capturar(abrirApp());
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class SemCaptura extends TesteApp {
		@Test
		public void iniciar() {
			abrirApp();
			System.out.println("(sem graficos nativos nesta maquina: sem captura de tela)");
		}
	}

	/** Launcher ate a tela principal, e o passo a passo que abre sobre ela. */
	static Activity abrirApp() {
		Activity principal = mostrar(TesteApp.iniciarApp(PrincipalActivity.class));
		ListView menu = (ListView) principal.findViewById(R.id.list_slidermenu);
		System.out.println("Menu lateral:");
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			System.out.println("  " + ((MenuLateral) menu.getAdapter().getItem(i)).getTexto());
		// The walkthrough is printed, but principal is returned, so capturar draws the main window
		// and not ComoUsarActivity.
		mostrar(TesteApp.seguirAte(principal, ComoUsarActivity.class));
		return principal;
	}

	static Activity mostrar(Activity topo) {
		System.out.println("Tela do topo: " + topo.getClass().getSimpleName());
		for (String texto : TesteApp.textos(topo))
			System.out.println("  " + texto);
		return topo;
	}

	static void capturar(Activity topo) throws Exception {
		View tela = topo.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out width and height, so the window must already
		// be measured when capturar runs.
		Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
		tela.draw(new Canvas(imagem));
		// The path is relative to the working directory, so the target folder must exist there.
		FileOutputStream saida = new FileOutputStream("target/tela.png");
		imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
		saida.close();
		System.out.println("Captura: target/tela.png");
	}
}

/*
 * Checks that starting the app from the launcher brings up PrincipalActivity with its lateral menu
 * built from the test server's configuration, in the expected order.
 */
package com.valsatro.blogonapp;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.febatistacraft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Inicio: do launcher, contra o servidor, a tela principal mostra o menu lateral da configuracao. */
@RunWith(RobolectricTestRunner.class)
public class InicioAppTest extends TesteApp {

	@Test
	public void launcherAbreTelaPrincipalComMenuDoServidor() {
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);

		ListView menu = (ListView) principal.findViewById(R.id.list_slidermenu);
		List<String> entradas = new ArrayList<String>();
		// Reads each entry through the adapter rather than the visible rows, so every item counts
		// even if the ListView has not laid it out.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			entradas.add(((MenuLateral) menu.getAdapter().getItem(i)).getTexto());
		// assertEquals on two lists compares them position by position, so both the order and the
		// count of the entries must match.
		assertEquals(Arrays.asList("Início", "Missões", "Youtube", "Instagram", "Facebook", "Twitter", "Site",
				"Contato", "Notificações", "Avaliar aplicativo", "Termos de uso", "Política de privacidade",
				"Anuncie", "Powered By MySocialBox"), entradas);
	}
}

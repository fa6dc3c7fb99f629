package com.valsatro.blogonapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Launch screen. It chooses between reprocessing the app data and opening the main screen, then
 * finishes itself.
 */
public class NavegacaoInicialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Fazer qualquer verificacao aqui caso deseje
		setContentView(R.layout.navegacaoinicial);
		
		InfosAplicativoLocal oInfo = new InfosAplicativoLocal(this);
		
		//Verificando se deve atualizar as informacoes do aplicativo
		Date dataAtual = Calendar.getInstance().getTime();
		// The stored date is read as UTC in the form "yyyy-MM-dd HH:mm:ss".
		DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		String dataUltimaAtualizacao = oInfo.obterGeral_DataUltimaAtualizacaoAplicativo();
		
		//Se vazio, processa todas as informacoes do aplicativo
		if (dataUltimaAtualizacao.isEmpty()){
			Intent oIntent = new Intent(this, ProcessarAplicativoActivity.class);
			startActivity(oIntent);
		}
		//Se existe data de ultima atualizacao
		else{
			//Calculando a data de limite atualizacao (+48 horas)
			Calendar calendario = Calendar.getInstance();
			try {
				// If parsing fails, calendario keeps the current time, so the limit computed below
				// lands 48 hours in the future.
				calendario.setTime(inputFormat.parse(dataUltimaAtualizacao));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Data older than 48 hours is reprocessed. For example, an update at 10:00 UTC on one
			// day expires at 10:00 UTC two days later.
			calendario.add(Calendar.HOUR, 48);

			//Se a data for menor que a data atual
			if (calendario.getTime().before(dataAtual)) {
				Intent oIntent = new Intent(this, ProcessarAplicativoActivity.class);
				startActivity(oIntent);
			}
			//Verificando a versao do aplicativo
			else{
				//Obtendo a versao do aplicativo
				PackageInfo pInfo = null;
				try {
					pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				//Se a versao do aplicativo for igual a versao no ultimo update, abre o aplicativo
				if (pInfo.versionName.equalsIgnoreCase(oInfo.obterGeral_VersaoAndroid())){
					Intent oIntent = new Intent(this, PrincipalActivity.class);
					startActivity(oIntent);
				}
				//do contrario, processa o aplicativo, pois pode ter havido alguma atualizacao
				else{
					Intent oIntent = new Intent(this, ProcessarAplicativoActivity.class);
					startActivity(oIntent);
				}
			}
		}
		
		// Finishing removes this screen from the back stack, so Back never returns to it.
		finish();
	}
}

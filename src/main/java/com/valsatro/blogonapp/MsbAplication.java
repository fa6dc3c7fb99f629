package com.valsatro.blogonapp;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;

import java.util.HashMap;

/**
 * Application class that keeps one Analytics tracker per TrackerName, so each tracker is created
 * once per process.
 */
public class MsbAplication extends MultiDexApplication {

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     *
     * A single tracker is usually enough for most purposes. In case you do need multiple trackers,
     * storing them all in Application object helps ensure that they are created only once per
     * application instance.
     */

    public enum TrackerName {
        ValsaTro,
        Cliente
    }
    
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    protected void attachBaseContext(Context base) { 
    	super.attachBaseContext(base); 
    	// MultiDex.install must run here, before any class from a secondary dex file is loaded.
    	MultiDex.install(this); 
    }
    
    /**
     * Synchronized so that two callers cannot both create a tracker for the same name. Returns
     * null when the matching tracking id is null or empty. Nothing is cached in that case, so a
     * later call can still create the tracker once the id is stored.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
    	
    	//Obtendo as informações de Google Analytics
    	InfosAplicativoLocal oInfo = new InfosAplicativoLocal(this);
    	
    	Tracker retorno = null;
    	
    	/**
         * Get tracker.
         *
         * @param trackerId The identifier of the tracker to be returned
         * 
         * Obtendo a configuração mobile
         */
    	if ((trackerId == TrackerName.ValsaTro && (oInfo.obterGeral_GoogleAnalytics() == null || oInfo.obterGeral_GoogleAnalytics().isEmpty()))
    			|| (trackerId == TrackerName.Cliente && (oInfo.obterGeral_GoogleAnalyticsCliente() == null || oInfo.obterGeral_GoogleAnalyticsCliente().isEmpty())))
    		retorno = null;
    	else{
	        if (!mTrackers.containsKey(trackerId)) {
	
	            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	            // ValsaTro uses the general tracking id and Cliente uses the client id.
	            Tracker t = (trackerId == TrackerName.ValsaTro) ? analytics.newTracker(oInfo.obterGeral_GoogleAnalytics()) :
	                analytics.newTracker(oInfo.obterGeral_GoogleAnalyticsCliente());
	            mTrackers.put(trackerId, t);
	
	        }
	        retorno = mTrackers.get(trackerId);
    	}
    	return retorno;
    }
}

/*
 * Reports screen views and events to Google Analytics through every tracker named in
 * MsbAplication.TrackerName, fetching each tracker from the application on every call. Both
 * methods loop over all the names and skip any name for which no tracker comes back.
 */
package com.valsatro.blogonapp.util;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valsatro.blogonapp.MsbAplication;

/**
 * Sends screens and events to both Analytics trackers, ValsaTro and Cliente. A tracker whose id
 * is not stored is skipped.
 */
public class AppGoogleAnalytics
{
    public static void registrarEntradaTela(Activity pActivity, String pNomeTela)
    {
        for (MsbAplication.TrackerName nome : MsbAplication.TrackerName.values())
        {
            Tracker oTracker = obterTracker(pActivity, nome);
            if (oTracker != null)
            {
                // setScreenName stays set on the tracker, so later hits sent through it also carry
                // this screen name.
                oTracker.setScreenName(pNomeTela);
                oTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    /**
     * The category is the name of the screen's class, for example "PrincipalActivity"; the action
     * is pAcao (for example "facebook_curtir") and the label pRotulo.
     */
    public static void registrarEventoTela(Activity pActivity, String pAcao, String pRotulo)
    {
        for (MsbAplication.TrackerName nome : MsbAplication.TrackerName.values())
        {
            Tracker oTracker = obterTracker(pActivity, nome);
            if (oTracker != null)
            {
                // The event sets no screen name of its own, so it goes out with whatever screen
                // the tracker last had.
                oTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(pActivity.getClass().getSimpleName())
                    .setAction(pAcao)
                    .setLabel(pRotulo)
                    .build());
            }
        }
    }

    /**
     * Null when the application is not the MsbAplication that keeps the trackers, or when the
     * tracker's id is not stored.
     */
    private static Tracker obterTracker(Activity pActivity, MsbAplication.TrackerName pNome)
    {
        // Checked on every call, so an application of another class sends nothing instead of
        // failing on the cast.
        if (!(pActivity.getApplication() instanceof MsbAplication))
            return null;
        return ((MsbAplication) pActivity.getApplication()).getTracker(pNome);
    }
}

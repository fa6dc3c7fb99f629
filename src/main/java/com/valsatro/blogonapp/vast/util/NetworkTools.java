/*
 * Reports through ConnectivityManager whether the device has a connected network.
 */
package com.valsatro.blogonapp.vast.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks used before fetching a VAST document.
 */
public class NetworkTools
{
    /**
     * True only when there is an active network and it is connected. Needs the
     * ACCESS_NETWORK_STATE permission.
     */
    public static boolean connectedToInternet(Context pContexto)
    {
        // getSystemService can return null for this service, which is treated as having no
        // connection.
        ConnectivityManager conexao = (ConnectivityManager) pContexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conexao == null)
            return false;

        NetworkInfo redeAtiva = conexao.getActiveNetworkInfo();
        return redeAtiva != null && redeAtiva.isConnected();
    }
}

// Stand-in for com.google.android.gcm.GCMRegistrar (Google Cloud Messaging client helper): the
// checks pass, and register() stores a generated device token in SharedPreferences that
// getRegistrationId returns afterwards. Nothing is sent anywhere and no callback follows.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar
{
    private static final String PREFERENCIAS = "com.google.android.gcm";
    private static final String CHAVE_REGISTRO = "regId";

    private GCMRegistrar()
    {
    }

    /**
     * Never throws, while the library throws UnsupportedOperationException when the device lacks
     * GCM.
     */
    public static void checkDevice(Context pContexto)
    {
    }

    /**
     * Never throws, while the library throws IllegalStateException on a faulty manifest.
     */
    public static void checkManifest(Context pContexto)
    {
    }

    /**
     * Empty until register() has stored a token.
     */
    public static String getRegistrationId(Context pContexto)
    {
        return obterPreferencias(pContexto).getString(CHAVE_REGISTRO, "");
    }

    public static void register(Context pContexto, String... pSenderIds)
    {
        String token = "gcm-" + UUID.randomUUID().toString().replace("-", "");
        obterPreferencias(pContexto).edit().putString(CHAVE_REGISTRO, token).commit();
    }

    /**
     * Nothing marks the device as registered on the app's server.
     */
    public static boolean isRegisteredOnServer(Context pContexto)
    {
        return false;
    }

    public static void onDestroy(Context pContexto)
    {
    }

    private static SharedPreferences obterPreferencias(Context pContexto)
    {
        return pContexto.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
    }
}

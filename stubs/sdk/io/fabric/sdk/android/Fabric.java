// Stand-in for the Fabric SDK's Fabric: with(Context, Kit...) only starts the kits once (the
// Twitter kit needs no start here), tolerates repeated calls and returns the same instance.
// Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
    private static Fabric instancia;

    private Fabric()
    {
    }

    /**
     * Ignores context and kits; Fabric initializes the kits.
     */
    public static synchronized Fabric with(Context pContexto, Kit... pKits)
    {
        if (instancia == null)
        {
            instancia = new Fabric();
        }
        return instancia;
    }
}

// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (Google Play services
// DFP request): keeps the custom targeting, which the AdLoader stand-in sends to the server.
package com.google.android.gms.ads.doubleclick;

import java.util.HashMap;
import java.util.Map;

public class PublisherAdRequest
{
    private Map<String, String> segmentacao;

    private PublisherAdRequest(Map<String, String> pSegmentacao)
    {
        segmentacao = pSegmentacao;
    }

    /** For the AdLoader stand-in: the custom targeting, key to value. */
    public Map<String, String> obterSegmentacao()
    {
        return segmentacao;
    }

    public static class Builder
    {
        private Map<String, String> segmentacao = new HashMap<String, String>();

        public Builder()
        {
        }

        public Builder addCustomTargeting(String pChave, String pValor)
        {
            segmentacao.put(pChave, pValor);
            return this;
        }

        public PublisherAdRequest build()
        {
            return new PublisherAdRequest(segmentacao);
        }
    }
}

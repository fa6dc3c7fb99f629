// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (Google Play services
// DFP request): keeps the custom targeting; every request made with it ends in no fill.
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

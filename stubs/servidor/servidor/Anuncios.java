/*
 * Replacement server (stand-in for the DFP ad server behind the Google Play services ads SDK):
 * the native ads of the seed's "anuncios". GET /anuncios?bloco={ad unit}&{targeting key}={value}...
 * answers the unit's ads whose targeting the request matches, one after the other, or {} when
 * there is none; POST /anuncios/{Id}/impressao counts an impression of that ad.
 */
package servidor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import servidor.Servidor.Requisicao;
import servidor.Servidor.Resposta;

final class Anuncios
{
    private Anuncios()
    {
    }

    static Resposta tratar(Requisicao pRequisicao)
    {
        JSONObject dados = Servidor.dados();
        JSONArray anuncios = Servidor.lista(dados, "anuncios");
        String[] partes = pRequisicao.caminho.split("/");
        if (partes.length == 4 && partes[3].equals("impressao"))
        {
            JSONObject anuncio = Servidor.buscar(anuncios, "Id", partes[2]);
            if (anuncio != null)
            {
                Servidor.poe(anuncio, "Impressoes", anuncio.optInt("Impressoes") + 1);
            }
            return Resposta.json(new JSONObject());
        }

        List<JSONObject> doBloco = new ArrayList<JSONObject>();
        for (int i = 0; i < anuncios.length(); i++)
        {
            JSONObject anuncio = anuncios.optJSONObject(i);
            if (anuncio.optString("Bloco").equals(pRequisicao.param("bloco")) && segmentado(anuncio, pRequisicao))
            {
                doBloco.add(anuncio);
            }
        }
        if (doBloco.isEmpty())
        {
            return Resposta.json(new JSONObject());
        }
        // Served in turn: the ad after the one the previous request got.
        int vez = dados.optInt("anunciosServidos");
        Servidor.poe(dados, "anunciosServidos", vez + 1);
        // Strict turns over the matching ads, with one counter shared by every unit; DFP picks
        // among line items by priority and delivery goals.
        JSONObject anuncio = doBloco.get(vez % doBloco.size());

        JSONObject imagens = new JSONObject();
        for (Iterator<String> nomes = anuncio.optJSONObject("Imagens").keys(); nomes.hasNext();)
        {
            String nome = nomes.next();
            Servidor.poe(imagens, nome, Servidor.urlImagem(anuncio.optJSONObject("Imagens").optString(nome)));
        }
        return Resposta.json(Servidor.json("Id", anuncio.opt("Id"), "Tipo", anuncio.opt("Tipo"), "Textos", anuncio.opt("Textos"), "Imagens", imagens));
    }

    /** Every targeting key of the ad holds, in the request, the ad's value. */
    private static boolean segmentado(JSONObject pAnuncio, Requisicao pRequisicao)
    {
        JSONObject segmentacao = pAnuncio.optJSONObject("Segmentacao");
        for (Iterator<String> chaves = segmentacao.keys(); chaves.hasNext();)
        {
            String chave = chaves.next();
            // Each key must hold exactly the ad's one value; DFP key-value targeting also allows
            // several values per key and exclusions.
            if (!segmentacao.optString(chave).equals(pRequisicao.param(chave)))
            {
                return false;
            }
        }
        return true;
    }
}

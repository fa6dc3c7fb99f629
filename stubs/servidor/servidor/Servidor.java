/*
 * Replacement server (stand-in for the maker's SocialBox service and the YouTube, Instagram,
 * Facebook and Twitter APIs):
 * entry point, routing and shared helpers. Test code only, never shipped in the app. Listens on
 * 127.0.0.1:8085 and keeps its state in memory, loaded from stubs/servidor/dados/semente.json.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point and routing. Every reply is computed from the state under one lock (the state
 * object itself).
 */
public final class Servidor
{
    public static final int PORTA = 8085;
    public static final String BASE = "http://127.0.0.1:" + PORTA;

    /** When true every reply is a 200 whose body is not JSON. */
    public static volatile boolean respostaInvalida;

    private static final JSONObject estado = new JSONObject();
    private static final Map<String, byte[]> arquivosEnviados = new HashMap<String, byte[]>();
    private static HttpServer servidor;
    private static ExecutorService executor;
    private static long proximoId;

    private Servidor()
    {
    }

    public static synchronized void iniciar()
    {
        if (servidor != null)
        {
            return;
        }
        reiniciarDados();
        try
        {
            HttpServer novo = HttpServer.create(new InetSocketAddress("127.0.0.1", PORTA), 50);
            novo.createContext("/", new HttpHandler()
            {
                @Override
                public void handle(HttpExchange pTroca) throws IOException
                {
                    tratar(pTroca);
                }
            });
            executor = Executors.newCachedThreadPool(new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable pTarefa)
                {
                    Thread oThread = new Thread(pTarefa, "servidor-8085");
                    oThread.setDaemon(true);
                    return oThread;
                }
            });
            novo.setExecutor(executor);
            novo.start();
            servidor = novo;
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Porta " + PORTA + " ocupada", e);
        }
    }

    public static synchronized void parar()
    {
        if (servidor != null)
        {
            servidor.stop(0);
            executor.shutdownNow();
            servidor = null;
            executor = null;
        }
    }

    /**
     * Reloads the seed into the same state object, so references from dados() stay valid.
     */
    public static synchronized void reiniciarDados()
    {
        JSONObject semente;
        try
        {
            semente = new JSONObject(new String(lerArquivo(new File(pastaDados(), "semente.json")), "UTF-8"));
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Semente invalida", e);
        }
        synchronized (estado)
        {
            Iterator<String> chaves = estado.keys();
            while (chaves.hasNext())
            {
                chaves.next();
                chaves.remove();
            }
            long inicio = System.currentTimeMillis();
            long[] maior = new long[] { 0 };
            prepararItens(semente, inicio, maior);
            Iterator<String> novas = semente.keys();
            while (novas.hasNext())
            {
                String chave = novas.next();
                try
                {
                    estado.put(chave, semente.get(chave));
                }
                catch (JSONException e)
                {
                    throw new IllegalStateException(e);
                }
            }
            proximoId = maior[0] + 1;
            arquivosEnviados.clear();
            respostaInvalida = false;
        }
    }

    /**
     * The live state (org.json objects changed in place by every request). A test that changes it
     * while the app runs synchronizes on this object.
     */
    public static JSONObject dados()
    {
        return estado;
    }

    public static void main(String[] args) throws InterruptedException
    {
        iniciar();
        System.out.println("Servidor substituto em " + BASE);
        Object espera = new Object();
        synchronized (espera)
        {
            espera.wait();
        }
    }

    //region Estado

    static File pastaDados()
    {
        return new File("stubs/servidor/dados");
    }

    /**
     * Turns every "idadeMinutos" into an absolute "criado" (ms) and records the highest numeric id.
     */
    private static void prepararItens(Object pValor, long pInicio, long[] pMaior)
    {
        if (pValor instanceof JSONObject)
        {
            JSONObject objeto = (JSONObject) pValor;
            Iterator<String> chaves = objeto.keys();
            while (chaves.hasNext())
            {
                String chave = chaves.next();
                Object filho = objeto.opt(chave);
                if (chave.equalsIgnoreCase("id"))
                {
                    String texto = String.valueOf(filho);
                    if (texto.matches("[0-9]{1,12}"))
                    {
                        pMaior[0] = Math.max(pMaior[0], Long.parseLong(texto));
                    }
                }
                prepararItens(filho, pInicio, pMaior);
            }
            if (objeto.has("idadeMinutos"))
            {
                poe(objeto, "criado", pInicio - objeto.optLong("idadeMinutos") * 60000L);
            }
        }
        else if (pValor instanceof JSONArray)
        {
            JSONArray lista = (JSONArray) pValor;
            for (int i = 0; i < lista.length(); i++)
            {
                prepararItens(lista.opt(i), pInicio, pMaior);
            }
        }
    }

    /** Next generated id, after every seed id. Called under the state lock. */
    static long novoId()
    {
        return proximoId++;
    }

    static Map<String, byte[]> arquivosEnviados()
    {
        return arquivosEnviados;
    }

    static JSONObject objeto(JSONObject pPai, String pChave)
    {
        JSONObject retorno = pPai.optJSONObject(pChave);
        if (retorno == null)
        {
            retorno = new JSONObject();
            poe(pPai, pChave, retorno);
        }
        return retorno;
    }

    static JSONArray lista(JSONObject pPai, String pChave)
    {
        JSONArray retorno = pPai.optJSONArray(pChave);
        if (retorno == null)
        {
            retorno = new JSONArray();
            poe(pPai, pChave, retorno);
        }
        return retorno;
    }

    /** First object of the list whose field, read as text, equals the value. */
    static JSONObject buscar(JSONArray pLista, String pCampo, Object pValor)
    {
        String valor = String.valueOf(pValor);
        for (int i = 0; i < pLista.length(); i++)
        {
            JSONObject item = pLista.optJSONObject(i);
            if (item != null && item.has(pCampo) && valor.equals(String.valueOf(item.opt(pCampo))))
            {
                return item;
            }
        }
        return null;
    }

    /** Removes the element that is this very object. */
    static void remover(JSONArray pLista, Object pObjeto)
    {
        for (int i = 0; i < pLista.length(); i++)
        {
            if (pLista.opt(i) == pObjeto)
            {
                pLista.remove(i);
                return;
            }
        }
    }

    static boolean contem(JSONArray pLista, Object pValor)
    {
        return indice(pLista, pValor) > -1;
    }

    static int indice(JSONArray pLista, Object pValor)
    {
        String valor = String.valueOf(pValor);
        for (int i = 0; i < pLista.length(); i++)
        {
            if (valor.equals(String.valueOf(pLista.opt(i))))
            {
                return i;
            }
        }
        return -1;
    }

    /** put without the checked exception (keys are never null here). */
    static JSONObject poe(JSONObject pObjeto, String pChave, Object pValor)
    {
        try
        {
            pObjeto.put(pChave, pValor);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        return pObjeto;
    }

    static JSONObject json(Object... pChavesValores)
    {
        JSONObject retorno = new JSONObject();
        for (int i = 0; i + 1 < pChavesValores.length; i += 2)
        {
            poe(retorno, (String) pChavesValores[i], pChavesValores[i + 1]);
        }
        return retorno;
    }

    static JSONObject lerJson(String pTexto)
    {
        try
        {
            return new JSONObject(pTexto);
        }
        catch (JSONException e)
        {
            return new JSONObject();
        }
    }

    //endregion

    //region Datas e textos

    static long agora()
    {
        return System.currentTimeMillis();
    }

    static long criado(JSONObject pItem)
    {
        return pItem.optLong("criado", agora());
    }

    static String formatar(String pFormato, long pData, String pFuso)
    {
        SimpleDateFormat formato = new SimpleDateFormat(pFormato, Locale.ENGLISH);
        formato.setTimeZone(TimeZone.getTimeZone(pFuso));
        return formato.format(new Date(pData));
    }

    /** WCF JSON date: the ms are UTC, the offset only says how the maker's server shows it. */
    static String dataWcf(long pData)
    {
        return "/Date(" + pData + "-0300)/";
    }

    /** "yyyy-MM-dd HH:mm:ss" GMT as the app sends pDataAtualizacaoLista; -1 when absent or invalid. */
    static long lerDataLista(String pTexto)
    {
        if (pTexto == null || pTexto.isEmpty())
        {
            return -1;
        }
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        formato.setTimeZone(TimeZone.getTimeZone("GMT"));
        try
        {
            return formato.parse(pTexto).getTime();
        }
        catch (ParseException e)
        {
            return -1;
        }
    }

    /** Absolute URL of an image name; "" stays "" and absolute URLs stay as they are. */
    static String urlImagem(String pNome)
    {
        if (pNome == null || pNome.isEmpty() || pNome.startsWith("http"))
        {
            return pNome == null ? "" : pNome;
        }
        return BASE + "/imagens/" + pNome;
    }

    /** Width and height read from a PNG header (uploads or data files); {0, 0} when unknown. */
    static int[] dimensoes(String pNome)
    {
        byte[] conteudo = Estatico.obterImagem(pNome);
        if (conteudo == null || conteudo.length < 24 || (conteudo[0] & 0xFF) != 0x89)
        {
            return new int[] { 0, 0 };
        }
        return new int[] { inteiro(conteudo, 16), inteiro(conteudo, 20) };
    }

    private static int inteiro(byte[] pBytes, int pPosicao)
    {
        return ((pBytes[pPosicao] & 0xFF) << 24) | ((pBytes[pPosicao + 1] & 0xFF) << 16) | ((pBytes[pPosicao + 2] & 0xFF) << 8) | (pBytes[pPosicao + 3] & 0xFF);
    }

    static String decodificar(String pValor)
    {
        try
        {
            return URLDecoder.decode(pValor, "UTF-8");
        }
        catch (Exception e)
        {
            return pValor;
        }
    }

    /** Query or form text to a map: empty pieces skipped, split at the first '=', values decoded. */
    static Map<String, String> lerParametros(String pTexto)
    {
        Map<String, String> retorno = new LinkedHashMap<String, String>();
        if (pTexto == null)
        {
            return retorno;
        }
        for (String parte : pTexto.split("&"))
        {
            if (parte.isEmpty())
            {
                continue;
            }
            int igual = parte.indexOf('=');
            if (igual < 0)
            {
                retorno.put(decodificar(parte), "");
            }
            else
            {
                retorno.put(decodificar(parte.substring(0, igual)), decodificar(parte.substring(igual + 1)));
            }
        }
        return retorno;
    }

    static byte[] lerArquivo(File pArquivo) throws IOException
    {
        InputStream entrada = new FileInputStream(pArquivo);
        try
        {
            return lerTudo(entrada);
        }
        finally
        {
            entrada.close();
        }
    }

    static String lerTexto(File pArquivo)
    {
        try
        {
            return new String(lerArquivo(pArquivo), "UTF-8");
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private static byte[] lerTudo(InputStream pEntrada) throws IOException
    {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int lidos;
        while ((lidos = pEntrada.read(buffer)) > 0)
        {
            saida.write(buffer, 0, lidos);
        }
        return saida.toByteArray();
    }

    //endregion

    //region HTTP

    /** One request: method, normalised path, query, body and the merged parameters. */
    static final class Requisicao
    {
        String metodo;
        String caminho;
        String consultaBruta;
        Map<String, String> consulta;
        String corpo;
        /** Query plus form body (Twitter and Facebook stand-ins send either). */
        Map<String, String> parametros;

        String param(String pNome)
        {
            String valor = parametros.get(pNome);
            return valor == null ? "" : valor;
        }
    }

    /** One reply; status 200 unless a stand-in needs an error status. */
    static final class Resposta
    {
        int status = 200;
        String tipo;
        byte[] corpo;
        String local;

        /** JSON with every non-ASCII character escaped (backslash-u), so any client charset reads it. */
        static Resposta json(Object pJson)
        {
            String texto = pJson.toString();
            StringBuilder ascii = new StringBuilder(texto.length());
            for (int i = 0; i < texto.length(); i++)
            {
                char c = texto.charAt(i);
                if (c < 0x80)
                {
                    ascii.append(c);
                }
                else
                {
                    ascii.append(String.format("\\u%04x", (int) c));
                }
            }
            return texto(ascii.toString(), "application/json; charset=utf-8");
        }

        static Resposta json(int pStatus, Object pJson)
        {
            Resposta retorno = json(pJson);
            retorno.status = pStatus;
            return retorno;
        }

        static Resposta html(String pHtml)
        {
            return texto(pHtml, "text/html; charset=UTF-8");
        }

        static Resposta texto(String pTexto, String pTipo)
        {
            Resposta retorno = new Resposta();
            retorno.tipo = pTipo;
            try
            {
                retorno.corpo = pTexto.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                throw new IllegalStateException(e);
            }
            return retorno;
        }

        static Resposta redirecionar(String pLocal)
        {
            Resposta retorno = html("<html><body><a href=\"" + pLocal + "\">" + pLocal + "</a></body></html>");
            retorno.status = 302;
            retorno.local = pLocal;
            return retorno;
        }
    }

    static String normalizarCaminho(String pCaminho)
    {
        String caminho = pCaminho == null || pCaminho.isEmpty() ? "/" : pCaminho.replaceAll("/{2,}", "/");
        if (caminho.length() > 1 && caminho.endsWith("/"))
        {
            caminho = caminho.substring(0, caminho.length() - 1);
        }
        return caminho;
    }

    private static void tratar(HttpExchange pTroca) throws IOException
    {
        Resposta resposta;
        try
        {
            Requisicao requisicao = new Requisicao();
            requisicao.metodo = pTroca.getRequestMethod().toUpperCase(Locale.ENGLISH);
            requisicao.caminho = normalizarCaminho(pTroca.getRequestURI().getRawPath());
            // The request line is read a byte a char; a client that sends the query's UTF-8 without
            // percent-encoding it (the JVM's) gets its text back.
            String consulta = pTroca.getRequestURI().getRawQuery();
            requisicao.consultaBruta = consulta == null ? null : new String(consulta.getBytes("ISO-8859-1"), "UTF-8");
            requisicao.consulta = lerParametros(requisicao.consultaBruta);
            requisicao.corpo = new String(lerTudo(pTroca.getRequestBody()), "UTF-8");
            requisicao.parametros = new LinkedHashMap<String, String>(requisicao.consulta);
            if (!requisicao.corpo.trim().startsWith("{"))
            {
                requisicao.parametros.putAll(lerParametros(requisicao.corpo.trim()));
            }

            if (respostaInvalida)
            {
                resposta = Resposta.texto("<<resposta invalida do servidor substituto>>", "text/plain; charset=utf-8");
            }
            else
            {
                synchronized (estado)
                {
                    resposta = rotear(requisicao);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            resposta = Resposta.json(json("Erro", String.valueOf(e)));
        }

        if (resposta.local != null)
        {
            pTroca.getResponseHeaders().set("Location", resposta.local);
        }
        pTroca.getResponseHeaders().set("Content-Type", resposta.tipo);
        pTroca.sendResponseHeaders(resposta.status, resposta.corpo.length);
        OutputStream saida = pTroca.getResponseBody();
        saida.write(resposta.corpo);
        saida.close();
    }

    private static Resposta rotear(Requisicao pRequisicao)
    {
        String caminho = pRequisicao.caminho;
        if (caminho.startsWith("/socialbox/"))
        {
            return SocialBox.tratar(pRequisicao);
        }
        if (caminho.startsWith("/youtube/"))
        {
            return Youtube.tratar(pRequisicao);
        }
        if (caminho.startsWith("/instagram/"))
        {
            return Instagram.tratar(pRequisicao);
        }
        if (caminho.startsWith("/facebook/v2.6/"))
        {
            return Facebook.tratar(pRequisicao);
        }
        if (caminho.startsWith("/twitter/"))
        {
            return Twitter.tratar(pRequisicao);
        }
        if (caminho.equals("/anuncios") || caminho.startsWith("/anuncios/"))
        {
            return Anuncios.tratar(pRequisicao);
        }
        return Estatico.tratar(pRequisicao);
    }

    //endregion
}

// Stand-in for the Facebook SDK 3.x Request: sends a Graph call to the app's facebook_api_url
// string resource (the replacement server) + graphPath, read through the context the session was
// opened with. GET and DELETE carry the parameters in the query, POST in a form body. The call
// runs on its own thread and the callback is called on the main thread with a Response whose
// getError() is null on success (status below 400).
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;
import com.valsatro.febatistacraft.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Request
{
    public interface Callback
    {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback
    {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session sessao;
    private final String caminho;
    private final Bundle parametros;
    private final HttpMethod metodo;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        this.sessao = session;
        this.caminho = graphPath;
        this.parametros = parameters;
        this.metodo = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback)
    {
        return new Request(session, "me", null, HttpMethod.GET, new Callback()
        {
            @Override
            public void onCompleted(Response response)
            {
                GraphUser usuario = null;
                if (response.getError() == null && response.obterJson() != null)
                {
                    usuario = new GraphUser(response.obterJson());
                }
                if (callback != null)
                {
                    callback.onCompleted(usuario, response);
                }
            }
        });
    }

    /**
     * Starts each request separately on its own thread and returns nothing, whereas the SDK sends
     * the requests together as one batch call and returns a RequestAsyncTask.
     */
    public static void executeBatchAsync(Request... requests)
    {
        for (Request request : requests)
        {
            request.executeAsync();
        }
    }

    /**
     * Returns nothing, unlike the SDK, whose executeAsync returns a RequestAsyncTask that the
     * caller can keep.
     */
    public void executeAsync()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final Response resposta = executar();
                if (callback != null)
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onCompleted(resposta);
                        }
                    });
                }
            }
        }).start();
    }

    private Response executar()
    {
        HttpURLConnection conexao = null;
        try
        {
            Context contexto = sessao == null ? null : sessao.obterContexto();
            if (contexto == null)
            {
                return new Response(null, new FacebookRequestError("Session is not open"));
            }

            String url = contexto.getString(R.string.facebook_api_url) + (caminho.startsWith("/") ? "" : "/") + caminho;
            // Only the Bundle entries are sent; unlike the SDK, the session's access token is
            // never added to the parameters.
            String texto = montarParametros();
            if (metodo != HttpMethod.POST && texto.length() > 0)
            {
                url = url + (url.indexOf('?') > -1 ? "&" : "?") + texto;
            }

            conexao = (HttpURLConnection) new URL(url).openConnection();
            conexao.setRequestMethod(metodo.name());
            if (metodo == HttpMethod.POST)
            {
                conexao.setDoOutput(true);
                conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream saida = conexao.getOutputStream();
                saida.write(texto.getBytes("UTF-8"));
                saida.close();
            }

            int status = conexao.getResponseCode();
            String corpo = lerTexto(status >= 400 ? conexao.getErrorStream() : conexao.getInputStream());
            JSONObject json = null;
            if (corpo.trim().startsWith("{"))
            {
                json = new JSONObject(corpo);
            }

            if (status >= 400)
            {
                String mensagem = "HTTP " + status;
                if (json != null && json.optJSONObject("error") != null)
                {
                    mensagem = json.getJSONObject("error").optString("message", mensagem);
                }
                return new Response(json, new FacebookRequestError(mensagem));
            }
            return new Response(json, null);
        }
        catch (Exception e)
        {
            return new Response(null, new FacebookRequestError(String.valueOf(e.getMessage())));
        }
        finally
        {
            if (conexao != null)
            {
                conexao.disconnect();
            }
        }
    }

    private String montarParametros() throws Exception
    {
        StringBuilder texto = new StringBuilder();
        if (parametros != null)
        {
            for (String chave : parametros.keySet())
            {
                Object valor = parametros.get(chave);
                if (valor == null)
                {
                    continue;
                }
                if (texto.length() > 0)
                {
                    texto.append('&');
                }
                texto.append(URLEncoder.encode(chave, "UTF-8"));
                texto.append('=');
                texto.append(URLEncoder.encode(String.valueOf(valor), "UTF-8"));
            }
        }
        return texto.toString();
    }

    private static String lerTexto(InputStream pEntrada) throws Exception
    {
        if (pEntrada == null)
        {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int lidos;
        try
        {
            while ((lidos = pEntrada.read(buffer)) > 0)
            {
                bytes.write(buffer, 0, lidos);
            }
        }
        finally
        {
            pEntrada.close();
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }
}

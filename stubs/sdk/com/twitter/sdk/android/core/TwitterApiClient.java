// Stand-in for the Twitter SDK's TwitterApiClient: hands out the services the app calls and sends
// their calls to the replacement server's Twitter API 1.1 paths (http://127.0.0.1:8085/twitter/1.1/,
// no OAuth signing). Each call runs on its own thread; the reply is parsed into the models and
// the callback is called on the main thread. Subclasses (the app's TwitterFollow) add endpoints
// through enviar.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;
import com.twitter.sdk.android.core.services.FavoriteService;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterApiClient
{
    // The replacement server; the real SDK has its API host built in as well.
    private static final String URL_BASE = "http://127.0.0.1:8085/twitter/1.1/";

    /** Turns the reply body into the result type of a call. */
    public interface Conversor<T>
    {
        T converter(String pJson) throws JSONException;
    }

    public static final Conversor<Tweet> CONVERSOR_TWEET = new Conversor<Tweet>()
    {
        @Override
        public Tweet converter(String pJson) throws JSONException
        {
            return new Tweet(new JSONObject(pJson));
        }
    };

    public static final Conversor<User> CONVERSOR_USER = new Conversor<User>()
    {
        @Override
        public User converter(String pJson) throws JSONException
        {
            return new User(new JSONObject(pJson));
        }
    };

    public static final Conversor<List<Tweet>> CONVERSOR_LISTA_TWEET = new Conversor<List<Tweet>>()
    {
        @Override
        public List<Tweet> converter(String pJson) throws JSONException
        {
            JSONArray array = new JSONArray(pJson);
            List<Tweet> lista = new ArrayList<Tweet>();
            for (int i = 0; i < array.length(); i++)
            {
                lista.add(new Tweet(array.getJSONObject(i)));
            }
            return lista;
        }
    };

    /**
     * Never read, so a null session, as the login button passes, makes the same calls; the SDK's
     * client signs each call with its session.
     */
    private final TwitterSession sessao;

    public TwitterApiClient(TwitterSession pSessao)
    {
        sessao = pSessao;
    }

    /**
     * A new service each call, where the SDK's client keeps one per service type; the services
     * here hold nothing but this client, so a fresh one behaves the same.
     */
    public FavoriteService getFavoriteService()
    {
        return new FavoriteService(this);
    }

    public StatusesService getStatusesService()
    {
        return new StatusesService(this);
    }

    public AccountService getAccountService()
    {
        return new AccountService(this);
    }

    /**
     * Sends pMetodo ("GET" or "POST") to URL_BASE + pCaminho. Null parameter values are left out;
     * GET carries the parameters in the query, POST in a form body. A status of 400 or more, a
     * network error or an unreadable reply ends in failure.
     */
    public <T> void enviar(final String pMetodo, final String pCaminho, final Map<String, String> pParametros,
            final Conversor<T> pConversor, final Callback<T> pCallback)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                T resultado = null;
                TwitterException erro = null;
                HttpURLConnection conexao = null;
                try
                {
                    String parametros = montarParametros(pParametros);
                    String url = URL_BASE + pCaminho;
                    if (!"POST".equals(pMetodo) && parametros.length() > 0)
                    {
                        url = url + "?" + parametros;
                    }

                    conexao = (HttpURLConnection) new URL(url).openConnection();
                    conexao.setRequestMethod(pMetodo);
                    if ("POST".equals(pMetodo))
                    {
                        byte[] corpo = parametros.getBytes("UTF-8");
                        conexao.setDoOutput(true);
                        conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream saida = conexao.getOutputStream();
                        saida.write(corpo);
                        saida.close();
                    }

                    int status = conexao.getResponseCode();
                    // An error status with no error stream reads as empty text, so the failure
                    // message then ends right after the colon.
                    String resposta = lerTexto(status >= 400 ? conexao.getErrorStream() : conexao.getInputStream());
                    if (status >= 400)
                    {
                        // Error statuses give a plain TwitterException whose message is the status
                        // and body, e.g. a 404 with body {} gives "HTTP 404: {}"; the SDK gives a
                        // TwitterApiException carrying the parsed error code instead.
                        erro = new TwitterException("HTTP " + status + ": " + resposta);
                    }
                    else
                    {
                        resultado = pConversor.converter(resposta);
                    }
                }
                catch (Exception e)
                {
                    erro = new TwitterException(String.valueOf(e.getMessage()));
                }
                finally
                {
                    if (conexao != null)
                    {
                        conexao.disconnect();
                    }
                }

                final T resultadoFinal = resultado;
                final TwitterException erroFinal = erro;
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (erroFinal != null)
                        {
                            pCallback.failure(erroFinal);
                        }
                        else
                        {
                            pCallback.success(new Result<T>(resultadoFinal));
                        }
                    }
                });
            }
        }).start();
    }

    private static String montarParametros(Map<String, String> pParametros) throws Exception
    {
        StringBuilder texto = new StringBuilder();
        if (pParametros != null)
        {
            for (Map.Entry<String, String> item : pParametros.entrySet())
            {
                if (item.getValue() == null)
                {
                    continue;
                }
                if (texto.length() > 0)
                {
                    texto.append('&');
                }
                texto.append(URLEncoder.encode(item.getKey(), "UTF-8"));
                texto.append('=');
                texto.append(URLEncoder.encode(item.getValue(), "UTF-8"));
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

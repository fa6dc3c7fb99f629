/*
 * Loads images into views in the background. loadImage records which key each view last asked for
 * and answers at once from the memory cache; otherwise it queues a task on a pool of three daemon
 * threads shared by all fetchers. The task waits while work is paused, then takes the file from
 * the disk cache or downloads and stores it, decodes it at the asked size and posts the result to
 * the main thread. There the bitmap is set only if the view still wants that key. setPauseWork and
 * setExitTasksEarly control the waiting and the dropping of tasks, and addImageCache must be
 * called before loads can use any cache.
 */
package com.valsatro.blogonapp.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from their URLs into ImageViews off the main thread: the file comes from the disk
 * cache or from the network, is decoded at the asked size and is set on the main thread. One
 * fetcher per target size; several fetchers may share one cache folder.
 */
public class ImageFetcher
{
    private static final String TAG = "ImageFetcher";
    /**
     * In milliseconds; used for both the connect timeout and the read timeout, so a download can
     * wait up to 15 s to connect and up to 15 s for each read.
     */
    private static final int TEMPO_LIMITE = 15000;

    /**
     * A few threads shared by every fetcher. Daemon threads, so a pending load never keeps the
     * process alive.
     */
    private static final ExecutorService filaTrabalho = Executors.newFixedThreadPool(3, new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable pTarefa)
        {
            Thread thread = new Thread(pTarefa, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Last URL asked for each view. A list cell is reused for another row before its old image
     * arrives, so a result is set only while it is still the one the view asked for last.
     */
    private static final Map<ImageView, String> pedidos = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Only the getter and setter touch this field; loadImage sizes each load by its own pTamanho.
     */
    private int mImageSize;
    private ImageCache mImageCache;
    /**
     * Bound to the main looper, so posted results always run on the UI thread, whichever thread
     * posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because the main thread sets it while workers read it outside the lock.
     */
    private volatile boolean mExitTasksEarly = false;
    /**
     * Guarded by mPauseWorkLock; workers wait on that lock while this is true.
     */
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    /**
     * pTamanho is the default target size in pixels. The context is not kept: the cache folder
     * comes with the parameters given to addImageCache.
     */
    public ImageFetcher(Context pContexto, int pTamanho)
    {
        mImageSize = pTamanho;
    }

    /**
     * The fragment manager is not used: the cache is opened from the parameters alone.
     */
    public void addImageCache(FragmentManager pFragmentManager, ImageCache.ImageCacheParams pParametros)
    {
        mImageCache = new ImageCache(pParametros);
    }

    public int getImageSize()
    {
        return mImageSize;
    }

    public void setImageSize(int pTamanho)
    {
        mImageSize = pTamanho;
    }

    /**
     * Shows the image of pUrl in pImageView, decoded so that both sides are at least about
     * pTamanho pixels (powers of two are used to shrink). The view is cleared first, so a reused
     * cell never shows the previous row's image. pCarregando, when not null, is shown while
     * loading and hidden at the end. An empty URL only clears the view.
     */
    public void loadImage(final String pUrl, final ImageView pImageView, final View pCarregando, final int pTamanho)
    {
        // Touches the view directly, so it must be called on the main thread.
        if (pImageView == null)
            return;

        if (pUrl == null || pUrl.isEmpty())
        {
            // Removing the entry makes any task still pending for this view drop its result; the
            // map's weak keys let views be collected, and its synchronized wrapper lets workers
            // read it safely.
            pedidos.remove(pImageView);
            pImageView.setImageDrawable(null);
            esconder(pCarregando);
            return;
        }

        // For example, a.jpg at 300 becomes a.jpg#300; the same URL at another size is another
        // memory entry, while the disk file is keyed by URL alone and so is shared.
        final String chave = pUrl + "#" + pTamanho;
        // Recorded before the cache check, so even a memory hit cancels an older pending load for
        // this view.
        pedidos.put(pImageView, chave);

        Bitmap bitmapMemoria = mImageCache != null ? mImageCache.getBitmapFromMemCache(chave) : null;
        if (bitmapMemoria != null)
        {
            pImageView.setImageBitmap(bitmapMemoria);
            esconder(pCarregando);
            return;
        }

        pImageView.setImageDrawable(null);
        if (pCarregando != null)
            pCarregando.setVisibility(View.VISIBLE);

        filaTrabalho.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Waits while the list is being flung; an exit request ends the wait.
                synchronized (mPauseWorkLock)
                {
                    while (mPauseWork && !mExitTasksEarly)
                    {
                        try
                        {
                            mPauseWorkLock.wait();
                        }
                        catch (InterruptedException e)
                        {
                            // When interrupted while waiting, the task ends without hiding the
                            // loading view.
                            return;
                        }
                    }
                }

                // Skipped before any disk or network work when an exit was requested or the view
                // has since asked for another key.
                if (mExitTasksEarly || !chave.equals(pedidos.get(pImageView)))
                    return;

                final Bitmap bitmap = obterBitmap(pUrl, pTamanho);
                // Cached even when the view has moved on, so a later request for the same key is
                // answered from memory.
                if (bitmap != null && mImageCache != null)
                    mImageCache.addBitmapToMemCache(chave, bitmap);

                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again on the main thread, because the view may have been given a
                        // new URL while this image was being decoded.
                        if (mExitTasksEarly || !chave.equals(pedidos.get(pImageView)))
                            return;

                        // On failure the view stays empty and only the loading view is hidden.
                        if (bitmap != null)
                            pImageView.setImageBitmap(bitmap);
                        esconder(pCarregando);
                    }
                });
            }
        });
    }

    /**
     * True in onPause: loads not yet done are dropped and their results are not set. False in
     * onResume lets new loads run.
     */
    public void setExitTasksEarly(boolean pSair)
    {
        mExitTasksEarly = pSair;
        // Waking paused workers makes them read the new flag: with true they return at once
        // instead of waiting for a resume.
        setPauseWork(false);
    }

    /**
     * While true, loads wait before reading or downloading anything.
     */
    public void setPauseWork(boolean pPausar)
    {
        synchronized (mPauseWorkLock)
        {
            mPauseWork = pPausar;
            // Only a release wakes the waiters; setting true just makes tasks that reach the lock
            // later wait.
            if (!mPauseWork)
                mPauseWorkLock.notifyAll();
        }
    }

    public void flushCache()
    {
        if (mImageCache != null)
            mImageCache.flush();
    }

    public void closeCache()
    {
        if (mImageCache != null)
            mImageCache.close();
    }

    /**
     * Runs on a worker thread. Null when the download or the decoding fails.
     */
    private Bitmap obterBitmap(String pUrl, int pTamanho)
    {
        // The disk is keyed by URL, so a file saved through any fetcher on the same folder is
        // reused, whatever size it is decoded at.
        byte[] dados = mImageCache != null ? mImageCache.lerDisco(pUrl) : null;
        if (dados == null)
        {
            dados = baixar(pUrl);
            // A download that finishes after an exit request is neither stored nor decoded.
            if (dados == null || mExitTasksEarly)
                return null;
            if (mImageCache != null)
                mImageCache.gravarDisco(pUrl, dados);
        }
        return decodificar(dados, pTamanho);
    }

    /**
     * The bytes at pUrl, or null on an HTTP error or a failed connection. Blocks; ImagemHelper
     * uses it too.
     */
    public static byte[] baixar(String pUrl)
    {
        HttpURLConnection conexao = null;
        InputStream entrada = null;
        try
        {
            // A malformed URL throws MalformedURLException, which is an IOException, so it also
            // yields null.
            conexao = (HttpURLConnection) new URL(pUrl).openConnection();
            conexao.setConnectTimeout(TEMPO_LIMITE);
            conexao.setReadTimeout(TEMPO_LIMITE);
            // Any status other than 200 returns null without reading the body.
            if (conexao.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            entrada = conexao.getInputStream();
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = entrada.read(buffer)) > 0)
                saida.write(buffer, 0, lidos);
            return saida.toByteArray();
        }
        catch (IOException e)
        {
            Log.d(TAG, "erro ao baixar " + pUrl + ": " + e);
            return null;
        }
        finally
        {
            if (entrada != null)
            {
                try
                {
                    entrada.close();
                }
                catch (IOException e)
                {
                }
            }
            if (conexao != null)
                conexao.disconnect();
        }
    }

    /**
     * Halves the picture while both halves stay at least pTamanho, for example a 1600 px wide
     * image asked at 300 is decoded at 400. A size of 0 or less decodes at full size.
     */
    private static Bitmap decodificar(byte[] pDados, int pTamanho)
    {
        BitmapFactory.Options opcoes = new BitmapFactory.Options();
        opcoes.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read into outWidth and outHeight, with no
        // pixels; for bytes that are not an image both are -1, so the loop does not run and the
        // final decode returns null.
        BitmapFactory.decodeByteArray(pDados, 0, pDados.length, opcoes);

        int amostra = 1;
        if (pTamanho > 0)
        {
            // For example, 1000x600 asked at 200: halving once gives 500x300, both at least 200,
            // so amostra becomes 2; halving again would give 250x150, below 200, so the loop stops
            // and the bitmap is about 500x300.
            while ((opcoes.outWidth / (amostra * 2)) >= pTamanho && (opcoes.outHeight / (amostra * 2)) >= pTamanho)
                amostra *= 2;
        }

        opcoes.inJustDecodeBounds = false;
        opcoes.inSampleSize = amostra;
        return BitmapFactory.decodeByteArray(pDados, 0, pDados.length, opcoes);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden loading view also gives up its layout space.
     */
    private static void esconder(View pCarregando)
    {
        if (pCarregando != null)
            pCarregando.setVisibility(View.GONE);
    }
}

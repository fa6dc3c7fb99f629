/*
 * Keeps downloaded images at two levels: the raw file bytes on disk, named by a hash of the URL,
 * and decoded bitmaps in an in-memory LRU keyed by whatever string the caller passes. ImageFetcher
 * reads the disk with lerDisco, writes new downloads with gravarDisco and stores decoded bitmaps
 * in memory. flush trims the folder by last-modified time, which lerDisco refreshes on every hit.
 * After close, the volatile flag turns every method into a no-op or a null result, while the files
 * stay on disk.
 */
package com.valsatro.blogonapp.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Cache of the images loaded by ImageFetcher: the downloaded files in a folder of the app cache
 * dir, shared by every fetcher given the same folder name, plus an optional memory cache of the
 * decoded bitmaps, which belongs to this instance only.
 */
public class ImageCache
{
    private static final String TAG = "ImageCache";

    /**
     * Size the folder is trimmed to on each flush, oldest files first.
     */
    private static final long TAMANHO_MAXIMO_DISCO = 10 * 1024 * 1024;

    private File pastaDisco;
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Volatile so that a close on one thread is seen by loads running on worker threads.
     */
    private volatile boolean fechado;

    /**
     * Settings of a cache: the folder and whether and how big the memory cache is.
     */
    public static class ImageCacheParams
    {
        private File diskCacheDir;
        public boolean memoryCacheEnabled = true;
        /**
         * In kilobytes.
         */
        private int memCacheSize = 5 * 1024;

        /**
         * pNomeUnico names the folder under the app cache dir, for example "blogonappthumbs".
         */
        public ImageCacheParams(Context pContexto, String pNomeUnico)
        {
            diskCacheDir = new File(pContexto.getCacheDir(), pNomeUnico);
        }

        /**
         * Sizes the memory cache as a share of the memory the app may use, for example 0.8f for
         * 80%.
         */
        public void setMemCacheSizePercent(float pPercentual)
        {
            // For example, with a maxMemory of 67108864 bytes and 0.8f, 0.8 * 67108864 / 1024
            // gives 52428.8, which rounds to 52429 KB.
            memCacheSize = Math.round(pPercentual * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    public ImageCache(ImageCacheParams pParametros)
    {
        pastaDisco = pParametros.diskCacheDir;
        // A failed mkdirs is only logged: gravarDisco calls mkdirs again before every write, and a
        // read from a missing folder just finds no file.
        if (!pastaDisco.exists() && !pastaDisco.mkdirs())
            Log.d(TAG, "pasta não criada: " + pastaDisco);

        if (pParametros.memoryCacheEnabled)
        {
            // maxSize is in kilobytes because sizeOf returns kilobytes; once the total passes it,
            // the least recently used bitmaps are evicted.
            mMemoryCache = new LruCache<String, Bitmap>(pParametros.memCacheSize)
            {
                @Override
                protected int sizeOf(String pChave, Bitmap pBitmap)
                {
                    // Counted in kilobytes, like memCacheSize; at least 1 so every entry counts.
                    return Math.max(1, pBitmap.getByteCount() / 1024);
                }
            };
        }
    }

    /**
     * Null when the memory cache is off, the cache is closed or the key is not there.
     */
    public Bitmap getBitmapFromMemCache(String pChave)
    {
        if (mMemoryCache == null || fechado)
            return null;
        // LruCache.get also marks the entry as most recently used, so bitmaps that are asked for
        // often survive eviction longest.
        return mMemoryCache.get(pChave);
    }

    public void addBitmapToMemCache(String pChave, Bitmap pBitmap)
    {
        // LruCache.put throws on a null value, hence the bitmap check; putting a key that is
        // already present replaces its bitmap.
        if (mMemoryCache != null && !fechado && pBitmap != null)
            mMemoryCache.put(pChave, pBitmap);
    }

    /**
     * The bytes saved for pUrl, or null when there are none or the cache is closed.
     */
    public byte[] lerDisco(String pUrl)
    {
        if (fechado)
            return null;

        // The same URL always gives the same file name, so this finds what gravarDisco wrote for
        // it, whichever instance wrote it.
        File arquivo = new File(pastaDisco, obterNomeArquivo(pUrl));
        if (!arquivo.exists())
            return null;

        InputStream entrada = null;
        try
        {
            entrada = new FileInputStream(arquivo);
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = entrada.read(buffer)) > 0)
                saida.write(buffer, 0, lidos);
            // Marks the file as recently used, so a trim removes it last.
            arquivo.setLastModified(System.currentTimeMillis());
            return saida.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A read error counts as a miss, so ImageFetcher downloads the image again.
            return null;
        }
        finally
        {
            fechar(entrada);
        }
    }

    /**
     * Each file is written complete to a temporary name and then renamed, so a reader never sees
     * half a file.
     */
    public void gravarDisco(String pUrl, byte[] pDados)
    {
        if (fechado)
            return;

        File arquivo = new File(pastaDisco, obterNomeArquivo(pUrl));
        // The thread id stops two workers that write the same URL at the same time from sharing
        // one temporary file.
        File temporario = new File(pastaDisco, arquivo.getName() + "." + Thread.currentThread().getId() + ".tmp");
        OutputStream saida = null;
        try
        {
            pastaDisco.mkdirs();
            saida = new FileOutputStream(temporario);
            saida.write(pDados);
            saida.close();
            // Set to null after a successful close so the finally block does not close the stream
            // a second time.
            saida = null;
            // When the rename fails, the temporary file is deleted and whatever file was already
            // at that name stays as it was.
            if (!temporario.renameTo(arquivo))
                temporario.delete();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // On a write error the partial temporary file is deleted, so no half-written file is
            // left in the folder.
            temporario.delete();
        }
        finally
        {
            fechar(saida);
        }
    }

    /**
     * Files are written as soon as each image arrives, so nothing is waiting to be written: the
     * flush only trims the folder back to its size limit.
     */
    public void flush()
    {
        if (fechado)
            return;

        File[] arquivos = pastaDisco.listFiles();
        if (arquivos == null)
            return;

        long total = 0;
        for (File arquivo : arquivos)
            total += arquivo.length();

        if (total <= TAMANHO_MAXIMO_DISCO)
            return;

        // Sorted oldest last-modified first; lerDisco touches a file on every hit, so this order
        // approximates least recently used.
        Arrays.sort(arquivos, new Comparator<File>()
        {
            @Override
            public int compare(File a, File b)
            {
                return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
            }
        });
        // For example, a folder of 12 MB whose two oldest files are 1.5 MB and 1 MB loses both and
        // stops at 9.5 MB; a file that fails to delete is passed over and its size still counts
        // toward the total.
        for (int i = 0; i < arquivos.length && total > TAMANHO_MAXIMO_DISCO; i++)
        {
            long tamanho = arquivos[i].length();
            if (arquivos[i].delete())
                total -= tamanho;
        }
    }

    /**
     * Empties the memory cache. Afterwards this instance neither reads nor writes; the files stay
     * for the other fetchers and the next start.
     */
    public void close()
    {
        if (mMemoryCache != null)
            mMemoryCache.evictAll();
        fechado = true;
    }

    /**
     * MD5 of the url in hex, so any url gives a valid file name.
     */
    private static String obterNomeArquivo(String pUrl)
    {
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // BigInteger with signum 1 reads the 16 digest bytes as a positive number, and %032x
            // pads it with leading zeros to 32 hex digits, so every name has the same length.
            return String.format("%032x", new BigInteger(1, md5.digest(pUrl.getBytes("UTF-8"))));
        }
        catch (NoSuchAlgorithmException e)
        {
            // Falls back to the URL's hashCode as decimal text, which may begin with a minus sign.
            return String.valueOf(pUrl.hashCode());
        }
        catch (IOException e)
        {
            // getBytes throws UnsupportedEncodingException, which is an IOException, for an
            // unknown charset; the same fallback applies.
            return String.valueOf(pUrl.hashCode());
        }
    }

    /**
     * Closes the stream when there is one and ignores errors on close, so cleanup in a finally
     * block never throws.
     */
    private static void fechar(Closeable pStream)
    {
        if (pStream != null)
        {
            try
            {
                pStream.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}

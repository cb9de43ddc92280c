/*
 * Stand-in for LazyList's ImageLoader (not served by any registry): only the members Onrange calls.
 * Loads pictures off the main thread through a memory cache and a file cache in the app's cache
 * folder, and sets them on their ImageView on the main thread.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows pictures from URLs in ImageViews. The app makes a new loader for each picture, so the
 * memory cache, the pending requests and the threads are shared by all loaders.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    /** Up to an eighth of the heap, counted in bytes. */
    private static final LruCache<String, Bitmap> memoria =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String url, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    /** The url each view was last asked to show: a late answer for another url is dropped. */
    private static final Map<ImageView, String> pedidos =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageLoader");
            t.setDaemon(true);
            return t;
        }
    });

    private final File pasta;
    private final Handler principal = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        pasta = new File(context.getCacheDir(), "lazylist");
        pasta.mkdirs();
    }

    /** Shows the picture at url in the view: at once from memory, else once it is loaded. */
    public void DisplayImage(final String url, final ImageView imageView) {
        pedidos.put(imageView, url);
        Bitmap bitmap = memoria.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                if (!url.equals(pedidos.get(imageView))) {
                    return;
                }
                final Bitmap carregado = carregar(url);
                if (carregado == null) {
                    return;
                }
                memoria.put(url, carregado);
                principal.post(new Runnable() {
                    public void run() {
                        if (url.equals(pedidos.get(imageView))) {
                            imageView.setImageBitmap(carregado);
                        }
                    }
                });
            }
        });
    }

    /** Empties the memory cache and the file cache. */
    public void clearCache() {
        memoria.evictAll();
        File[] arquivos = pasta.listFiles();
        if (arquivos != null) {
            for (File arquivo : arquivos) {
                arquivo.delete();
            }
        }
    }

    /** The picture from the file cache, else downloaded into it; null when it cannot be had. */
    private Bitmap carregar(String url) {
        File arquivo = new File(pasta, String.valueOf(url.hashCode()));
        if (arquivo.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(arquivo.getPath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        File temporario = null;
        try {
            HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
            conexao.setConnectTimeout(30000);
            conexao.setReadTimeout(30000);
            conexao.setInstanceFollowRedirects(true);
            if (conexao.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, url + ": HTTP " + conexao.getResponseCode());
                conexao.disconnect();
                return null;
            }
            // Written aside and renamed, so a file in the cache is always whole.
            pasta.mkdirs();
            temporario = File.createTempFile("img", ".tmp", pasta);
            InputStream in = conexao.getInputStream();
            OutputStream out = new FileOutputStream(temporario);
            try {
                byte[] buffer = new byte[8192];
                int lidos;
                while ((lidos = in.read(buffer)) != -1) {
                    out.write(buffer, 0, lidos);
                }
            } finally {
                out.close();
                in.close();
                conexao.disconnect();
            }
            if (!temporario.renameTo(arquivo)) {
                arquivo = temporario;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(arquivo.getPath());
            if (bitmap == null) {
                arquivo.delete();
            }
            return bitmap;
        } catch (IOException e) {
            Log.w(TAG, url + ": " + e);
            if (temporario != null) {
                temporario.delete();
            }
            return null;
        }
    }
}

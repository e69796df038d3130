/*
 * Loads images from bundled files or remote URLs as TextureRegions and memoizes them through
 * abstract get and put hooks, which subclasses implement along with the download itself.
 * getExternal merges concurrent requests for one key: the first caller starts a background task
 * and later callers queue their callbacks. Completion is posted to the application thread, where
 * the pixmap is scaled or clipped and cached, or the key is marked failed; the queue is then
 * drained. Shared state is guarded by synchronizing on the cache instance, and the widget helpers
 * wrap getExternal to swap drawables when a region arrives.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.drawable.DrawableFactory;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * To load image from the internal or external source
 */
public abstract class TextureCache implements Disposable {
    /**
     * Keys whose load failed; both lookups check this set before the cache, so a failed key is
     * answered with the error region and never retried.
     */
    protected final Set<String> errorRegions = new HashSet<>();
    /**
     * Callbacks waiting on an in-flight load; the entry is removed by notifyLoadingCompleted, so a
     * non-empty list means a download is already running.
     */
    protected final Map<String, List<TextureCallback>> loadingImageByKey = new HashMap<>();

    public interface TextureCallback {
        void done(TextureRegion region);
    }

    /**
     * Scales the pixmap down to the given size (or always, when clipping), optionally clips it to a circle,
     * and caches the result under the key.
     */
    protected TextureRegion cacheTexture(String key, Pixmap pixmap, int width, int height, boolean clip) {
        Pixmap resizedPixmap = pixmap;

        // Scaling needs both sizes positive; without clipping an image is only shrunk, never
        // enlarged, and aspect ratio is not kept. Example: 200x100 with 64x64 becomes 64x64, while
        // 32x32 stays as is; clipping forces RGBA8888 so alpha can be written.
        if ((width > 0) && (height > 0) && (clip || (pixmap.getWidth() > width || pixmap.getHeight() > height))) {
            resizedPixmap = new Pixmap(width, height, clip ? Pixmap.Format.RGBA8888 : pixmap.getFormat());
            resizedPixmap.drawPixmap(pixmap,
                    0, 0, pixmap.getWidth(), pixmap.getHeight(),
                    0, 0, resizedPixmap.getWidth(), resizedPixmap.getHeight());
            // The incoming pixmap is owned here: it is disposed either now or below as
            // resizedPixmap.
            pixmap.dispose();

            if (clip) {
                clipPixmap(resizedPixmap);
            }
        }

        TextureRegion region = putCachedRegion(key, resizedPixmap);
        // putCachedRegion has to take the pixel data into its own texture, because the pixmap is
        // disposed right after it returns.
        resizedPixmap.dispose();

        return region;
    }

    private TextureRegion getErrorRegion() {
        return ((TextureRegionDrawable)GU.getDrawable("error")).getRegion();
    }

    public TextureRegion getInternal(String name) {
        // The 'I' prefix keeps internal keys apart from external ones, which start with 'E'.
        String key = 'I' + name;

        synchronized (this) {
            if (errorRegions.contains(key)) {
                return getErrorRegion();
            }

            TextureRegion region = getCachedRegion(key);
            if (region != null) {
                return region;
            }

            // Loaded synchronously under the lock; a failure here throws to the caller instead of
            // being recorded in errorRegions.
            Pixmap pixmap = new Pixmap(Gdx.files.internal("img/" + name));
            return cacheTexture(key, pixmap, 0, 0, false);
        }
    }

    public void getExternal(String url, TextureCallback callback, int w, int h, boolean clip) {
        if (url == null || url.isEmpty()) {
            callback.done(getErrorRegion());
            return;
        }

        // The key holds the clip flag and width but not height, so requests differing only in
        // height share an entry. Example: url "a.png", w 64, clip true gives "EC64a.png".
        String key = 'E' + (clip ? "C" : "") + w + StringUtil.nvl(url, "");
        boolean downloading = false;
        synchronized (this) {
            if (errorRegions.contains(key)) {
                callback.done(getErrorRegion());
                return;
            }

            TextureRegion region = getCachedRegion(key);
            if (region != null) {
                callback.done(region);
                return;
            }

            List<TextureCallback> callbackList = loadingImageByKey.get(key);
            if (callbackList == null) {
                callbackList = new LinkedList<>();
                loadingImageByKey.put(key, callbackList);
            }

            // The list is new and empty only for the first request of a key, so only that caller
            // starts the download; the rest just queue.
            downloading = callbackList.isEmpty();
            callbackList.add(callback);
        }

        // The download is submitted outside the lock so other threads are not blocked while it
        // runs.
        if (downloading) {
            GU.submit(new Runnable() {
                public void run() {
                    try {
                        String realUrl = url.trim();
                        // Protocol-relative URLs get an https scheme; anything not starting with
                        // "http" is treated as a path under GU.cdn.
                        if(realUrl.startsWith("//")) {
                            realUrl = "https:" + realUrl;
                        }
                        else if(!realUrl.startsWith("http")) {
                            realUrl = GU.cdn + url;
                        }
                        loadExternalImage(realUrl, new ArgCallback<Pixmap>() {
                            @Override
                            public void call(final Pixmap content) {
                                // Caching and callbacks run on the application thread via
                                // postRunnable, where libGDX allows textures to be created.
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadExternalImageCompleted(key, content, w, h, clip);
                                    }
                                });
                            }
                        });
                    } catch (Exception ex) {
                        // Any exception while preparing or starting the load marks the key failed
                        // on the application thread, which also releases queued callbacks.
                        ex.printStackTrace();
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (TextureCache.this) {
                                    putErrorTexture(key);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    protected void loadExternalImageCompleted(String key, Pixmap pixmap, int width, int height, boolean clip) {
        synchronized (TextureCache.this) {
            // A null pixmap is how loadExternalImage reports failure.
            if (pixmap == null) {
                putErrorTexture(key);
                return;
            }

            try {
                TextureRegion region = cacheTexture(key, pixmap, width, height, clip);
                notifyLoadingCompleted(key, region);
            } catch (Exception ex) {
                // If scaling or caching throws, waiting callbacks still receive the error region,
                // so none is left pending.
                ex.printStackTrace();
                putErrorTexture(key);
            }
        }
    }

    /**
     * Loads the image from the given URL and passes the pixmap (or null on failure) to the callback
     */
    public abstract void loadExternalImage(String url, ArgCallback<Pixmap> callback) throws Exception;

    protected abstract TextureRegion getCachedRegion(String key);

    protected abstract TextureRegion putCachedRegion(String key, Pixmap pixmap);

    private void putErrorTexture(String key) {
        // Callers already hold the lock; the key is recorded as failed before callbacks run, so a
        // request made from inside a callback gets the error region at once.
        Gdx.app.log("TC", "Loading image " + key + " failed");
        errorRegions.add(key);

        notifyLoadingCompleted(key, getErrorRegion());
    }

    private void notifyLoadingCompleted(String key, TextureRegion region) {
        // Removing the list guarantees each queued callback fires once; a later request finds the
        // cache, the error set or a fresh list.
        List<TextureCallback> callbackList = loadingImageByKey.remove(key);

        if (callbackList != null) {
            for (TextureCallback callback : callbackList) {
                callback.done(region);
            }
        }
    }

    public Image createExternalImage(String url, DrawableFactory drawableFactory, int width, int height) {
        return createExternalImage(url, drawableFactory, width, height, false);
    }

    public Image createExternalImage(String url, DrawableFactory drawableFactory, int width, int height, boolean clip) {
        return createExternalImage(url, drawableFactory, width, height, width, height, clip);
    }

    public Image createExternalImage(String url, DrawableFactory drawableFactory, int width, int height, final int pw, final int ph, boolean clip) {
        // Preferred size is fixed at pw by ph, so layout does not shift when the placeholder is
        // replaced by the loaded drawable.
        Image image = new VisImage("empty") {
            @Override
            public float getPrefWidth() {
                return pw;
            }

            @Override
            public float getPrefHeight() {
                return ph;
            }
        };
        // The callback may run immediately when the region is cached or failed, otherwise later on
        // the application thread.
        changeExternalImage(image, url, drawableFactory, width, height, clip);

        return image;
    }

    public void changeExternalImage(final Image image, String url, final DrawableFactory drawableFactory, int width, int height, boolean clip) {
        getExternal(url, new TextureCallback() {
            @Override
            public void done(TextureRegion region) {
                Drawable drawable = new TextureRegionDrawable(region);
                // The optional factory wraps the plain region drawable before it is shown.
                drawable = drawableFactory != null ? drawableFactory.create(drawable) : drawable;

                image.setDrawable(drawable);
            }
        }, width, height, clip);
    }

    public void changeExternalImageButton(final ImageButton button, String url, int width, int height, boolean clip) {
        getExternal(url, new TextureCallback() {
            @Override
            public void done(TextureRegion region) {
                // Only the up image of the button's current style is replaced.
                button.getStyle().imageUp = new TextureRegionDrawable(region);
            }
        }, width, height, clip);
    }

    public static void clipPixmap(Pixmap pixmap) {
        // Blending is off so written pixels overwrite rather than mix with existing ones.
        pixmap.setBlending(Pixmap.Blending.None);
        float width = pixmap.getWidth();
        float height = pixmap.getHeight();

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float centerXRatio = (x / width) - 0.5f;
                float centerYRatio = (y / height) - 0.5f;
                // Four times the squared offset from the centre: 1 on the inscribed ellipse, 0 at
                // the centre.
                float alpha = (centerXRatio * centerXRatio + centerYRatio * centerYRatio) * 4;

                if (alpha > 1) {
                    // Outside the ellipse the pixel becomes fully transparent.
                    pixmap.drawPixel(x, y, 0);
                    continue;
                }

                if (alpha > 0.95) {
                    // A thin rim fades alpha from 255 to 0 while keeping RGB in the upper three
                    // bytes. Example: value 0.975 gives 0.025 * 255 / 0.05 = 127.5, stored as 127.
                    pixmap.drawPixel(x, y, (int) ((1 - alpha) * 255 / 0.05f) | (pixmap.getPixel(x, y) & 0xffffff00));
                    continue;
                }
            }
        }
    }
}

/*
 * Caches texture regions in memory by string key and turns downloaded image bytes into pixmaps.
 * loadExternalImage fetches bytes through RemoteContentUtil, then decodes them and calls the
 * callback on the libGDX application thread. The callback receives the pixmap, or null when no
 * content arrived or decoding threw. putCachedRegion wraps a pixmap in a filtered texture and
 * stores its region under the key, and dispose frees each stored texture.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.util.RemoteContentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Texture cache that keeps regions in memory and loads external images through RemoteContentUtil
 */
public class TextureCacheImpl extends TextureCache {
    protected final Map<String, TextureRegion> cachedRegion = new HashMap<>();

    @Override
    public void loadExternalImage(String url, final ArgCallback<Pixmap> callback) throws Exception {
        RemoteContentUtil.getContent(url, new ArgCallback<byte[]>() {
            @Override
            public void call(final byte[] content) throws Exception {
                // Moves decoding and the callback off the thread that delivered the bytes and onto
                // the thread that runs the render loop.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Pixmap pixmap = null;
                        try {
                            if (content != null) {
                                try {
                                    pixmap = new Pixmap(content, 0, content.length);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // Runs even after a failed decode, so callers must handle a null
                            // pixmap; their exceptions are only printed.
                            callback.call(pixmap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected TextureRegion getCachedRegion(String key) {
        return cachedRegion.get(key);
    }

    @Override
    protected TextureRegion putCachedRegion(String key, Pixmap pixmap) {
        // Each texture holds native memory that only dispose releases.
        Texture texture = new Texture(pixmap);
        texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);

        TextureRegion region = new TextureRegion(texture);
        cachedRegion.put(key, region);

        return region;
    }

    @Override
    public void dispose() {
        for (TextureRegion region : cachedRegion.values()) {
            region.getTexture().dispose();
        }
    }
}

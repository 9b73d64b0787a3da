package com.velvolor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.drawable.DrawableFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Textures loaded once and kept until dispose(): internal files by path, and downloaded images
 * by URL. Downloads arrive as bytes through the app, are decoded to a Pixmap and uploaded on the
 * GL thread.
 */
public class TextureCache {

    /**
     * Receives a downloaded image as a drawable, or null (see getExternal).
     */
    public interface TextureCallback {
        void call(Drawable drawable) throws Exception;
    }

    private final Map<String, TextureRegion> internal = new HashMap<>();
    private final Map<String, TextureRegion> external = new HashMap<>();

    public TextureRegion getInternal(String path) {
        TextureRegion region = internal.get(path);
        if (region == null) {
            Texture texture = new Texture(Gdx.files.internal(path));
            texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
            region = new TextureRegion(texture);
            internal.put(path, region);
        }
        return region;
    }

    /**
     * Downloads an image and hands its Pixmap to the callback on the GL thread; the callback owns
     * and disposes it. A failed download or undecodable data gives null. Nothing is cached.
     */
    public void loadExternalImage(final String url, final ArgCallback<Pixmap> callback) throws Exception {
        GU.getApp().loadUrlToByteArray(url, data -> Gdx.app.postRunnable(() -> {
            Pixmap pixmap = null;
            if (data != null) {
                try {
                    pixmap = new Pixmap(data, 0, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                callback.call(pixmap);
            } catch (Exception e) {
                GU.handleException(e);
            }
        }));
    }

    /**
     * Gives the callback the image at url, downloaded once and cached by URL, as a drawable whose
     * minimum size is width x height (the image's own size when either is 0). When the image can't
     * be had the callback gets the skin's "error" drawable if corrupted is set, else null.
     */
    public void getExternal(final String url, final TextureCallback callback, final int width, final int height, final boolean corrupted) {
        try {
            TextureRegion cached = external.get(url);
            if (cached != null) {
                callback.call(sized(cached, width, height));
                return;
            }
            loadExternalImage(url, pixmap -> {
                TextureRegion region = external.get(url);
                if (pixmap != null) {
                    if (region == null) {
                        Texture texture = new Texture(pixmap);
                        texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
                        region = new TextureRegion(texture);
                        external.put(url, region);
                    }
                    pixmap.dispose();
                }
                if (region != null) {
                    callback.call(sized(region, width, height));
                } else {
                    callback.call(corrupted ? GU.getDrawable("error") : null);
                }
            });
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    /**
     * Shows the image at url in the given Image once it has loaded, through the factory if one is
     * given.
     */
    public void changeExternalImage(final Image image, String url, final DrawableFactory f, int width, int height, boolean corrupted) {
        getExternal(url, drawable -> {
            if (drawable != null) {
                image.setDrawable(f == null ? drawable : f.create(drawable));
            }
        }, width, height, corrupted);
    }

    public Image createExternalImage(String url, DrawableFactory f, int width, int height) {
        return createExternalImage(url, f, width, height, false);
    }

    /**
     * An Image of width x height that shows the image at url once it has loaded.
     */
    public Image createExternalImage(String url, DrawableFactory f, int width, int height, boolean corrupted) {
        Image image = new Image();
        image.setSize(width, height);
        changeExternalImage(image, url, f, width, height, corrupted);
        return image;
    }

    /**
     * An Image of width x height until the image at url has loaded; it then takes the image's own
     * size, scaled down to fit widthCap x heightCap.
     */
    public Image createExternalImage(String url, final DrawableFactory f, final int widthCap, final int heightCap, int width, int height, boolean corrupted) {
        final Image image = new Image();
        image.setSize(width, height);
        getExternal(url, drawable -> {
            if (drawable == null) {
                return;
            }
            float scale = Math.min(1, Math.min(widthCap / drawable.getMinWidth(), heightCap / drawable.getMinHeight()));
            image.setDrawable(f == null ? drawable : f.create(drawable));
            image.setSize(drawable.getMinWidth() * scale, drawable.getMinHeight() * scale);
        }, 0, 0, corrupted);
        return image;
    }

    public void dispose() {
        for (TextureRegion region : internal.values()) {
            region.getTexture().dispose();
        }
        for (TextureRegion region : external.values()) {
            region.getTexture().dispose();
        }
        internal.clear();
        external.clear();
    }

    private static Drawable sized(TextureRegion region, int width, int height) {
        TextureRegionDrawable drawable = new TextureRegionDrawable(region);
        if (width > 0 && height > 0) {
            drawable.setMinSize(width, height);
        }
        return drawable;
    }
}

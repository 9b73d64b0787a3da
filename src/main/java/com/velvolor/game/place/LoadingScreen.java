/*
 * Shows a loading image with a progress bar whose foreground is clipped to a width that follows
 * the progress. Callers push real values through updateLoadingProgress, and act re-sends the last
 * value every frame so the bar keeps creeping forward between updates. dispose releases the
 * textures and turns any later update into a no-op.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.velvolor.game.App;
import com.velvolor.game.ui.ClipGroup;
import com.kotcrab.vis.ui.widget.VisImage;

public class LoadingScreen extends Group implements Disposable {
    /**
     * Milliseconds for the extrapolated bar to grow by a whole length when no new value arrives.
     */
    private final static float EXPECTED_DURATION = 3000.0f;

    /**
     * Last reported progress and the time it was set; a zero time means the clock has not started.
     */
    private float currentProgress;
    private long currentProgressUpdateTime;

    private Texture loadingBgTexture;
    private Texture loadingBarBgTexture;
    private Texture loadingBarFgTexture;

    private ClipGroup loadingBarFgClipGroup;

    public LoadingScreen() {
        loadingBgTexture = App.loadInternalTexture("bg_loading", "jpg");
        loadingBarBgTexture = App.loadInternalTexture("loading_bar_bg");
        loadingBarFgTexture = App.loadInternalTexture("loading_bar_fg");

        VisImage loadingBgImage = new VisImage(loadingBgTexture);
        VisImage loadingBarBgImage = new VisImage(loadingBarBgTexture);
        VisImage loadingBarFgImage = new VisImage(loadingBarFgTexture);

        loadingBarFgClipGroup = new ClipGroup();
        loadingBarFgClipGroup.addActor(loadingBarFgImage);

        loadingBarBgImage.setSize(loadingBarBgTexture.getWidth(), loadingBarBgTexture.getHeight());
        loadingBarFgImage.setSize(loadingBarFgTexture.getWidth(), loadingBarFgTexture.getHeight());

        loadingBgImage.setPosition(0, 0, Align.center);
        loadingBarBgImage.setPosition(0, -292, Align.center);
        loadingBarFgClipGroup.setSize(loadingBarFgTexture.getWidth(), loadingBarFgTexture.getHeight());
        loadingBarFgClipGroup.setPosition(-1, -291, Align.center);

        addActor(loadingBgImage);
        addActor(loadingBarBgImage);
        addActor(loadingBarFgClipGroup);

        // The first call starts the clock, because the timestamp is still zero.
        updateLoadingProgress(0);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Re-sending the unchanged value keeps the stored timestamp, so only the elapsed-time term
        // grows each frame.
        updateLoadingProgress(currentProgress);
    }

    public void updateLoadingProgress(float progress) {
        if (loadingBarBgTexture == null) { // textures already disposed
            return;
        }

        final long currentTime = System.currentTimeMillis();

        if (progress != currentProgress || (currentProgressUpdateTime == 0)) {
            currentProgress = progress;
            currentProgressUpdateTime = currentTime;
        }

        // Adds elapsed time over the expected duration; a stored 0.5 with 600 ms elapsed becomes
        // 0.5 + 0.2 = 0.7.
        progress += ((float) (currentTime - currentProgressUpdateTime)) / EXPECTED_DURATION;
        // Maps progress across the background width minus two, plus one; with a 402-pixel
        // background, 0.7 gives 0.7 × 400 + 1 = 281.
        loadingBarFgClipGroup.setWidth(progress * (loadingBarBgTexture.getWidth() - 2) + 1);
    }

    @Override
    public void dispose() {
        // Each texture is disposed once and nulled, so a repeated dispose does nothing more.
        if (loadingBgTexture != null) {
            loadingBgTexture.dispose();
            loadingBgTexture = null;
        }

        if (loadingBarBgTexture != null) {
            loadingBarBgTexture.dispose();
            loadingBarBgTexture = null;
        }

        if (loadingBarFgTexture != null) {
            loadingBarFgTexture.dispose();
            loadingBarFgTexture = null;
        }
    }
}

/*
 * Opens the event dialog for a list of side banners and the banner to start on. If no list was
 * given and the current place is the lobby, it reuses the lobby's banners. Outside the lobby it
 * loads the banners itself, starts loading each banner image, and reschedules this same callback
 * about 0.1 s later; that run skips the loading branch because the list is now set. Whenever the
 * list is filled here and is not empty, its first banner becomes the active one.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.place.EventDialog;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.game.ui.SideBanner;

import java.util.LinkedList;

public class ShowEventCallback implements Callback {
    /**
     * Both fields are mutable because call fills them on the first run and reads them on the
     * rescheduled run.
     */
    private SideBanner activeSideBanner;
    private LinkedList<SideBanner> sideBanners;

    public ShowEventCallback(SideBanner activeSideBanner, LinkedList<SideBanner> sideBanners) {
        this.activeSideBanner = activeSideBanner;
        this.sideBanners = sideBanners;
    }

    @Override
    public void call() throws Exception {
        if (this.sideBanners == null) {
            if (!(GU.currentPlace instanceof LobbyImpl)) {
                // The return below skips the dialog for now; it is shown by the rescheduled call
                // once the list has arrived.
                LobbyImpl.loadSideBanner(new ArgCallback<LinkedList<SideBanner>>() {
                    @Override
                    public void call(LinkedList<SideBanner> loadedBanners) throws Exception {
                        sideBanners = loadedBanners;
                        for (final SideBanner sideBanner : sideBanners) {
                            // Each image loads on its own; a null pixmap gets an error-icon button
                            // so that the banner still has an actor.
                            GU.getApp().tc.loadExternalImage(sideBanner.image, new ArgCallback<Pixmap>() {
                                @Override
                                public void call(Pixmap pixmap) {
                                    if (pixmap == null) {
                                        sideBanner.actor = UI.createImageButton(GU.getDrawable("error"));
                                    } else {
                                        // The texture is kept on the banner, and the pixmap is
                                        // disposed once the texture has been made from it.
                                        sideBanner.texture = new Texture(pixmap);
                                        sideBanner.texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
                                        pixmap.dispose();
                                        sideBanner.actor = UI.createImageButton(new TextureRegionDrawable(sideBanner.texture));
                                    }
                                    String directLink = sideBanner.directLink;
                                    if (directLink != null && !directLink.isEmpty()) {
                                        // A banner with a non-empty direct link opens it, after
                                        // player data substitution, when its actor is clicked.
                                        GU.addClickCallback(sideBanner.actor, new OpenCustomizedUriCallback(directLink));
                                    }
                                    boolean visible = true;
                                    for (SideBanner banner : sideBanners) {
                                        if (banner.actor == null) {
                                            visible = false;
                                            break;
                                        }
                                    }
                                }
                            });
                        }
                        if (sideBanners != null && !sideBanners.isEmpty()) {
                            activeSideBanner = sideBanners.get(0);
                        }
                        // The dialog is opened by scheduling this callback again instead of
                        // calling it directly, so it runs on a later tick after this loader
                        // callback returns.
                        GU.schedule(ShowEventCallback.this, 0.1f);
                    }
                });
                return;
            } else {
                sideBanners = ((LobbyImpl) GU.currentPlace).sideBanners;
                if (sideBanners != null && !sideBanners.isEmpty()) {
                    activeSideBanner = sideBanners.get(0);
                }
            }
        }
        // A null list at this point, such as a lobby with no banners, shows nothing; an empty list
        // still opens the dialog, with activeSideBanner left as it was.
        if (sideBanners != null) {
            GU.showDialog(new EventDialog(activeSideBanner, sideBanners));
        }
    }
}

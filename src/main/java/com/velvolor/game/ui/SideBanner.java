package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Map;

/**
 * An event banner from GET_SIDE_BANNER. It is shown from appearFrom to appearTo (ms); the event
 * itself runs from startEventTime to endEventTime. actions maps a URI to its button caption. The
 * lobby and the event dialog set actor and texture once the image has loaded.
 */
public class SideBanner {
    public final String id;
    public final String image;
    public final String title;
    public final String content;
    public final long startEventTime;
    public final long endEventTime;
    public final long appearFrom;
    public final long appearTo;
    public final Map<String, String> actions;
    public final String directLink;
    public Actor actor;
    public Texture texture;

    public SideBanner(String id, String image, String title, String content, long startEventTime, long endEventTime,
                      long appearFrom, long appearTo, Map<String, String> actions, String directLink) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.content = content;
        this.startEventTime = startEventTime;
        this.endEventTime = endEventTime;
        this.appearFrom = appearFrom;
        this.appearTo = appearTo;
        this.actions = actions;
        this.directLink = directLink;
    }

    public boolean isExpired(long now) {
        return now >= appearTo;
    }

    public boolean isUpcoming(long now) {
        return now < appearFrom;
    }
}

package com.velvolor.game.core;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import java.util.Map;
import java.util.TreeMap;

/**
 * A chip of one denomination, drawn with the atlas region "chip@&lt;denomination&gt;". The
 * denominations are the ones the atlas has regions for.
 */
public class Chip extends Image {
    private static final TreeMap<Integer, TextureRegion> regionByDenomination = new TreeMap<>();

    public final int denomination;

    /**
     * Collects the "chip@&lt;denomination&gt;" regions of the atlas.
     */
    public static void init(TextureAtlas atlas) {
        regionByDenomination.clear();
        for (TextureAtlas.AtlasRegion region : atlas.getRegions()) {
            if (region.name.startsWith("chip@")) {
                regionByDenomination.put(Integer.parseInt(region.name.substring("chip@".length())), region);
            }
        }
    }

    /**
     * The denominations, smallest first.
     */
    public static Integer[] getDenominations() {
        return regionByDenomination.keySet().toArray(new Integer[0]);
    }

    /**
     * A value with no region of its own is drawn as the largest denomination below it.
     */
    public Chip(int denomination) {
        super(findRegion(denomination));
        this.denomination = denomination;
        setSize(getPrefWidth(), getPrefHeight());
        setOrigin(Align.center);
        setTouchable(Touchable.disabled);
    }

    private static TextureRegion findRegion(int denomination) {
        final Map.Entry<Integer, TextureRegion> entry = regionByDenomination.floorEntry(denomination);
        return entry != null ? entry.getValue() : regionByDenomination.firstEntry().getValue();
    }
}

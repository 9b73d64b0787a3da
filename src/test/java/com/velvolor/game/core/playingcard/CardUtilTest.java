/*
 * Checks both directions of the mapping between the server's card bytes and client card ids, for
 * every id up to the closed card. It also checks that the deck atlas in the assets folder has a
 * region named card@ plus id for each of those ids.
 */
package com.velvolor.game.core.playingcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** Card ids: the server's bytes to client ids (rank * 4 + suit, 52 the back) and back, and their deck regions. */
public class CardUtilTest {

    @Test
    public void mapsServerIdsToClientIdsAndBack() {
        // The round trip from server id to client id and back must give the starting byte again
        // for each id, the back included.
        for (byte svrId = 0; svrId <= CardUtil.CLOSED_CARD_ID; svrId++) {
            byte id = CardUtil.idBySvrId.get(svrId);
            assertEquals(svrId, (byte) CardUtil.svrIdById.get(id));
        }
        // 2 of spades, 3 of clubs, ace of hearts, the back
        assertArrayEquals(new byte[] {0, 5, 51, 52}, CardUtil.svrIdsToIds(new byte[] {0, 5, 51, 52}));
    }

    @Test
    public void deckHasARegionForEveryClientId() {
        File deck = new File("src/main/assets/deck.atlas");
        // Only parses the atlas text, so no textures are loaded and no graphics context is needed.
        // The last argument leaves the images unflipped.
        TextureAtlas.TextureAtlasData data = new TextureAtlas.TextureAtlasData(new FileHandle(deck), new FileHandle(deck.getParentFile()), false);
        Set<String> names = new HashSet<>();
        for (TextureAtlas.TextureAtlasData.Region region : data.getRegions()) names.add(region.name);
        for (int id = 0; id <= CardUtil.CLOSED_CARD_ID; id++) {
            assertTrue("card@" + id, names.contains("card@" + id));
        }
    }
}

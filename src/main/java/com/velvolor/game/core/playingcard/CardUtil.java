package com.velvolor.game.core.playingcard;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the server's card bytes to client card ids.
 * <p>
 * A client card id is rank * 4 + suit, rank 0..12 standing for 2, 3, ..., 10, J, Q, K, A and suit
 * 0..3 for spade, club, diamond, heart; 52 is the closed card (the back). deck.atlas names its
 * regions card@&lt;clientId&gt;.
 * <p>
 * The server sends a card as one byte in the same encoding: 0..51 for a face, 52 for a closed card.
 * The HL card dialog shows the server's bytes without converting them, so the two encodings are
 * kept equal; everything else goes through these maps.
 */
public class CardUtil {
    public static final byte CLOSED_CARD_ID = 52;

    public static final Map<Byte, Byte> idBySvrId = new HashMap<>();
    /** The reverse of idBySvrId, for the cards the client sends. */
    public static final Map<Byte, Byte> svrIdById = new HashMap<>();

    static {
        for (byte id = 0; id <= CLOSED_CARD_ID; id++) {
            idBySvrId.put(id, id);
            svrIdById.put(id, id);
        }
    }

    public static byte[] svrIdsToIds(byte[] svrIds) {
        byte[] ids = new byte[svrIds.length];
        for (int i = 0; i < svrIds.length; i++) ids[i] = idBySvrId.get(svrIds[i]);
        return ids;
    }
}

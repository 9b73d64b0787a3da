package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.OutboundMessage;

import java.util.TreeSet;

/**
 * A game table's chat: the chat box plus a strip of the effect atlas's "emoticon<x>" images. A
 * tapped emoticon goes to the server as EMOTICON (x), to be shown on the sender's seat, and the
 * box closes so the table shows.
 */
public class TableChatBox extends ChatBox {

    public TableChatBox(byte channel) throws Exception {
        super(channel);
        TextureAtlas atlas = ((App) GU.getApp()).effectAtlas;
        TreeSet<String> emoticons = new TreeSet<>();
        for (TextureAtlas.AtlasRegion region : atlas.getRegions()) {
            if (region.name.startsWith("emoticon")) {
                emoticons.add(region.name.substring("emoticon".length()));
            }
        }
        VisTable emoticonTable = new VisTable();
        emoticonTable.defaults().size(56).padRight(4);
        for (final String emoticon : emoticons) {
            emoticonTable.add(UI.createImageButton(UI.getDrawable(atlas, "emoticon" + emoticon), () -> sendEmoticon(emoticon)));
        }
        VisScrollPane emoticonPane = new VisScrollPane(emoticonTable);
        emoticonPane.setScrollingDisabled(false, true);
        row();
        add(emoticonPane).growX().padTop(4);
    }

    private void sendEmoticon(String emoticon) {
        OutboundMessage request = new OutboundMessage("EMOTICON");
        request.writeAscii(emoticon);
        GU.send(request, new DefaultResponseHandler(), true, false);
        remove();
    }
}

package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.Artist;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.Date;
import java.util.LinkedList;

/**
 * Private messages: the inbox (newest first, the next page loaded when scrolled to the end), the
 * message tapped, and a form to send one. While open it is IM.instance, and messages pushed by
 * PM.CREATE go to the top of the inbox.
 * <p>PM.LIST: long maxId (-1 = first page), byte pageSize. Reply: byte n, n x (long id, string
 * senderName, string text, long time ms, byte read (1 = read)), byte more (1 = more pages).
 * <p>PM.READ: long id. Nothing is read from the reply (the server then pushes PM.UNREAD).
 * <p>PM.SEND: string recipient (nick name), string text. Nothing is read from the reply.
 */
public class IM extends AppDialog {
    public static IM instance;

    private static final Color UNREAD_COLOR = new Color(0xffcc00ff);
    private final VisTable inbox = new VisTable();
    private final LinkedList<Actor> rows = new LinkedList<>();
    private final VisLabel messageLabel = new VisLabel("");
    private final VisTextField recipientField = new VisTextField();
    private final VisTextField textField = new VisTextField();
    private long maxId = -1;
    private boolean fullyLoaded = false;

    public IM(String recipient) {
        super(GU.getString("IM"), true);
        instance = this;
        recipientField.setMessageText(GU.getString("IM.RECIPIENT"));
        textField.setMessageText(GU.getString("IM.TEXT"));
        setRecipient(recipient);
    }

    public void setRecipient(String recipient) {
        if (recipient != null) recipientField.setText(recipient);
    }

    @Override
    protected void createUI(Table content) {
        inbox.top().defaults().growX().pad(4f, 8f, 4f, 8f);
        final ScrollPane inboxPane = new ScrollPane(inbox);
        inboxPane.setScrollingDisabled(true, false);
        inboxPane.addListener(event -> {
            if (inboxPane.getScrollPercentY() == 1) loadMore();
            return false;
        });
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.topLeft);
        ScrollPane messagePane = new ScrollPane(messageLabel);
        messagePane.setScrollingDisabled(true, false);

        Table right = new VisTable();
        right.defaults().space(16f).growX();
        right.add(messagePane).height(300f).row();
        right.add(recipientField).height(66f).row();
        right.add(textField).height(66f).row();
        right.add(UI.createTextButton(GU.getString("IM.SEND"), Artist.getActionButtonStyle(), this::send)).size(175f, 66f).right();
        content.add(inboxPane).size(420f, 500f).top();
        content.add(right).width(560f).top();
        loadMore();
    }

    private void loadMore() {
        if (fullyLoaded) return;
        try {
            OutboundMessage m = new OutboundMessage("PM.LIST");
            m.writeLong(maxId);
            m.writeByte((byte) 20);
            GU.send(m, new ResponseProcessor() {
                @Override
                public void process(InboundMessage in) throws Exception {
                    for (int i = in.readByte(); i > 0; i--) {
                        maxId = in.readLong();
                        addMessage(maxId, in.readString(), in.readString(), in.readLong(), in.readByte() == 1, false);
                    }
                    fullyLoaded = in.readByte() != 1;
                }
            }, true, true);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    public void messageReceived(long from, String fromName, String text) {
        // A pushed message has no id yet, so it is not marked read on the server from here.
        addMessage(0, fromName, text, System.currentTimeMillis(), false, true);
    }

    private void addMessage(final long id, final String sender, final String text, long time, boolean read, boolean atTop) {
        final String date = StringUtil.formatDate(new Date(time), "dd/MM/yyyy HH:mm");
        final VisLabel senderLabel = new VisLabel(sender, "medium");
        if (!read) senderLabel.setColor(UNREAD_COLOR);
        VisLabel preview = new VisLabel(date + "  " + (text.length() > 30 ? text.substring(0, 28) + "..." : text), "small");
        Table row = new VisTable();
        row.add(senderLabel).left().row();
        row.add(preview).left();
        GU.addClickCallback(row, () -> {
            messageLabel.setText(sender + "  " + date + "\n\n" + text);
            setRecipient(sender);
            if (id > 0 && senderLabel.getColor().equals(UNREAD_COLOR)) {
                OutboundMessage m = new OutboundMessage("PM.READ");
                m.writeLong(id);
                GU.send(m, null, true, true);
            }
            senderLabel.setColor(Color.WHITE);
        });
        if (atTop) rows.addFirst(row);
        else rows.addLast(row);
        inbox.clearChildren();
        for (Actor r : rows) inbox.add(r).row();
    }

    private void send() throws Exception {
        String recipient = recipientField.getText().trim();
        String text = textField.getText().trim();
        if (recipient.isEmpty() || text.isEmpty()) return;
        OutboundMessage m = new OutboundMessage("PM.SEND");
        m.writeString(recipient);
        m.writeString(text);
        GU.send(m, new ResponseProcessor() {
            @Override
            public void process(InboundMessage in) {
                textField.setText("");
                GU.alert(GU.getString("IM.SENT"), 0);
            }
        }, true, true);
    }

    @Override
    public boolean remove() {
        // Cleared so pushes stop going to a closed dialog and IMCallback opens a new one.
        instance = null;
        return super.remove();
    }
}

package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.velvolor.game.AbstractApp;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.OutboundMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * Chat of one channel: the latest lines (time, sender, text with black-listed words masked), a
 * strip of quick messages and an input field. What the player sends goes to the server as
 * CHAT.MSG (channel, text); it comes back, like everyone's lines, as a CHAT.MSG push.
 */
public class ChatBox extends VisTable implements IChatBox {

    private static final int MAX_LINES = 50;
    private static final Color HIGHLIGHT_COLOR = new Color(0xffcc00ff);

    private final byte channel;
    private final VisTable lineTable = new VisTable();
    private final LinkedList<Actor> lines = new LinkedList<>();
    private final VisScrollPane lineScrollPane = new VisScrollPane(lineTable);
    private final VisTextField inputField = new VisTextField();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private Actor closeButton;

    public ChatBox(byte channel) throws Exception {
        this.channel = channel;
        // Registered under its channel so App routes that channel's broadcasts here.
        ((App) GU.getApp()).registerChatBox(channel, this);

        lineTable.top().left();
        lineScrollPane.setScrollingDisabled(true, false);
        lineScrollPane.setFadeScrollBars(false);
        add(lineScrollPane).grow().row();

        if (!AbstractApp.quotes.isEmpty()) {
            VisTable quoteTable = new VisTable();
            quoteTable.defaults().padRight(4);
            for (final String quote : AbstractApp.quotes) {
                quoteTable.add(UI.createTextButton(quote, "btn_quote", () -> send(quote)));
            }
            VisScrollPane quotePane = new VisScrollPane(quoteTable);
            quotePane.setScrollingDisabled(false, true);
            add(quotePane).growX().padTop(4).row();
        }

        inputField.setTextFieldListener((field, c) -> {
            if (c == '\n' || c == '\r') {
                sendInput();
            }
        });
        VisTable inputRow = new VisTable();
        inputRow.add(inputField).growX().height(48);
        inputRow.add(UI.createTextButton(GU.getString("SEND"), "btn_green", this::sendInput)).padLeft(4);
        add(inputRow).growX().padTop(4);
    }

    /**
     * Opens the box over the current place's screen, at the left, with a close button; it leaves with that screen.
     */
    @Override
    public void show() throws Exception {
        if (getStage() == null) {
            if (closeButton == null) {
                background(GU.getDrawable("dialog_bg"));
                pad(UI.POPUP_PADDING);
                closeButton = UI.createImageButton("close", this::remove);
                addActor(closeButton);
            }
            setSize(480, GU.clientHeight() - 120);
            setPosition(16, GU.clientHH(), Align.left);
            closeButton.setPosition(getWidth(), getHeight(), Align.center);
            GU.currentPlace.ui.addActor(this);
        }
        toFront();
        scrollToEnd();
    }

    @Override
    public byte getCurrentChannelType() {
        return channel;
    }

    /**
     * Keeps the last MAX_LINES lines. highlight draws the line in yellow; scroll brings it into
     * view.
     */
    @Override
    public void addLine(long time, String sender, String message, boolean highlight, boolean scroll) {
        VisLabel label = new VisLabel(timeFormat.format(new Date(time)) + " " + sender + ": "
                + App.filterBlackListedWords(message), "small");
        label.setWrap(true);
        label.setColor(highlight ? HIGHLIGHT_COLOR : Color.WHITE);
        lines.add(label);
        if (lines.size() > MAX_LINES) {
            lines.removeFirst();
            lineTable.clearChildren();
            for (Actor line : lines) {
                lineTable.add(line).growX().row();
            }
        } else {
            lineTable.add(label).growX().row();
        }
        if (scroll) {
            scrollToEnd();
        }
    }

    /**
     * Stops App routing this channel here.
     */
    public void closeChannel() {
        ((App) GU.getApp()).unregisterChatBox(channel);
    }

    protected void send(String text) {
        text = text.trim();
        if (text.isEmpty()) {
            return;
        }
        OutboundMessage request = new OutboundMessage("CHAT.MSG");
        request.writeByte(channel);
        request.writeString(text);
        GU.send(request, new DefaultResponseHandler(), true, false);
    }

    private void sendInput() {
        send(inputField.getText());
        inputField.setText("");
    }

    private void scrollToEnd() {
        validate();
        lineScrollPane.layout();
        lineScrollPane.setScrollPercentY(1);
        lineScrollPane.updateVisualScroll();
    }
}

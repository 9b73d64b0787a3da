package com.velvolor.game.core;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.ui.Player;
import com.velvolor.game.ui.PlayerImpl;

/**
 * A seat at a game table. Its children are centred on its origin: the seated player, or the
 * sit-down/invite button while it is empty, the turn ring behind the player, the match countdown
 * under it and the point label. The table's id of the seat never changes; its placement ("b",
 * "tr"...) follows the seat the current player sits in.
 */
public abstract class AbstractTableSlot extends Group {
    protected final byte id;
    protected Player player;
    protected DigitalCountdown matchCountdown;
    protected AbstractCountdown turnCountdown;
    protected Label pointLabel;
    protected String status;
    protected Image statusImage;
    protected Byte clientMode;
    protected Image clientModeImage;
    protected Group attrContainer;
    protected Button inviteButton;
    private boolean inviteMode;
    private String placement;

    public AbstractTableSlot(byte id) {
        this.id = id;
    }

    public abstract AbstractCountdown createTurnCountdown(long duration);

    public abstract void updatePlayerPosition();

    /**
     * The button an empty seat shows.
     */
    public abstract Button createInviteButton();

    /**
     * An empty name clears the seat.
     */
    public abstract Player updatePlayer(long playerId, String name, boolean male, String avatar, short avatarId, long points,
            byte level, long chipBalance, long starBalance, boolean owner) throws Exception;

    public abstract void throwItem(AbstractTableSlot target, byte itemIndex);

    /**
     * A null or empty status clears it; a negative duration keeps it until it is replaced.
     */
    public abstract void setStatus(String status, float seconds);

    /**
     * 0 watching, 1 playing, 2 leaving when the match ends; null for an empty seat.
     */
    public abstract void setClientMode(Byte clientMode);

    public abstract void setAttr(String name, String value, String oldScore, String newScore);

    public abstract void animateBreakPot(long amount);

    public abstract void animateEarned(long amount);

    public abstract void displayEmoticon(String emoticon);

    public abstract void displayCallOut(String text);

    /**
     * Seats the player actor, or shows the invite button when player is null.
     */
    public Player setPlayer(Player player) {
        if (this.player != null) {
            this.player.remove();
        }
        this.player = player;

        if (player == null) {
            stopCountdown();
            pointLabel.remove();
            if (inviteButton == null) {
                inviteButton = createInviteButton();
            }
            addActor(inviteButton);
        } else {
            if (inviteButton != null) {
                inviteButton.remove();
                inviteButton = null;
            }
            addActorAt(0, player);
            updatePlayerPosition();
            addActor(pointLabel);
            if (placement != null) {
                updatePointLabelPosition();
            }
        }
        return player;
    }

    public Player getPlayer() {
        return player;
    }

    public byte getId() {
        return id;
    }

    /**
     * In invite mode (the current player is seated) an empty seat offers an invitation instead of
     * the seat itself.
     */
    public void setInviteMode(boolean inviteMode) {
        this.inviteMode = inviteMode;
    }

    public boolean isInviteMode() {
        return inviteMode;
    }

    /**
     * Starts the turn ring, behind the player.
     */
    public void setTurnDuration(long duration) {
        if (turnCountdown != null) {
            turnCountdown.remove();
        }
        turnCountdown = createTurnCountdown(duration);
        addActorAt(0, turnCountdown);
    }

    /**
     * Restarts the match countdown under the player.
     */
    public void setMatchDuration(long duration) {
        matchCountdown.restart(duration);
        matchCountdown.setPosition(0, -PlayerImpl.expectedHH - 16, Align.center);
        addActor(matchCountdown);
    }

    public void stopCountdown() {
        if (turnCountdown != null) {
            turnCountdown.remove();
            turnCountdown = null;
        }
        matchCountdown.remove();
    }

    public void setPlacement(String placement) {
        this.placement = placement;
        updatePointLabelPosition();
    }

    public String getPlacement() {
        return placement;
    }

    /**
     * Moves the seat, in 0.5 s when animated.
     */
    public void setPosition(float x, float y, boolean animate) {
        if (animate) {
            addAction(Actions.moveTo(x, y, 0.5f, Interpolation.fade));
        } else {
            setPosition(x, y);
        }
    }

    public Label getPointLabel() {
        return pointLabel;
    }

    /**
     * Centres the point label just above the avatar.
     */
    public void updatePointLabelPosition() {
        pointLabel.setPosition(0, PlayerImpl.avatarHSize + 8 + pointLabel.getHeight() / 2, Align.center);
    }
}

/*
 * Renders one seat at a game table as a scene2d group whose children are laid out around the
 * slot's own origin. It builds the occupant's player actor, an invite or sit-down button, a
 * ring-shaped turn countdown and a bet slot. It also shows short-lived overlays: status icons,
 * emoticons, call-out bubbles, attribute badges, earned amounts and thrown items. Status,
 * client-mode, attribute and call-out overlays each keep one actor in a field, remove the previous
 * one before adding a new one, and mostly remove themselves with timed actions. Most overlay
 * methods return early while the slot has no parent, so they only act once the slot is in the
 * stage hierarchy.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowCPlayerProfileCallback;
import com.velvolor.game.callback.ShowProfileCallback;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.place.ThrowItemDialog;
import com.velvolor.game.ui.Player;
import com.velvolor.game.ui.PlayerImpl;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.List;

/**
 * Children are positioned relative to (0,0) with centre alignment, so the slot's own position is
 * the centre point of the seat.
 */
public abstract class TableSlotBase extends AbstractTableSlot {
    /**
     * The bubble most recently built by displayCallOut. Each new call-out removes it first, and
     * its own action removes it from the group after about 6.5 seconds.
     */
    private Group callOutContainer;

    /**
     * Vertical offsets for the player's name and balance labels. The setters push a change to a
     * player who is already seated, and updatePlayerPosition applies both again.
     */
    private int namePosition = 24;
    private int balancePosition = 20;

    /**
     * Created in the constructor through createBetSlot. It is only added to this group when
     * setBetPosition is called.
     */
    public BetSlot betSlot;

    public TableSlotBase(byte id){
        super(id);

        // Because createBetSlot is called from this constructor, a subclass override runs before
        // that subclass's own field initialisers.
        betSlot = createBetSlot();

        matchCountdown = new DigitalCountdown(0L);

        // The label is as wide as a player actor, so centred point text lines up with the player
        // below it.
        pointLabel = new VisLabel("", "large", new Color(0xF5CE29FF));
        pointLabel.setSize(PlayerImpl.expectedW, 40);
        pointLabel.setAlignment(Align.center);
    }

    @Override
    public AbstractCountdown createTurnCountdown(long duration) {
        // The ring is 28 larger than the avatar, which leaves 14 on each side. It is centred on
        // the slot origin so that it surrounds the centred avatar.
        CircleCountdown countdown = new CircleCountdown(duration);
        countdown.setSize(PlayerImpl.avatarSize + 28, PlayerImpl.avatarSize + 28);
        countdown.setPosition(0, 0, Align.center);

        return countdown;
    }

    @Override
    public void updatePlayerPosition(){
        ((PlayerImpl)player).setNamePosition(getNamePosition());
        ((PlayerImpl)player).setBalancePosition(getBalancePosition());
        player.setPosition(0, 0, Align.center);
    }

    @Override
    public Button createInviteButton() {
        VisImageButton.VisImageButtonStyle style = new VisImageButton.VisImageButtonStyle();
        style.up = GU.getDrawable("player_bg");
        VisImageButton button = new VisImageButton(style);

        // The button's style object is the one created above. setInviteMode later rewrites imageUp
        // on it to switch between the invite icon and the sit-down icon.
        button.getStyle().imageUp = GU.getDrawable(getButtonIcon());
        button.setSize(PlayerImpl.avatarSize, PlayerImpl.avatarSize);
        button.setPosition(0, 0, Align.center);

        GU.addClickCallback(button, new Callback(){
            @Override
            public void call() throws Exception {
                // Outside invite mode the click acts as a sit-down request. Nothing happens when
                // the current place is not an AbstractGameTable. In invite mode the click opens
                // the invite list instead.
                if (!isInviteMode()) {
                    if (GU.currentPlace instanceof AbstractGameTable) {
                        AbstractGameTable table = (AbstractGameTable) GU.currentPlace;
                        // switch this client to play mode
                        table.changeClientMode(GU.MODE_PLAY, new Callback() {
                            @Override
                            public void call() {
                                table.displayNotification(GU.getString("CHANGED_TO_PLAY_MODE"), 360);
                            }
                        }, null);
                    }
                } else {
                    ListZonePlayerDialog.show(GU.getString("INVITE"));
                }
            }
        });

        // Blinks five times, each cycle a 0.2 s fade to half alpha and 0.2 s back, so it pulses
        // for about 2 seconds after creation and then stays opaque.
        button.addAction(Actions.repeat(5, Actions.sequence(
                Actions.alpha(0.5f, 0.2f),
                Actions.alpha(1, 0.2f)
        )));

        return button;
    }

    @Override
    public Player updatePlayer(
            long playerId,
            String  playerName,
            boolean isMale,
            String  avatar,
            short   avatarId,
            long    points,
            byte    level,
            long    chipBalance,
            long    starBalance,
            boolean owner
    ) throws Exception {
        // A null or empty name means the seat is empty. The player is cleared through
        // setPlayer(null), and its result is returned.
        if (playerName == null || playerName.isEmpty()) {
            return setPlayer(null);
        }

        // Same occupant as before: the fields are updated in place, so the existing actor keeps
        // its click callback and any running actions.
        if (player != null && player.getPlayerId() == playerId) {
            player.setPlayerId(playerId);
            player.setFullName(playerName);
            player.setMale(isMale);
            player.setAvatarId(avatarId);
            player.setScore(points);
            player.setLevel(level);
            player.setChipBalance(chipBalance);
            player.setStarBalance(starBalance);
            player.setOwner(owner);
            return this.player;
        } else {
            // A new occupant gets a new actor. The click callback depends on who it is: the
            // client's own player opens the own profile, and other players open their profile when
            // the client player is local. Otherwise a click opens the throw-item picker.
            PlayerImpl newPlayer = new PlayerImpl(playerId, playerName, isMale, avatarId, points, level, chipBalance, starBalance, owner);

            if (GU.getCPlayer().getId() == playerId) {
                GU.addClickCallback(newPlayer, new ShowCPlayerProfileCallback(null));
            } else {
                if (GU.getCPlayer().isLocal()) {
                    GU.addClickCallback(newPlayer, new ShowProfileCallback(playerId));
                } else {
                    GU.addClickCallback(newPlayer, new Callback() {
                        @Override
                        public void call() throws Exception {
                            ThrowItemDialog itemDialog = new ThrowItemDialog(new ArgCallback<Byte>() {
                                @Override
                                public void call(Byte data) throws Exception {
                                    // The request carries this slot's id as the target, followed
                                    // by the item index byte the dialog passes back.
                                    OutboundMessage request = new OutboundMessage("THROW_ITEM_REQ");
                                    request.writeByte(TableSlotBase.this.id);
                                    request.writeByte(data);
                                    GU.send(request, new DefaultResponseHandler(), true, false);
                                }
                            }){
                                @Override
                                protected void setDefaultPosition(){
                                    // Places the dialog on this slot's origin in stage coordinates
                                    // instead of its default position.
                                    Vector2 pos = TableSlotBase.this.localToStageCoordinates(new Vector2(0, 0));
                                    setPosition(pos.x, pos.y, Align.center);
                                }
                            };
                            itemDialog.show(GU.getStage());
                        }
                    });
                }
            }

            return setPlayer(newPlayer);
        }
    }

    @Override
    public void throwItem(AbstractTableSlot targetSlot, byte itemIndex){
        // Both slots must be attached, because their origins are converted to stage coordinates.
        if (targetSlot == null || targetSlot.getParent() == null || getParent() == null) return;

        Vector2 source = localToStageCoordinates(new Vector2(0, 0));
        Vector2 target = targetSlot.localToStageCoordinates(new Vector2(0, 0));

        // The item index is formatted with the "00" pattern. The resulting name keys both the
        // animation in the effect atlas and the sound.
        String effectName = "throw_item_"+StringUtil.format(itemIndex, "00");
        Actor effect = GU.createAnimation(effectName, null, null, ((App)GU.getApp()).effectAtlas);
        // When no animation exists for the name, nothing is played, not even the sound.
        if (effect != null) {
            GU.playSound(effectName);

            effect.setPosition(source.x, source.y, Align.center);
            // moveTo places the lower-left corner, so half the effect's size is subtracted to end
            // centred on the target after 0.65 s. The effect lives on the stage, so it can travel
            // between slots.
            effect.addAction(Actions.moveTo(target.x - effect.getWidth()/2, target.y - effect.getHeight()/2, 0.65f));
            GU.getStage().addActor(effect);
        }
    }

    @Override
    public void setStatus(String newStatus, float duration) {
        // The status string doubles as the drawable name. A null or empty status gives a null
        // drawable, and the overload then only clears the current image.
        setStatus(newStatus, newStatus != null && !newStatus.isEmpty() ? GU.getDrawable(newStatus) : null, duration);
    }

    public void setStatus(String newStatus, Drawable drawable, float duration) {
        // Returns early when the slot is detached or the status is unchanged (both null, or equal
        // strings). Repeating the same status therefore does not restart its animation.
        if (getParent() == null || (newStatus == null && this.status == null) || (newStatus != null && newStatus.equals(this.status))) return;

        // The timed removal clears status with the image, so the same status can show again after it.
        this.status = newStatus;

        if (statusImage != null)  {
            statusImage.remove();
            statusImage = null;
        }

        // An empty status is stored, but no image is shown for it.
        if (this.status != null && !this.status.isEmpty()) {
            statusImage = new VisImage(drawable);
            statusImage.setTouchable(Touchable.disabled);
            statusImage.setOrigin(Align.bottom);
            // The image starts at scale 0. The endless pulse first grows it to 0.8, then
            // alternates between 0.8 and 1.0 every 0.25 s, scaling from the bottom origin.
            statusImage.setScale(0);
            statusImage.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(0.8f, 0.8f, 0.25f),
                Actions.scaleTo(1.0f, 1.0f, 0.25f)
            )));

            // a negative duration keeps the status until it is replaced
            if (duration >= 0) {
                statusImage.addAction(Actions.sequence(
                    Actions.delay(duration),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            status = null;
                        }
                    }),
                    Actions.removeActor()
                ));
            }

            addActor(statusImage);
            // Positioned after being added. newStatus equals this.status at this point.
            updateStatusPosition(newStatus, statusImage);
        }
    }

    public void updateStatusPosition(String status, Image image){
        // Emoticons from displayEmoticon carry the "emoticon" prefix and are centred on the slot.
        // Every other status is anchored by its bottom edge 62 below the slot origin. status must
        // be non-null here.
        if (status.startsWith("emoticon")) {
            // Resets the origin to the centre so the pulse scales the emoticon around its middle
            // rather than around the bottom origin set in setStatus.
            image.setOrigin(Align.center);
            image.setPosition(0, 0, Align.center);
            return;
        }

        image.setPosition(0, -62, Align.bottom);
    }

    @Override
    public void setClientMode(Byte clientMode) {
        // The same change check as setStatus: a repeated or still-null mode leaves the current
        // mark in place.
        if ((clientMode == null && this.clientMode == null) || (clientMode != null && clientMode.equals(this.clientMode))) return;
        this.clientMode = clientMode;

        if (clientModeImage != null) {
            clientModeImage.remove();
            clientModeImage = null;
        }

        // Only mode value 2 shows the exit mark. Null or any other value leaves no image.
        if (this.clientMode != null && this.clientMode.byteValue() == 2) {
            clientModeImage = new VisImage("ic_exit_mark");
            clientModeImage.setTouchable(Touchable.disabled);
            clientModeImage.setOrigin(Align.center);
            addActor(clientModeImage);
            updateClientModePosition(clientModeImage);
        }
    }

    public void updateClientModePosition(Image image){
        image.setPosition(-60, -36, Align.center);
    }

    public void updateAttrPosition(Group container){
        // The attribute badge sits 40 below the slot centre.
        container.setPosition(0, -40, Align.center);
    }

    public void animateAttr(
        VisImage icon,
        VisLabel label,
        String attrName,
        String attrValue,
        String oldScore,
        String newScore)
    {
        // Returns early while the slot is detached.
        if (getParent() == null) return;

        SequenceAction action = Actions.sequence();

        // Without a new score the whole badge pops in over 0.5 s. Mode 1 grows it linearly from
        // 0.2 scale. Any other mode shrinks it from 4x with a bounce.
        if (newScore == null || newScore.isEmpty()) {
            int animMode = getAttrAnimationMode(attrName);
            if (animMode == 1) {
                action.addAction(Actions.scaleTo(0.2f, 0.2f));
                action.addAction(Actions.scaleTo(1, 1, 0.5f));
            } else {
                action.addAction(Actions.scaleTo(4, 4));
                action.addAction(Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut));
            }
            attrContainer.addAction(action);
        } else if (label != null) {
            action.addAction(Actions.scaleTo(1.5f, 1.5f, 0.5f));
            action.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    label.setText(newScore);
                    updateAttrPosition(label, icon);

                    final VisLabel changeLabel = new VisLabel(oldScore, "utm-neutra-large", new Color(0xFFCC00FF));
                    changeLabel.setFontScale(0.85f);
                    changeLabel.pack();
                    // Align.right puts the floating label's right edge at the value label's right
                    // edge. For example, with an icon 20 wide and a label 40 wide, the label is
                    // centred at 14 and its right edge is at 34.
                    changeLabel.setPosition(icon.getWidth()/2 + 4 + label.getWidth()/2, 0, Align.right);
                    attrContainer.addActor(changeLabel);

                    changeLabel.addAction(Actions.alpha(0.75f, 1.5f));
                    changeLabel.addAction(Actions.sequence(
                        Actions.moveTo(changeLabel.getX(), 36, 1.5f),
                        Actions.removeActor()
                    ));
                }
            }));
            action.addAction(Actions.scaleTo(1, 1, 0.5f));
            icon.addAction(action);
        }
    }

    /**
     * The default 0 selects the bounce-in. Subclasses can return 1 to get the plain grow instead.
     */
    public int getAttrAnimationMode(String attrName){
        return 0;
    }

    @Override
    public void setAttr(String attrName, String attrValue, String oldScore, String newScore){
        if (getParent() == null) return;

        // The bet attribute goes to the bet slot and leaves any current badge alone. The amount is
        // parsed from newScore when that is non-empty, otherwise from attrValue.
        if ("bet".equals(attrName)) {
            int val = StringUtil.parseInt(newScore != null && !newScore.isEmpty() ? newScore : attrValue);
            betSlot.setBetAmount(val, null);
            return;
        } else {
            if (attrContainer != null) {
                attrContainer.remove();
                attrContainer = null;
            }
        }

        // A null or empty name only clears the previous badge.
        if (attrName == null || attrName.isEmpty()) return;

        VisImage attrIcon;
        VisLabel attrValueLabel;

        // The award badge is text only, with no icon. It is styled positive for values of 0 and up
        // and negative below 0.
        if ("award".equals(attrName)) {
            attrContainer = new Group();
            attrContainer.setTouchable(Touchable.disabled);
            updateAttrPosition(attrContainer);

            String labelClass = "n-positive-large";
            if (attrValue != null && !attrValue.isEmpty()) {
                attrValueLabel = new VisLabel(attrValue, StringUtil.parseInt(attrValue) >= 0 ? "n-positive-large" : "n-negative-large");
                attrValueLabel.setWidth(PlayerImpl.expectedW);
                attrValueLabel.setAlignment(Align.center);
                attrContainer.addActor(attrValueLabel);
                attrValueLabel.setPosition(0, 0, Align.center);
            } else {
                attrValueLabel = null;
            }
            addActor(attrContainer);

            SequenceAction action = Actions.sequence();
            // The same pop-in as animateAttr, applied to the award container.
            if (newScore == null || newScore.isEmpty()) {
                int animMode = getAttrAnimationMode(attrName);
                if (animMode == 1) {
                    action.addAction(Actions.scaleTo(0.2f, 0.2f));
                    action.addAction(Actions.scaleTo(1, 1, 0.5f));
                } else {
                    action.addAction(Actions.scaleTo(4, 4));
                    action.addAction(Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut));
                }

                attrContainer.addAction(action);
            } else if (attrValueLabel != null) {
                VisLabel oldScoreLabel;
                try {
                    oldScoreLabel = new VisLabel(oldScore, StringUtil.parseInt(oldScore) >= 0 ? "n-positive-large" : "n-negative-large");
                } catch (Exception e) {
                    // the old score is not a number: style by the new score instead
                    oldScoreLabel = new VisLabel(oldScore, StringUtil.parseInt(newScore) < 0 ? "n-negative-large" : labelClass);
                }
                oldScoreLabel.setWidth(PlayerImpl.expectedW);
                oldScoreLabel.setAlignment(Align.center);
                oldScoreLabel.setPosition(0, 0, Align.center);
                attrContainer.addActor(oldScoreLabel);

                final VisLabel valueLabel = attrValueLabel;
                oldScoreLabel.addAction(Actions.parallel(
                    Actions.sequence(
                        Actions.alpha(0),
                        Actions.alpha(1, 0.25f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                valueLabel.setText(newScore);
                                valueLabel.setStyle(VisUI.getSkin().get(StringUtil.parseInt(newScore) >= 0 ? "n-positive-large" : "n-negative-large", Label.LabelStyle.class));
                            }
                        }),
                        Actions.delay(1),
                        Actions.alpha(0.25f, 0.25f)
                    ),
                    Actions.sequence(
                        Actions.moveTo(oldScoreLabel.getX(), 36, 1.5f),
                        Actions.removeActor()
                    )
                ));
            }
        } else {
            // Any other attribute shows an icon drawable named after the attribute, optionally
            // with a value label next to it.
            attrContainer = new Group();
            attrContainer.setTouchable(Touchable.disabled);
            updateAttrPosition(attrContainer);

            attrIcon = new VisImage(GU.getDrawable(attrName));
            attrIcon.setOrigin(Align.center);
            attrContainer.addActor(attrIcon);

            if (attrValue != null && !attrValue.isEmpty()) {
                attrValueLabel = new VisLabel(attrValue, "utm-neutra-large", new Color(0xFFCC00FF));
                attrValueLabel.setFontScale(0.85f);
                attrContainer.addActor(attrValueLabel);
                updateAttrPosition(attrValueLabel, attrIcon);
            } else {
                attrIcon.setPosition(0, 0, Align.center);
                attrValueLabel = null;
            }
            addActor(attrContainer);

            animateAttr(attrIcon, attrValueLabel, attrName, attrValue, oldScore, newScore);
        }
    }

    /**
     * Lays the icon and label side by side with an 8 gap, and the pair is centred on the origin.
     * With an icon 20 wide and a label 40 wide, the icon spans -34 to -14 and the label spans -6
     * to 34. pack comes first so the label width is known.
     */
    private void updateAttrPosition(VisLabel label, VisImage icon){
        label.pack();
        icon.setPosition(-label.getWidth()/2 - 4, 0, Align.center);
        label.setPosition(icon.getWidth()/2 + 4, 2, Align.center);
    }

    protected BetSlot createBetSlot(){
        return new BetSlot();
    }

    public void setBetPosition(float x, float y){
        // addActor re-parents the bet slot to the end of this group's children, so calling this
        // again also draws it above earlier overlays.
        betSlot.setPosition(x, y, Align.center);
        addActor(betSlot);
    }

    @Override
    public void animateBreakPot(long amount){
        // Zero amounts and detached slots are ignored. The earned text is always shown, and the
        // chip animation needs an actor named potAmountLabel under the parent.
        if (getParent() == null || amount == 0) return;

        animateEarned(amount);

        List<Actor> pots = new LinkedList<Actor>();
        GU.findActors(getParent(), "potAmountLabel", pots);
        if (pots.size() > 0) {
            Actor pot = pots.get(0);
            Vector2 targetPos;
            targetPos = pot.localToStageCoordinates(new Vector2(pot.getWidth()/2, pot.getHeight()/2));
            // Caps chip denominations at amount / 30 for this one animation only, and the cap is
            // reset right afterwards. For example, 3000 gives 100. The pot centre in stage
            // coordinates goes to setBetAmount.
            betSlot.setMaxChipDenomination((int)(amount / 30));
            betSlot.setBetAmount(betSlot.betAmount + amount, targetPos);
            betSlot.setMaxChipDenomination(null);
        }
    }

    @Override
    public void animateEarned(long amount){
        if (getParent() == null || amount == 0 ) return;

        Group earnContainer = new Group();
        // A sign prefix followed by the formatted magnitude, so -1500 shows "-" followed by
        // formatMoney(1500).
        String text = (amount > 0 ? "+" : "-")+StringUtil.formatMoney(Math.abs(amount));
        VisLabel earnLabel = new VisLabel(text, "n-b-x-large-yellow");
        earnLabel.pack();
        earnLabel.setPosition(0, 0, Align.center);
        earnContainer.addActor(earnLabel);
        // The text pops in over 0.5 s, holds for 2.5 s, then doubles in size while fading out over
        // 0.5 s. It is removed about 3.5 s after it appears.
        earnContainer.addAction(Actions.sequence(
            Actions.scaleTo(0, 0),
            Actions.scaleTo(1, 1, 0.5f),
            Actions.delay(2.5f),
            Actions.parallel(
                Actions.scaleTo(2, 2, 0.5f),
                Actions.alpha(0, 0.5f)
            ),
            Actions.removeActor()
        ));
        // The container sits 8 above the slot centre, with the label centred on the container's
        // origin.
        earnContainer.setPosition(0, 8);
        addActor(earnContainer);
    }

    @Override
    public void setInviteMode(boolean inviteMode) {
        // The icon is refreshed only when an invite button already exists. A button created later
        // picks up the current icon in createInviteButton.
        super.setInviteMode(inviteMode);
        if (inviteButton != null) {
            ((VisImageButton)inviteButton).getStyle().imageUp = GU.getDrawable(getButtonIcon());
        }
    }

    private String getButtonIcon(){
        return isInviteMode() ? "ic_invite" : "ic_sit_down";
    }

    public int getNamePosition() {
        return namePosition;
    }

    /**
     * Stored for later players and applied at once to the current one.
     */
    public void setNamePosition(int y) {
        this.namePosition = y;
        if (player != null) {
            ((PlayerImpl)player).setNamePosition(y);
        }
    }

    public int getBalancePosition() {
        return balancePosition;
    }

    public void setBalancePosition(int y) {
        this.balancePosition = y;
        if (player != null) {
            ((PlayerImpl)player).setBalancePosition(y);
        }
    }

    @Override
    public void displayEmoticon(String emoticon){
        // Emoticons go through setStatus with the "emoticon" prefix, a drawable from the effect
        // atlas and a 5 s lifetime. Because of the change check, sending the same emoticon again
        // while it is showing is ignored.
        setStatus("emoticon"+emoticon, UI.getDrawable(((App)GU.getApp()).effectAtlas, "emoticon"+emoticon), 5);
    }

    @Override
    public void displayCallOut(String text) {
        if (getParent() == null) return;

        if (callOutContainer != null) {
            callOutContainer.remove();
            callOutContainer = null;
        }

        if (text != null && !text.isEmpty()) {
            // The text is trimmed, and anything over 40 characters is cut to its first 40 plus
            // "...". For example, a 50-character text becomes 43 characters.
            text = text.trim();
            if (text.length() > 40) {
                text = text.substring(0, 40) + "...";
            }
            callOutContainer = new Group();
            callOutContainer.setTouchable(Touchable.disabled);
            VisLabel label = new VisLabel(text, "small");
            VisImage callOutBg = new VisImage(GU.getDrawable("call_out_bg"));

            // Labels wider than 280 wrap at 280. Labels narrower than the player width minus 24
            // are widened and centred, so the bubble is at least as wide as a player actor.
            if (label.getWidth() > 280){
                label.setWidth(280);
                label.setWrap(true);
                label.layout();
            } else if (label.getWidth() < PlayerImpl.expectedW - 24){
                label.setWidth(PlayerImpl.expectedW - 24);
                label.setAlignment(Align.center);
            }

            // The background adds 12 of padding on each side horizontally and 8 above and below.
            callOutBg.setSize(label.getWidth() + 24, label.getPrefHeight() + 16);
            callOutBg.setPosition(0, 0, Align.center);
            label.setPosition(0, 0, Align.center);
            callOutContainer.addActor(callOutBg);
            callOutContainer.addActor(label);

            addActor(callOutContainer);
            // Positioned only after being added, because the clamp converts to stage coordinates
            // through this group's parents.
            updateCallOutPosition(callOutContainer, callOutBg);

            // The bubble stays for 6 s, fades out over 0.5 s and then removes itself.
            callOutContainer.addAction(Actions.sequence(Actions.delay(6), Actions.alpha(0, 0.5f), Actions.removeActor()));
        }
    }

    public void updateCallOutPosition(Group container, VisImage callOutBg) {
        // The bubble is centred above the avatar, avatarHSize + 36 up from the slot centre.
        container.setPosition(0, PlayerImpl.avatarHSize + 36, Align.center);
        // keep the bubble inside the visible client area
        Vector2 stagePos = callOutBg.localToStageCoordinates(new Vector2(0, 0));
        // Each edge is checked separately. For example, a left edge at stage x -30 shifts the
        // bubble right by 30. A bubble 200 wide starting at x 900 with a client width of 1000
        // shifts left by 100.
        if (stagePos.x < 0) {
            container.setX(container.getX() - stagePos.x);
        }
        if (stagePos.x + callOutBg.getWidth() > GU.clientWidth()) {
            container.setX(container.getX() + (GU.clientWidth() - (stagePos.x + callOutBg.getWidth())));
        }
        if (stagePos.y < 0) {
            container.setY(container.getY() - stagePos.y);
        }
        if (stagePos.y + callOutBg.getHeight() > GU.clientHeight()) {
            container.setY(container.getY() + (GU.clientHeight() - (stagePos.y + callOutBg.getHeight())));
        }
    }
}

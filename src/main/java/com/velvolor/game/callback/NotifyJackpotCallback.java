/*
 * Announces a jackpot win. call builds the message from localized templates keyed by game code and
 * type, filling in the player name, the game name and the formatted win amount. Type 0 gets a
 * large animated banner on the stage, with fireworks, that fades out after about six seconds. Any
 * other type is pushed as a headline, with the zone link, to the current place if there is one.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.velvolor.game.GU;
import com.velvolor.game.ui.ParticleEffectActor;
import com.velvolor.game.ui.SpineActor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;

public class NotifyJackpotCallback implements Callback {
    private final String gameCode;
    private final byte currency;
    private final int betAmount;
    private final String playerName;
    private final long winAmount;
    private final byte type;

    public NotifyJackpotCallback(String gameCode, byte currency, int betAmount, String playerName, long winAmount, byte type) {
        this.gameCode = gameCode;
        this.currency = currency;
        this.betAmount = betAmount;
        this.playerName = playerName;
        this.winAmount = winAmount;
        this.type = type;
    }

    /**
     * Adds one firework particle actor to parent. Its first emitter is fixed at exactly 40
     * particles, and its tint gets six random floats, which the gradient reads as RGB triples, so
     * each call gives a differently colored burst.
     */
    private void showFirework(Group parent) {
        ParticleEffectActor effectActor = new ParticleEffectActor("effects/firework.p", GU.getAtlas());
        ParticleEmitter emitter = effectActor.getEffect().getEmitters().get(0);
        emitter.setMaxParticleCount(40);
        emitter.setMinParticleCount(40);
        ParticleEmitter.GradientColorValue tint = emitter.getTint();
        tint.setColors(new float[]{(float) Math.random(), (float) Math.random(), (float) Math.random(),
            (float) Math.random(), (float) Math.random(), (float) Math.random()});
        parent.addActor(effectActor);
    }

    @Override
    public void call() throws Exception {
        String zoneName = GU.getString("ZONENAME." + gameCode);
        String gameName;
        // A positive bet is appended to the zone name, so bet 100 gives the zone name followed by
        // " 100"; zero or a negative bet shows the zone name alone.
        if (betAmount > 0) {
            gameName = zoneName + " " + betAmount;
        } else {
            gameName = zoneName;
        }
        String notifyMessageFormat = GU.getString("NOTIFY_JACKPOT." + this.type);
        String notifyMessage = StringUtil.replaceAll(notifyMessageFormat, "$player$", playerName);
        notifyMessage = StringUtil.replaceAll(notifyMessage, "$gameName$", gameName);
        notifyMessage = StringUtil.replaceAll(notifyMessage, "$winAmount$",
            StringUtil.formatLongMoney(winAmount));
        final String linkUrl = GU.getString("ZONEURL." + gameCode);
        if (this.type == 0) {
            VisLabel label = new VisLabel(notifyMessage, "m-small");
            label.setAlignment(Align.center);
            label.setPosition(28, 0, Align.center);
            Group group = new Group();
            // The atlas is loaded for each notification and belongs to this banner. The run action
            // disposes it only after the fade-out and just before the group is removed, so the
            // spine actor never draws from a disposed atlas.
            final TextureAtlas atlas = new TextureAtlas("anim/jackpot_notify.atlas");
            SpineActor actor = GU.createSpineActor(atlas, "anim/jackpot_notify.json");
            AnimationState state = actor.getAnimationState();
            Array<Animation> list = actor.getSkeleton().getData().getAnimations();
            // Loops the skeleton's first animation on track 0 for as long as the banner lives.
            state.setAnimation(0, list.get(0), true);
            actor.setPosition(0, 0, Align.center);
            group.addActor(actor);
            // Sequence: start transparent, fade in over 0.5 s, hold for 5 s, fade out over 0.5 s,
            // free the atlas, then remove the group from the stage, which is 6 s in all.
            group.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, 0.5f),
                Actions.delay(5), Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        atlas.dispose();
                    }
                }), Actions.removeActor()));
            group.addActor(label);
            group.setPosition(184, 96, Align.center);
            // Three fireworks, each with its own random tint, are added after the label so that
            // they draw over it.
            for (int i = 0; i < 3; i++) {
                showFirework(group);
            }
            GU.getStage().addActor(group);
        } else {
            // Non-zero types need a current place to show the headline; when there is none, the
            // notification is dropped.
            if (GU.currentPlace == null) return;
            GU.currentPlace.pushHeadLine(notifyMessage, linkUrl);
        }
    }
}

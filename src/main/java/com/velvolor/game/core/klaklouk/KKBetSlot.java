/*
 * Klaklouk bet slot that animates each fired chip from a stage point to a random spot around the
 * slot's chip target, optionally inflating it for bulk bets, and places its amount label 80 units
 * above its origin.
 */
package com.velvolor.game.core.klaklouk;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.Chip;

public class KKBetSlot extends BetSlot {
   public KKBetSlot() {
      super();
   }
   
   @Override
   protected void animateBetChipFired(int val, boolean bulk, Vector2 vector, float animDur, float animDelay, Runnable animComplete) {
      final Chip chip = new Chip(val);
      final float duration = animDur;
      final Runnable onComplete = animComplete;
      
      // Tracked in betChips before animating, so the chip counts as part of the slot from the
      // moment it is fired.
      betChips.add(chip);
      
      // calculate position
      float randAngle = MathUtils.random() * MathUtils.PI * 2;
      float randDist = MathUtils.random();
      // Target is a random point in an ellipse around (chipTX, chipTY) with radii chipRW and
      // chipRH; because randDist is uniform, chips cluster toward the centre. E.g. angle 0,
      // randDist 0.5 and chipRW 60 give xT = chipTX + 30.
      float xT = chipTX + (float) (MathUtils.cos(randAngle) * chipRW * randDist),
            yT = chipTY + (float) (MathUtils.sin(randAngle) * chipRH * randDist);
      // moveTo places the bottom-left corner, so half the chip size is subtracted to centre the
      // chip on the target.
      xT -= chip.getWidth()/2;
      yT -= chip.getHeight()/2;
      
      // position chip
      vector = stageToLocalCoordinates(new Vector2(vector));
      chip.setPosition(vector.x, vector.y, Align.center);
      
      // animate
      chip.setRotation((float) (Math.random() * 180));
      addActor(chip);
      
      final SequenceAction seq = new SequenceAction();
      
      if (animDelay > 0) {
         // A delayed chip stays invisible while it waits at its start point.
         seq.addAction(Actions.alpha(0));
         seq.addAction(Actions.delay(animDelay));
         seq.addAction(Actions.alpha(1));
      }
      
      if (bulk) {
         seq.addAction(Actions.scaleTo(2, 2));
         // The shrink back to 1 is added to the chip itself, so it runs alongside the move instead
         // of before it.
         seq.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
               chip.addAction(Actions.scaleTo(1, 1, duration));
            }
         }));
      }
      
      seq.addAction(Actions.moveTo(xT, yT, animDur));
      
      if (onComplete != null) {
         seq.addAction(Actions.run(onComplete));
      }
      
      if (bulk) {
         // Bulk chips pop to 1.25 after landing, then bounce back to normal size.
         seq.addAction(Actions.scaleTo(1.25f, 1.25f, duration / 4));
         seq.addAction(Actions.scaleTo(1, 1, duration, Interpolation.bounceOut));
      }
      
      // Clearing first cancels any actions still queued on the chip.
      chip.clearActions();
      chip.addAction(seq);
   }
   
   @Override
   protected void updateChipLabelPosition() {
      chipLabel.setPosition(0, 80, Align.center);
   }
   
   @Override
   protected Label.LabelStyle getLabelStyle() {
      // Builds a fresh style on each call, so callers may modify the returned style.
      return new Label.LabelStyle(GU.getFont("medium"), new Color(0xFFCC00FF));
   }
}

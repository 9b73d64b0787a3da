/*
 * Builds a betting board of six slot buttons: even and odd widened across the top row, and four
 * symbol slots along the bottom. Each button carries a payout label, a player-amount label that
 * reads a localized bet prompt at zero, a rotated symbol and a chip-holding bet slot. The
 * constructor creates every button with createBetSlotButton, which registers the labels in the
 * parent's maps. It then sizes and places each one with formatBetSlotButton, which recentres the
 * bet slot and amount label on the resized button. Clicks report the slot id to
 * betSlotClickedCallback when one is set. highlightBetSlot overlays a pulsing frame, replacing any
 * earlier frame for that id.
 */
package com.velvolor.game.core.sesku;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.klaklouk.Board;
import com.velvolor.game.core.klaklouk.KKBetSlot;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.Map;

public class SeskuBoard extends Board
{
  /**
   * Slot ids are the keys of every per-slot map and the value passed to the click callback.
   */
  private static final byte SLOT_EVEN = 0;
  private static final byte SLOT_ODD = 1;

  private static final byte SLOT_ONE_WHITE = 2;
  private static final byte SLOT_ONE_RED = 3;
  private static final byte SLOT_ALL_WHITE = 4;
  private static final byte SLOT_ALL_RED = 5;

  protected float buttonW = 220.0F;
  protected float buttonH = 200.0F;
  /**
   * Widens even and odd: 220 × 1.4 = 308 px.
   */
  protected float largeScale = 1.4F;

  public SeskuBoard()
  {
    for (byte id = SLOT_EVEN; id <= 5; id = (byte)(id + 1))
    {
      Button btn = createBetSlotButton(id);
      this.betSlotButtonById.put(id, btn);
    }

    // 4 × 220 + 24 (three 8 px gaps) = 904 wide and 2 × 200 + 8 = 408 high, so fx = -452 and fy =
    // -204 centre the board on its origin.
    float boardW = 4.0F * this.buttonW + 24.0F;
    float boardH = 2.0F * this.buttonH + 8.0F;
    float fy = -boardH / 2.0F;
    float fx = -boardW / 2.0F;

    Button button = 
      this.betSlotButtonById.get(SLOT_EVEN);
    // Top row y = -204 + 200 + 8 = 4.
    button.setPosition(fx, fy + this.buttonH + 8.0F);
    formatBetSlotButton(SLOT_EVEN, button, this.buttonW * this.largeScale, this.buttonH);

    button = this.betSlotButtonById.get(SLOT_ODD);
    // x = -452 + 660 + 24 - 88 = 144, so the 308 px button ends at 452, flush with the board's
    // right edge.
    button.setPosition(fx + 3.0F * this.buttonW + 24.0F - this.buttonW * (this.largeScale - 1.0F), fy + this.buttonH + 8.0F);
    formatBetSlotButton(SLOT_ODD, button, this.buttonW * this.largeScale, this.buttonH);

    // Left-to-right order of the bottom row.
    byte[] bottomRowIds = { SLOT_ALL_RED, SLOT_ALL_WHITE, SLOT_ONE_WHITE, SLOT_ONE_RED };

    for (byte i = SLOT_EVEN; i < bottomRowIds.length; i = (byte)(i + 1)) {
      byte id = bottomRowIds[i];
      button = this.betSlotButtonById.get(id);
      // x = 228 × i - 452: i = 0 gives -452 and i = 3 gives 232, ending at 452.
      button.setPosition(this.buttonW * i + fx + i * 8.0F, fy);
      formatBetSlotButton(id, button, this.buttonW, this.buttonH);
    }

    // These use the unscaled 220×200 size, even for the widened buttons.
    for (Actor actor : this.betSlotHighlightById.values()) {
      actor.setPosition(this.buttonW / 2.0F, this.buttonH / 2.0F, Align.center);
    }
    for (Actor actor : this.betSlotFactorById.values()) {
      actor.setPosition(this.buttonW - 24.0F, this.buttonH / 2.0F, Align.right);
    }
  }

  private Button createBetSlotButton(byte id)
  {
    AnimatedNumberLabel slotCPlayerAmount = new AnimatedNumberLabel(0L, createCPlayerBetAmountLabelStyle())
    {
      @Override
      public String formatValue(long value)
      {
        // Zero shows the localized SESKU.BET prompt; any other value uses the parent's formatting.
        return (value == 0L) ? 
          GU.getString("SESKU.BET") : 
          super.formatValue(value);
      }
    };
    slotCPlayerAmount.getAnimatedNumber().setActDuration(200L);
    slotCPlayerAmount.setTouchable(Touchable.disabled);
    slotCPlayerAmount.setAlignment(Align.center);
    slotCPlayerAmount.setSize(176.0F, 36.0F);
    this.betSlotCPlayerAmountLabelById.put(id, slotCPlayerAmount);

    Label slotPayoutRate = new VisLabel("", "medium", new Color(1808419464));
    this.betSlotPayoutRateLabelById.put(id, slotPayoutRate);
    slotPayoutRate.setTouchable(Touchable.disabled);

    Button.ButtonStyle style = new Button.ButtonStyle();
    style.up = VisUI.getSkin().getDrawable("btn_sesku_slot");
    VisButton btn = new VisButton(style);
    btn.padTop(1.0F);

    Actor symbolActor = null;

    if ((id == SLOT_EVEN) || (id == SLOT_ODD)) {
      String symbolName = GU.getString("SESKU." + 
        ((id == SLOT_EVEN) ? "EVEN" : "ODD"));

      Label label = new VisLabel(symbolName.toUpperCase(), "large", new Color(1808419583));
      label.setFontScale(1.1F);

      Group g = new Group();
      // The Group is sized to the label, so the width and height used for positioning below
      // describe that box.
      g.setSize(label.getWidth(), label.getHeight());
      g.addActor(label);
      symbolActor = g;
    } else {
      // For example, id 4 loads "sesku@4".
      symbolActor = new VisImage("sesku@" + id);
    }

    btn.addActor(symbolActor);
    symbolActor.setRotation(90.0F);
    // The x offset is 20 for even and odd and 16 for the symbol slots. The y offset uses buttonH,
    // not the button's later size.
    symbolActor.setPosition(symbolActor.getHeight() / 2.0F + ((id != SLOT_ODD) && (id != SLOT_EVEN) ? 16 : 20), this.buttonH / 2.0F - symbolActor.getWidth() / 2.0F);

    // The payout label sits right-aligned in an expanding top cell, above a growing filler row
    // that spans two columns.
    btn.add(slotPayoutRate).expandX().right();
    btn.row();

    btn.add().grow().colspan(2).row();

    GU.addClickCallback(btn, new Callback() {
      @Override
      public void call() throws Exception {
        if (SeskuBoard.this.betSlotClickedCallback != null)
          SeskuBoard.this.betSlotClickedCallback.call(Byte.valueOf(id));
      }
    });
    // Index 0 keeps buttons beneath later children such as the bet slots added with addActor, so
    // chips draw above them.
    addActorAt(0, btn);

    BetSlot slot = new KKBetSlot()
    {
      @Override
      protected void updateChipLabelPosition() {
        this.chipLabel.setAlignment(Align.left);
        // The x offset is 10 - 110 = -100 for the symbol slots and 10 - 154 = -144 for the widened
        // even and odd slots.
        this.chipLabel.setPosition(10.0F - SeskuBoard.this.buttonW * 0.5F * ((id != SeskuBoard.SLOT_ODD) && (id != SeskuBoard.SLOT_EVEN) ? 1.0F : SeskuBoard.this.largeScale), 80.0F, Align.left);
      }
    };
    // Touch is disabled so clicks fall through to the button.
    slot.setTouchable(Touchable.disabled);
    // formatBetSlotButton finds the bet slot through this user object.
    btn.setUserObject(slot);
    addActor(slot);
    slot.chipTX = 12;
    // Ids 0 and 1 (even and odd) get 96; the rest get 72.
    slot.chipRW = (id <= SLOT_ODD ? 96 : 72);
    slot.chipRH = 40;

    btn.addActor(slotCPlayerAmount);
    // Placed using the button's current size; formatBetSlotButton places it again after resizing.
    positionCPlayerAmountLabel(btn, slotCPlayerAmount);
    return btn;
  }

  private void formatBetSlotButton(byte id, Button btn, float w, float h)
  {
    btn.setSize(w, h);
    BetSlot slot = (BetSlot)btn.getUserObject();
    // Reads the button's position, so callers must set the position before this call, as the
    // constructor does.
    slot.setPosition(btn.getX() + btn.getWidth() / 2.0F, btn.getY() + btn.getHeight() / 2.0F, Align.center);

    AnimatedNumberLabel slotAmount = this.betSlotCPlayerAmountLabelById.get(id);
    positionCPlayerAmountLabel(btn, slotAmount);
  }

  private void positionCPlayerAmountLabel(Button btn, AnimatedNumberLabel label)
  {
    if (label != null)
      label.setPosition(btn.getWidth() / 2.0F, btn.getHeight() / 2.0F - 76.0F, Align.center);
  }

  @Override
  public void highlightBetSlot(Map<Byte, Byte> betSlot)
  {
    for (Map.Entry<Byte, Byte> entry : betSlot.entrySet()) {
      byte slotId = entry.getKey();
      byte factor = entry.getValue();

      // Ids with no button are skipped.
      Button btn = this.betSlotButtonById.get(slotId);
      if (btn == null) {
        continue;
      }
      VisImage slotHighlight = new VisImage("btn_sesku_highlight");
      slotHighlight.setOrigin(Align.center);
      // Forever fades to half alpha over 0.25 s, then back to full over 0.5 s.
      slotHighlight.addAction(Actions.forever(Actions.sequence(
        Actions.alpha(0.5F, 0.25F), Actions.alpha(1.0F, 0.5F))));

      // 28 px larger than the button, leaving a 14 px margin per side around the centre.
      slotHighlight.setSize(btn.getWidth() + 28.0F, 
        btn.getHeight() + 28.0F);
      slotHighlight.setPosition(btn.getWidth() / 2.0F, 
        btn.getHeight() / 2.0F, Align.center);
      btn.addActor(slotHighlight);

      Actor previous = this.betSlotHighlightById.get(slotId);
      if (previous != null) {
        // Only the newest frame per slot id is kept.
        previous.remove();
      }
      this.betSlotHighlightById.put(slotId, slotHighlight);
    }
  }
}

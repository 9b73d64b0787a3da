/*
 * Turns the shared dice table into a four-dice game. It supplies a SeskuBoard, dice with no
 * rotation and a random throw distance, history symbol sizes and a background texture.
 * updateSlotPosition lays out the banker, bowl, board, player slots, chip panel, history grid and
 * an even/odd tally around the client centre. createUI runs the parent's setup first and then
 * builds the tally table, inserted at index 0 of ui so that it draws beneath later actors.
 * addHistRecord forwards each result to the parent and then adds one to the even or odd counter,
 * chosen by the parity of the face-value sum.
 */
package com.velvolor.game.core.sesku;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.core.klaklouk.Board;
import com.velvolor.game.core.klaklouk.KKTableSlot;
import com.velvolor.game.place.Place;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Map;

/**
 * The parent has the same simple name in the klaklouk package, so it must stay fully qualified
 * here.
 */
public class GameTable extends com.velvolor.game.core.klaklouk.GameTable
{
  /**
   * Tally table, built by initStatsTable and repositioned against the history panel on every
   * layout pass.
   */
  private VisTable stats = new VisTable();
  /**
   * The label text is the only store of the count: addHistRecord parses it back to an int before
   * adding one.
   */
  private VisLabel evenCount = new VisLabel();
  private VisLabel oddCount = new VisLabel();

  public GameTable(String tableId, boolean replaying, Place place)
  {
    super(tableId, replaying, place);
  }

  @Override
  protected Board createBoard() {
    return new SeskuBoard();
  }

  @Override
  protected float getHistSpacing() {
    return 2.0F;
  }

  /**
   * A 24 px symbol plus 2 px spacing gives the 26 px cell of the history grid, so 11 symbols span
   * 286 px.
   */
  @Override
  protected float getHistSymbolSize() {
    return 24.0F;
  }

  @Override
  protected float getMaxHistSize() {
    // Eleven matches the 11 columns that createHistoryPanel draws.
    return 11.0F;
  }

  @Override
  protected void updateTableCountdownPosition()
  {
    if (this.tableCountdown != null)
    {
      // Align.center centres the countdown, one pixel left of the client centre line and level with
      // the bowl's vertical middle.
      this.tableCountdown.setPosition(GU.clientHW() - 1, this.bowl.getY() + this.bowl.getHeight() / 2.0F, Align.center);
    }
  }

  @Override
  protected float generateDiceRotation() {
    return 0.0F;
  }

  @Override
  protected float generateDiceDistance() {
    // Math.random() is in [0, 1), so the distance falls in [36, 48).
    return (float)(Math.random() * 12.0D) + 36.0F;
  }

  @Override
  protected int getDiceCount() {
    return 4;
  }

  @Override
  protected String getGameCode() {
    return "sesku";
  }

  @Override
  protected String getSymbolDrawableName(byte symbolId) {
    // For example, symbolId 3 gives "sesku_dice_3".
    return "sesku_dice_" + symbolId;
  }

  @Override
  protected Texture createBgTexture() {
    return App.loadInternalTexture("bg_sesku", "jpg");
  }

  @Override
  public void updateSlotPosition(boolean animate)
  {
    // Align.bottom anchors the banker's bottom edge 180 above the client centre.
    this.banker.setPosition(GU.clientHW(), GU.clientHH() + 180, Align.bottom);
    // Reads banker.getY(), so it must follow the banker's placement: the bowl is centred on the
    // banker's bottom edge.
    this.bowl.setPosition(GU.clientHW(), this.banker.getY(), Align.center);
    this.board.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
    Map<Byte, String> slotPlacementByIndex = getSlotPlacementByIndex();

    for (byte i = 0; i < getNumberOfSlot(); ++i) {
      KKTableSlot slot = getSlot(i);
      if (slot == null) {
        continue;
      }
      // Looked up by getSlotIndex(i), not by i. A slot with no entry gets an empty placement
      // rather than null.
      String placement = slotPlacementByIndex.get(getSlotIndex(i));
      if (placement == null) {
        placement = "";
      }
      applySlotPosition(slot, placement, animate);
      slot.setPlacement(placement);
    }

    this.chipButtonPanel.setSize(480.0F, 120.0F);
    // Centred 268 px below the client centre.
    this.chipButtonPanel.setPosition(GU.clientHW(), GU.clientHH() - 268, Align.center);

    this.historyPanel.padLeft(5.0F);
    this.historyPanel.setSize(294.0F, 112.0F);
    // Align.bottomLeft anchors the bottom-left corner. The size 294x112 is the 286x104 grid plus a 4
    // px inset on each side.
    this.historyPanel.setPosition(GU.clientHW() + 298, GU.clientHH() - 392, Align.bottomLeft);

    // Align.bottomRight puts the stats' bottom-right corner on the panel's bottom-left corner. Both are
    // 112 high, so the stats sit flush against the panel's left side.
    this.stats.setPosition(this.historyPanel.getX(), this.historyPanel.getY(), Align.bottomRight);

    Actor tablePlayerButton = (Actor)this.data.get("listTablePlayerButton");
    if (tablePlayerButton != null) {
      // Optional actor from the data map, centred 532 px left of and 140 px (180 - 40) below the
      // client centre.
      tablePlayerButton.setPosition(GU.clientHW() - 532, GU.clientHH() - 180 + 40, Align.center);
    }
  }

  @Override
  public void addHistRecord(byte[] result)
  {
    // The parent records the result first. Then the face values are summed, so {1, 2, 3, 4} sums
    // to 10 and counts as even.
    super.addHistRecord(result);
    int sum = 0;
    for (byte faceValue : result) {
      sum += faceValue;
    }
    if (sum % 2 == 0) {
      // A label showing "3" is parsed and set to 4.
      int count = StringUtil.parseInt(this.evenCount.getText().toString());
      this.evenCount.setText(count + 1);
    } else {
      int count = StringUtil.parseInt(this.oddCount.getText().toString());
      this.oddCount.setText(count + 1);
    }
  }

  @Override
  public HorizontalGroup createHistoryPanel()
  {
    HorizontalGroup panel = new HorizontalGroup()
    {
      public Drawable bg = GU.getDrawable("black");

      @Override
      public void draw(Batch batch, float parentAlpha)
      {
        // Draw order is background, then the child symbols, then grid lines on top of both.
        this.bg.draw(batch, getX(), getY(), getWidth(), getHeight());
        super.draw(batch, parentAlpha);
        ShapeRenderer sr = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
        sr.setColor(new Color(1347440895));

        float xx = getX() + 4.0F;
        float yy = getY() + 4.0F;
        float h = 4 * 26;
        // Divided by the client scale, so at scale 2 the lines are 1 unit wide.
        float pStrokeWidth = 2.0F / GU.clientScale();
        float w = 11 * 26;
        // Grid of 4 rows by 11 columns, 26 px per cell
        for (int i = 0; i <= 4; i++) {
          // Using <= draws the closing edge: 5 horizontal lines bound 4 rows and 12 vertical lines
          // bound 11 columns.
          float lineY = yy + i * 26.0F;
          sr.rectLine(xx, lineY, xx + w, lineY, pStrokeWidth);
        }
        for (int i = 0; i <= 11; i++) {
          float lineX = xx + i * 26.0F;
          sr.rectLine(lineX, yy, lineX, yy + h, pStrokeWidth);
        }
        GU.endShape(batch);
      }
    };
    panel.space(getHistSpacing());
    return panel;
  }

  /**
   * Both buttons share one style; they act as headings above their counters.
   */
  private void initStatsTable()
  {
    VisTextButton.VisTextButtonStyle styleBtn = new VisTextButton.VisTextButtonStyle();
    styleBtn.up = GU.getDrawable("even");
    styleBtn.disabled = GU.getDrawable("odd");
    styleBtn.font = GU.getFont("small");
    styleBtn.fontColor = Color.WHITE;

    VisTextButton btnEven = new VisTextButton(GU.getString("SESKU.EVEN").toUpperCase(), styleBtn);

    this.evenCount.setText(0);
    this.evenCount.setAlignment(Align.center);

    VisTextButton btnOdd = new VisTextButton(GU.getString("SESKU.ODD").toUpperCase(), styleBtn);
    // Disabling btnOdd is what makes it draw the style's "odd" drawable instead of "even".
    btnOdd.setDisabled(true);

    this.oddCount.setText(0);
    this.oddCount.setAlignment(Align.center);

    // The rows are 32 + 22 + 32 + 22 = 108 px, inside the table's 112 px height; the 86 px cells
    // sit inside its 90 px width.
    this.stats.add(btnEven).size(86.0F, 32.0F).row();
    this.stats.add(this.evenCount).size(86.0F, 22.0F).row();

    this.stats.add(btnOdd).size(86.0F, 32.0F).row();
    this.stats.add(this.oddCount).size(86.0F, 22.0F).row();
    this.stats.setBackground(GU.getDrawable("black"));
    this.stats.setSize(90.0F, 112.0F);

    this.ui.addActorAt(0, this.stats);
  }

  @Override
  public void createUI()
    throws Exception
  {
    super.createUI();

    // Runs after the parent's UI setup; both counters start at 0.
    initStatsTable();
  }
}

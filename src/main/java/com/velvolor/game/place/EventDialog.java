/*
 * Shows a scrollable list of event banners on the left and the selected event's details on the
 * right. The constructor builds one detail panel (avatar, title, period, scrollable text and a
 * cell for action buttons) and one checkable row per banner. Clicking a row, or finding the
 * preselected banner during construction, calls updateContent, which refills the shared detail
 * widgets. mainTable holds both sides and is added to the dialog in layoutUI. The banner texture
 * is loaded for each dialog and disposed when the dialog leaves the stage.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.game.ui.SideBanner;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

public class EventDialog extends NakedDialog {

    private VisLabel contentLabel = new VisLabel();
    private VisLabel titleLabel = new VisLabel("", "large");
    private VisLabel periodLabel = new VisLabel();
    private VisImage avatarImage = new VisImage();
    
    private Texture bannerTexture = App.loadInternalTexture("event_banner", "png");
    
    private Cell contentActionCell;
    
    private Table mainTable;

    public EventDialog(SideBanner selectedBanner, LinkedList<SideBanner> listBanner) {
        super();

        contentLabel.setWrap(true);
        periodLabel.setAlignment(Align.center);
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        titleLabel.setColor(new Color(1895825407));

        NinePatchDrawable npd = (NinePatchDrawable) GU.getDrawable("bg_dialog_content");
        // tint returns a new NinePatchDrawable, so the border sizes set below change only this
        // copy and not the skin's drawable; the copy is used as both the text pane and the title
        // background.
        npd = npd.tint(new Color(1f, 1f, 1f, 1f));
        npd.setBottomHeight(16f);
        npd.setTopHeight(16f);
        npd.setLeftWidth(16f);
        npd.setRightWidth(16f);
        ScrollPane.ScrollPaneStyle sbstyle = new ScrollPane.ScrollPaneStyle();
        sbstyle.background = npd;
        sbstyle.hScrollKnob = GU.getDrawable("scrollbar");
        sbstyle.vScrollKnob = GU.getDrawable("scrollbar");
        Table sbContent = new Table();
        sbContent.add(contentLabel).growX().row();
        // This empty growing cell takes up the extra height the scroll pane gives its content,
        // which keeps short text at the top.
        sbContent.add().grow();
        ScrollPane sbPane = new ScrollPane(sbContent, sbstyle);

        Table titleTab = new VisTable()
                .background(npd);

        titleTab.add(titleLabel).growX().row();
        titleTab.add(periodLabel).growX().padTop(-8f).row();

        // Reserved empty cell under the period; updateContent puts a new row of action buttons
        // into it each time.
        contentActionCell = titleTab.add();

        Table contentTab = new VisTable()
                .background("dialog_bg")
                .pad(8f * 3.5f);
        contentTab.defaults().space(8f);
        contentTab.setTouchable(Touchable.enabled);

        contentTab.add(avatarImage).size(120f, 200f);
        contentTab.add(titleTab).growX().fillY().row();
        contentTab.add(sbPane).colspan(2).grow();
        
        Button closeBtn = UI.createImageButton("close", new Callback() {
            @Override
            public void call() {
                hide();
            }
        });
        // Placed with absolute coordinates near the top-right corner of the 640x720 panel; because
        // it is added with addActor rather than as a cell, the table layout does not move it.
        closeBtn.setPosition(592f, 672f, Align.center);
        contentTab.addActor(closeBtn);

        ButtonGroup<Button> bg = new ButtonGroup<>();
        // With a minimum and maximum of 1, the group keeps exactly one row checked, and checking
        // another row unchecks the previous one.
        bg.setMaxCheckCount(1);
        bg.setMinCheckCount(1);
        
        Table listTab = new VisTable()
                .top();
        listTab.defaults().space(16f);

        Button.ButtonStyle ebs = new Button.ButtonStyle();
        ebs.up = GU.getDrawable("event_row");
        ebs.checked = GU.getDrawable("event_row_ck");

        for (SideBanner sb : listBanner) {
            VisLabel titleLb = new VisLabel(
                    sb.title,
                    "medium",
                    new Color(1895825407));
            titleLb.setWrap(true);
            
            // The event times are passed to Date, which reads them as milliseconds since the
            // epoch; the same format is used again in updateContent.
            String startTime = StringUtil.formatDate(new Date(sb.startEventTime), "dd/MM HH:mm");
            String endTime = StringUtil.formatDate(new Date(sb.endEventTime), "dd/MM HH:mm");
        
            String period = startTime + " - " + endTime;
            Table content = new Table();
            content.add(titleLb).grow().row();
            content.add(new VisLabel(period, "small")).padTop(-4f).fillX();
            
            Button btn = new VisButton(ebs);
            btn.pad(12f)
                    .defaults().space(12f);
            VisImage img = new VisImage();
            if (sb.texture != null) {
                img.setDrawable(sb.texture);
            }
            btn.add(img).size(52f, 80f);
            btn.add(content).growX();
            
            GU.addClickCallback(btn, new Callback() {
                @Override
                public void call() {
                    // Captures this loop's banner, so each row shows its own event.
                    updateContent(sb);
                }
            });

            listTab.add(btn).growX().row();
            bg.add(btn);

            // Reference comparison: the preselected banner must be the same object that appears in
            // the list.
            if (sb == selectedBanner) {
                btn.setChecked(true);
                
                updateContent(sb);
            }
        }

        // Reuses the variables for the list side, which gets its own tinted copy with thicker
        // 36-pixel borders.
        npd = (NinePatchDrawable) GU.getDrawable("bg_event");
        npd = npd.tint(new Color(1f, 1f, 1f, 1f));
        npd.setBottomHeight(36f);
        npd.setTopHeight(36f);
        npd.setLeftWidth(36f);
        npd.setRightWidth(36f);
        sbstyle = new ScrollPane.ScrollPaneStyle();
        sbstyle.background = npd;
        sbstyle.hScrollKnob = GU.getDrawable("scrollbar");
        sbstyle.vScrollKnob = GU.getDrawable("scrollbar");
        sbPane = new ScrollPane(listTab, sbstyle);

        Table content = new Table();
        // The negative top, bottom and right pads let the banner image overlap the edges of its
        // cell by 32, 20 and 32 pixels.
        content.add(new VisImage(bannerTexture))
                .pad(-8f * 4f, 0f, -20f, -8f * 4f)
                .size(bannerTexture.getWidth(), bannerTexture.getHeight()).row();
        content.add(sbPane).size(480f, 520f);
        mainTable = new Table();
        mainTable.add(content)
                .bottom();
        mainTable.add(contentTab)
                .size(640f, 720f);

    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);

        // Release the banner texture once the dialog leaves the stage.
        if (stage == null) {
            bannerTexture.dispose();
            bannerTexture = null;
        }
    }

    private void updateContent(SideBanner sb) {
        String startTime = StringUtil.formatDate(new Date(sb.startEventTime), "dd/MM HH:mm");
        String endTime = StringUtil.formatDate(new Date(sb.endEventTime), "dd/MM HH:mm");
        String period = startTime + " - " + endTime;
        
        if (sb.texture != null) {
            avatarImage.setDrawable(sb.texture);
        } else {
            // Clears the avatar when the banner has no texture, so the previous event's image does
            // not stay on screen.
            avatarImage.setDrawable((Drawable) null);
        }
        
        titleLabel.setText(sb.title);
        periodLabel.setText(period);
        contentLabel.setText(sb.content);

        Table content = new Table().padTop(8f);
        content.defaults().space(8f);
        // Each entry's key is the URI to open and its value is the button label; buttons follow
        // the map's iteration order, and the dialog hides after the URI is opened.
        for (Map.Entry<String, String> entry : sb.actions.entrySet()) {
            content.add(UI.createTextButton(entry.getValue(), "btn_blue", new Callback() {
                @Override
                public void call() throws Exception {
                    GU.openCustomizedURI(entry.getKey());
                    hide();
                }
            }));
        }
        // Replaces the previous event's buttons in the reserved cell.
        contentActionCell.setActor(content);
    }

    @Override
    protected void layoutUI(boolean hasSafeArea) {
        addActor(mainTable);
    }

}

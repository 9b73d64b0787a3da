/*
 * Fetches a scrollable gallery dialog showing one sample widget for every style the VisUI skin
 * registers, grouped by widget type. For each of thirteen style classes, createUI asks the skin
 * for all named styles of that class, writes a section heading, then creates one widget per style
 * and hands it to addUiExample, which lays the widgets out three to a row. The shared col counter
 * is reset at each section and passed through every addUiExample call, so the helper knows when to
 * break the row. The finished table is wrapped in a fixed-size scroll pane inside the dialog.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.velvolor.game.GU;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.LinkLabel;
import com.kotcrab.vis.ui.widget.Separator;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;

/**
 * Show a dialog contain all VisUI control, for testing
 */
public class ShowUIExampleCallback implements Callback {
    /**
     * The widget tree is built inside createUI of the anonymous AppDialog passed to GU.showDialog.
     */
    @Override
    public void call() throws Exception {
        GU.showDialog(new AppDialog("UI Example", true) {
            @Override
            protected void createUI(Table mainTable) {
                Table table = new Table();
                // space(8) puts 8 px between neighbouring cells, so a full row of three 280 px
                // cells needs 3 * 280 + 2 * 8 = 856 px, which fits inside the 880 px scroll pane
                // set at the end.
                table.defaults().space(8f);


                // col counts the widgets already placed in the current table row, from 0 to 2;
                // each section resets it and stores the value addUiExample returns.
                int col = 0;
                // Skin.getAll returns null when the skin holds no resource of that class, so the
                // null check skips the whole section, heading included, instead of failing.
                ObjectMap<String, SelectBox.SelectBoxStyle> selectBoxStyleObjectMap = VisUI.getSkin().getAll(SelectBox.SelectBoxStyle.class);
                if (selectBoxStyleObjectMap != null) {
                    // The heading spans four columns and grows, so it sits on its own row across
                    // the full width above the three widget columns.
                    table.add(new VisLabel("SelectBox", "validation")).colspan(4).grow().row();
                    col = 0;
                    // Entries come in the map's hash order, not sorted by style name.
                    for (ObjectMap.Entry<String, SelectBox.SelectBoxStyle> entry : selectBoxStyleObjectMap.entries()) {
                        // SelectBox takes only a style, so these samples carry no name text and
                        // start with no items.
                        SelectBox<Object> widget = new SelectBox<Object>(entry.value);
                        col = addUiExample(table,widget,col);
                    }
                    table.row();
                }


                ObjectMap<String, VisTextField.VisTextFieldStyle> visTextFieldStyleObjectMap = VisUI.getSkin().getAll(VisTextField.VisTextFieldStyle.class);
                if (visTextFieldStyleObjectMap != null) {
                    table.add(new VisLabel("VisTextField", "validation")).colspan(4).grow().row();
                    col = 0;
                    for (ObjectMap.Entry<String, VisTextField.VisTextFieldStyle> entry : visTextFieldStyleObjectMap.entries()) {
                        // The style name doubles as the field's initial text, so each sample shows
                        // which skin style it uses.
                        VisTextField widget = new VisTextField(entry.key, entry.value);
                        col = addUiExample(table,widget,col);
                    }
                    // Ends the section's last, possibly partial, row so the next heading starts on
                    // a fresh row.
                    table.row();
                }

                ObjectMap<String, TextField.TextFieldStyle> textFieldStyleObjectMap = VisUI.getSkin().getAll(TextField.TextFieldStyle.class);
                if (textFieldStyleObjectMap != null) {
                    table.add(new VisLabel("TextField", "validation")).colspan(4).grow().row();
                    col = 0;
                    for (ObjectMap.Entry<String, TextField.TextFieldStyle> entry : textFieldStyleObjectMap.entries()) {
                        TextField widget = new TextField(entry.key, entry.value);
                        col = addUiExample(table,widget,col);
                    }
                    table.row();
                }


                ObjectMap<String, CheckBox.CheckBoxStyle> checkBoxStyleObjectMap = VisUI.getSkin().getAll(CheckBox.CheckBoxStyle.class);
                if (checkBoxStyleObjectMap != null) {
                    table.add(new VisLabel("CheckBox", "validation")).colspan(4).grow().row();
                    col = 0;
                    for (ObjectMap.Entry<String, CheckBox.CheckBoxStyle> entry : checkBoxStyleObjectMap.entries()) {
                        // As with the text widgets, the style name becomes the check box caption.
                        CheckBox widget = new CheckBox(entry.key, entry.value);
                        col = addUiExample(table,widget,col);
                    }
                    table.row();
                }


                ObjectMap<String, VisCheckBox.VisCheckBoxStyle> visCheckBoxStyleObjectMap = VisUI.getSkin().getAll(VisCheckBox.VisCheckBoxStyle.class);
                if (visCheckBoxStyleObjectMap != null) {
                    table.add(new VisLabel("VisCheckBox", "validation")).colspan(4).grow().row();
                    col = 0;
                    for (ObjectMap.Entry<String, VisCheckBox.VisCheckBoxStyle> entry : visCheckBoxStyleObjectMap.entries()) {
                        VisCheckBox widget = new VisCheckBox(entry.key, entry.value);
                        col = addUiExample(table,widget,col);
                    }
                    table.row();
                }


                ObjectMap<String, VisTextButton.VisTextButtonStyle> visTextButtonStyleObjectMap = VisUI.getSkin().getAll(VisTextButton.VisTextButtonStyle.class);
                if (visTextButtonStyleObjectMap != null) {
                    table.add(new VisLabel("VisTextButton", "validation")).colspan(4).grow().row();
                    col = 0;
                    for (ObjectMap.Entry<String, VisTextButton.VisTextButtonStyle> entry : visTextButtonStyleObjectMap.entries()) {
                        VisTextButton widget = new VisTextButton(entry.key, entry.value);
                        col = addUiExample(table,widget,col);
                    }
                    table.row();
                }


                ObjectMap<String, TextButton.TextButtonStyle> textButtonStyleObjectMap = VisUI.getSkin().getAll(TextButton.TextButtonStyle.class);
                if (textButtonStyleObjectMap != null) {
                    table.add(new VisLabel("TextButton", "validation")).colspan(4).grow().row();
                    col = 0;
                    for (ObjectMap.Entry<String, TextButton.TextButtonStyle> entry : textButtonStyleObjectMap.entries()) {
                        TextButton widget = new TextButton(entry.key, entry.value);
                        col = addUiExample(table,widget,col);
                    }
                    table.row();
                }


                ObjectMap<String, Button.ButtonStyle> buttonStyleObjectMap = VisUI.getSkin().getAll(Button.ButtonStyle.class);
                if (buttonStyleObjectMap != null) {
                    table.add(new VisLabel("Button", "validation")).colspan(4).grow().row();
                    col = 0;
                    for (ObjectMap.Entry<String, Button.ButtonStyle> entry : buttonStyleObjectMap.entries()) {
                        // Button styles have no text of their own, so a VisLabel with the style
                        // name is added as the button's child content.
                        Button widget = new Button(entry.value);
                        VisLabel label = new VisLabel(entry.key);
                        widget.add(label);
                        col = addUiExample(table,widget,col);
                    }
                    table.row();
                }


                ObjectMap<String, Slider.SliderStyle> sliderStyleObjectMap = VisUI.getSkin().getAll(Slider.SliderStyle.class);
                if (sliderStyleObjectMap != null) {
                    table.add(new VisLabel("Slider", "validation")).colspan(4).grow().row();
                    col = 0;
                    for (ObjectMap.Entry<String, Slider.SliderStyle> entry : sliderStyleObjectMap.entries()) {
                        // A vertical slider from 0 to 100 in steps of 1.
                        VisSlider widget = new VisSlider(0, 100, 1, true, entry.value);
                        col = addUiExample(table,widget,col);
                        // The cell is looked up afterwards because addUiExample does not return
                        // it; getCell still finds it even when the helper has already ended the
                        // row, and the 160 px height gives the vertical track room.
                        table.getCell(widget).height(160);
                    }
                    table.row();
                }



                ObjectMap<String, VisImageButton.VisImageButtonStyle> visImageButtonStyleObjectMap = VisUI.getSkin().getAll(VisImageButton.VisImageButtonStyle.class);
                if (visImageButtonStyleObjectMap != null) {
                    table.add(new VisLabel("VisImageButton", "validation")).colspan(4).grow().row();
                    col = 0;
                    for (ObjectMap.Entry<String, VisImageButton.VisImageButtonStyle> entry : visImageButtonStyleObjectMap.entries()) {
                        // Image buttons get only the style, so these samples show the style's
                        // images with no caption.
                        VisImageButton widget = new VisImageButton(entry.value);
                        col = addUiExample(table,widget,col);
                    }
                    table.row();
                }


                ObjectMap<String, Separator.SeparatorStyle> separatorStyleObjectMap = VisUI.getSkin().getAll(Separator.SeparatorStyle.class);
                if (separatorStyleObjectMap != null) {
                    table.add(new VisLabel("Separator", "validation")).colspan(4).grow().row();
                    col = 0;
                    for (ObjectMap.Entry<String, Separator.SeparatorStyle> entry : separatorStyleObjectMap.entries()) {
                        // Separators carry no text; with fill off in addUiExample, each one keeps
                        // its preferred size inside its 280 px cell.
                        Separator widget = new Separator(entry.value);
                        col = addUiExample(table,widget,col);
                    }
                    table.row();
                }


                ObjectMap<String, LinkLabel.LinkLabelStyle> linkLabelStyleObjectMap = VisUI.getSkin().getAll(LinkLabel.LinkLabelStyle.class);
                if (linkLabelStyleObjectMap != null) {
                    table.add(new VisLabel("LinkLabel", "validation")).colspan(4).grow().row();
                    col = 0;
                    for (ObjectMap.Entry<String, LinkLabel.LinkLabelStyle> entry : linkLabelStyleObjectMap.entries()) {
                        LinkLabel widget = new LinkLabel(entry.key, entry.value);
                        // Centring keeps the link text in the middle of the label's bounds.
                        widget.setAlignment(Align.center);
                        col = addUiExample(table,widget,col);
                    }
                    table.row();
                }

                ObjectMap<String, Label.LabelStyle> labelStyleObjectMap = VisUI.getSkin().getAll(Label.LabelStyle.class);
                if (labelStyleObjectMap != null) {
                    table.add(new VisLabel("Label", "validation")).colspan(4).grow().row();
                    col = 0;
                    for (ObjectMap.Entry<String, Label.LabelStyle> entry : labelStyleObjectMap.entries()) {
                        Label widget = new Label(entry.key, entry.value);
                        widget.setAlignment(Align.center);
                        // Flags each label for scene2d debug drawing so its bounds are outlined,
                        // making the area each label style covers visible.
                        widget.debug();
                        col = addUiExample(table,widget,col);
                    }
                    table.row();
                }


                // A scroll pane of 880 by 480 keeps the dialog a fixed size however many styles
                // the skin defines; the rest scrolls.
                VisScrollPane scroll = new VisScrollPane(table);
                mainTable.pad(8f).add(scroll).size(880, 480);
            }
        });
    }

    /**
     * Adds one sample in a 280 px wide cell and returns the updated column count; callers must
     * store the result and pass it back on the next call. Trace: col 0 becomes 1, 1 becomes 2, and
     * 2 becomes 3, which ends the row and returns 0, so each full row holds three samples.
     */
    private int addUiExample(Table table,Actor widget,int col) {
        Cell cell = table.add(widget).width(280);
        // With fill off, the widget keeps its preferred size inside the cell instead of being
        // stretched to the 280 px width or the row height.
        cell.fill(false);
        if (++col >= 3) {
            table.row();
            col = 0;
        }
        return col;
    }
}

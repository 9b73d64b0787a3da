/*
 * Renders the rows delivered by RemoteDataPanel as a striped table. The header row holds the
 * optional index column and every column that is not hidden. Each data row adds an index cell
 * numbered from one, then one cell per column: hidden columns are skipped, avatar columns show an
 * image, button columns show buttons that send a message, and all others show formatted text.
 * Label styles come from the skin by row parity and are cached per parity and column, and money
 * columns are recoloured on a copy.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.dic.DicNode;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.HashMap;
import java.util.Map;

public class RemoteDataListPanel extends RemoteDataPanel
{
    /**
     * Created lazily by getHeaderLabelStyle.
     */
    private Label.LabelStyle headerLabelStyle;
    /**
     * Keys look like "even_3", or "odd_-1" for the index cell; each entry is made once and reused
     * by later rows.
     */
    private final Map<String, Label.LabelStyle> cachedCellStyle = new HashMap<>();

    /** This is the color that should be use when MONEY column's cell is displayed. */
    private Color moneyColor = new Color(0xFDD900FF);


    public RemoteDataListPanel(VisTable contentTable, String commandCode)
    {
        super(contentTable, commandCode);

        // Rows start at the top and cells have no spacing, so the row backgrounds meet.
        contentTable.top().defaults().space(0);
    }


    @Override
    public void addHeaderRow()
    {
        if (shouldDisplayIndexColumn())
        {
            addHeaderCell(getIndexColumnName());
        }

        // Hidden columns still have values in each row but get neither a header nor a cell, so
        // header and data cells stay lined up.
        for (Column col : columns)
        {
            if (col.type != TYPE_LONG_HIDDEN) addHeaderCell(col.name);
        }

        contentTable.row();
    }


    @Override
    public void addDataRow(Object[] vals, int rowNum)
    {
        // rowNum is the row's position in the whole list, and stripe parity and the index number
        // count from it.
        if (shouldDisplayIndexColumn())
        {
            addIndexCell(vals, rowNum);
        }

        for (int i = 0; i < vals.length; i++)
        {
            addDataCell(vals, rowNum, i);
        }

        contentTable.row();
    }

    public Label.LabelStyle getHeaderLabelStyle()
    {
        if (headerLabelStyle == null)
        {
            headerLabelStyle = createHeaderLabelStyle();
        }

        return headerLabelStyle;
    }

    protected void addHeaderCell(String label)
    {
        VisLabel vl = new VisLabel(label, getHeaderLabelStyle());
        vl.setAlignment(Align.center);

        contentTable.add(vl).growX().fill();
    }

    protected void addIndexCell(Object[] vals, int rowNum)
    {
        // Shows rowNum + 1, so the first data row reads 1; colNum -1 gives the index cell its own
        // cache entry.
        VisLabel vl = new VisLabel(String.valueOf(rowNum + 1), getCellLabelStyle(vals, rowNum, null, -1));
        vl.setAlignment(Align.center);

        contentTable.add(vl).fill();
    }

    public String getCellLabelStyleName(Object[] vals, int rowNum, Column col, int colNum)
    {
        // Rows 0, 2, 4 and so on use table_row_even and the others use table_row_odd; a subclass
        // can override this to choose by value or column.
        return rowNum % 2 == 0 ? "table_row_even" : "table_row_odd";
    }

    public Label.LabelStyle getCellLabelStyle(Object[] vals, int rowNum, Column col, int colNum)
    {
        // The key holds only parity and column number, so a subclass that picks styles by cell
        // value gets whichever style was first made for that parity and column.
        String key = (rowNum % 2 == 0 ? "even" : "odd") + "_" + colNum;

        Label.LabelStyle lbs = cachedCellStyle.get(key);
        if (lbs != null) return lbs;

        lbs = createCellLabelStyle(vals, rowNum, col, colNum);

        cachedCellStyle.put(key, lbs);

        return lbs;
    }

    public Color getMoneyColor()
    {
        return moneyColor;
    }

    /**
     * Styles already cached keep the old colour; only styles made after this call use the new one.
     */
    public void setMoneyColor(Color moneyColor)
    {
        this.moneyColor = moneyColor;
    }

    public Label.LabelStyle createCellLabelStyle(Object[] vals, int rowNum, Column col, int colNum)
    {
        Label.LabelStyle lbs = VisUI.getSkin().get(getCellLabelStyleName(vals, rowNum, col, colNum), Label.LabelStyle.class);

        if (col != null && col.type == TYPE_LONG_MONEY)
        {
            // Copying keeps the colour change off the skin's shared style, which other cells of
            // the same parity still use.
            lbs = new Label.LabelStyle(lbs);

            lbs.fontColor = getMoneyColor();
        }

        return lbs;
    }

    public Label.LabelStyle createHeaderLabelStyle()
    {
        return VisUI.getSkin().get(getHeaderLabelStyleName(), Label.LabelStyle.class);
    }

    protected Cell addDataCell(Object[] vals, int rowNum, int colNum)
    {
        Object val = vals[colNum];
        Column col = columns[colNum];

        // Hidden columns add nothing and return null, but their values stay in the row array,
        // where RemoteDataPanel can still read the id column.
        if (col.type == TYPE_LONG_HIDDEN)
        {
            return null;
        }

        String strValue = formatColumnValue(val, col);

        return addDataCell(vals, rowNum, colNum, col, strValue, Align.center);
    }

    protected Cell addDataCell(Object[] vals, final int rowNum, final int colNum, final Column col, final String value, int alignment)
    {
        Label.LabelStyle lbs = getCellLabelStyle(vals, rowNum, col, colNum);

        // Avatar values arrive as a Byte; the 52-pixel image sits in a table that carries the row
        // style's background, so the stripe continues behind it.
        if (col.type == TYPE_AVATAR_ID)
        {
            Table vt = new VisTable().background(lbs.background);

            byte av = (Byte)vals[colNum];
            vt.add(UI.createAvatarImage(av)).size(52);

            Cell cell = contentTable.add(vt);

            formatCell(cell, colNum, col);

            return cell;
        }

        if (col.type == TYPE_BUTTON)
        {
            Table vt = new VisTable().background(lbs.background);

            // A null or empty value leaves the cell blank; otherwise one button is made for each
            // child of the config's Button node.
            if (value != null && !value.isEmpty())
            {
                DicNode buttonDefs = col.config == null ? null : col.config.getChild("Button");

                System.out.println(col.config);

                if (buttonDefs != null)
                {
                    for (final DicNode nd : buttonDefs.getChildList())
                    {
                        final VisTextButton btn = new VisTextButton(StringUtil.nvlEx(nd.getValue(), nd.getNodeName()), "btn_round_yellow");

                        GU.addClickCallback(btn, new Callback()
                        {
                            @Override
                            public void call() throws Exception
                            {
                                // On click the message is named by the node and carries each entry
                                // of its Params list as ASCII, then the cell value; the button
                                // removes itself after GU.send returns.
                                OutboundMessage r = new OutboundMessage(nd.getNodeName());

                                for (String s : StringUtil.toStringVector(nd.getString("Params")))
                                {
                                    r.writeAscii(s);
                                }

                                r.writeAscii(value);

                                GU.send(r, null, false, false);

                                btn.remove();
                            }
                        });

                        // Negative top and bottom padding on the label cell shrinks the button's
                        // height around its text.
                        btn.getLabelCell().pad(-6, 4, -6, 4);

                        vt.add(btn);
                    }
                }
            }

            Cell cell = contentTable.add(vt);

            formatCell(cell, colNum, col);

            return cell;
        }

        VisLabel vl = new VisLabel(value, lbs);
        vl.setAlignment(alignment);

        Cell cell = contentTable.add(vl);

        formatCell(cell, colNum, col);

        return cell;
    }

    public void formatCell(Cell cell, int colNum, Column col)
    {
        // Wrapped text needs a width to wrap against, so wrap columns turn wrapping on and get a
        // minimum width of 240.
        if (col.type == TYPE_STRING_WRAP)
        {
            Actor act = cell.getActor();

            if (act instanceof VisLabel)
            {
                ((VisLabel)act).setWrap(true);

                cell.minWidth(240f);
            }
        }

        // Every cell grows to share spare width and fills its space, so backgrounds cover the
        // whole cell.
        cell.growX().fill();
    }

    public String getHeaderLabelStyleName()
    {
        return "table_row_hdr";
    }


}

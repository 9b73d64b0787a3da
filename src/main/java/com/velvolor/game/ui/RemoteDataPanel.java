/*
 * Loads a server-defined table page by page into a scrolling table. loadData sends the command
 * code with the last seen id and a page size. The first response also carries the id column index,
 * the index column name and the column definitions, and it causes the table to be cleared and the
 * header added. Each row's values are read by column type and passed to addDataRow, which
 * subclasses implement along with addHeaderRow. Reaching the bottom of the scroll requests the
 * next page until the server marks the last one, and reset starts over.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.dic.Dic;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisTable;

import java.io.StringReader;
import java.util.Date;

public abstract class RemoteDataPanel extends ScrollPane
{
    /**
     * Column type codes sent by the server; they decide how each value is read from the response
     * and how formatColumnValue shows it.
     */
    public static final byte TYPE_BYTE = 1;
    public static final byte TYPE_SHORT = 2;
    public static final byte TYPE_INT = 3;
    public static final byte TYPE_LONG = 4;
    public static final byte TYPE_ASCII = 5;
    public static final byte TYPE_STRING = 6;
    public static final byte TYPE_DATE = 7;
    public static final byte TYPE_LONG_MONEY = 8;
    public static final byte TYPE_STRING_WRAP = 11;

    public static final byte TYPE_BUTTON = 100;
    public static final byte TYPE_AVATAR_ID = 101;

    public static final byte TYPE_LONG_HIDDEN = 51;

    protected final String commandCode;

    /**
     * pageSize goes out with every request. maxId is the paging cursor: it is -1 until a row is
     * read, which also marks that the next response carries column definitions. fullyLoaded stops
     * further requests.
     */
    protected byte pageSize = 15;
    protected boolean fullyLoaded = false;
    protected long maxId = -1l;
    /**
     * Index of the column whose value becomes maxId; when it is negative no column updates maxId.
     */
    protected byte idColumnIndex;


    protected final Table contentTable;

    protected Column[] columns;

    protected String indexColumnName;


    public RemoteDataPanel(VisTable contentTable, String cmdCode)
    {
        super(contentTable);

        this.contentTable = contentTable;
        this.commandCode = cmdCode;

        // Runs for every event the pane gets; while the view is at the bottom (scroll percent
        // exactly 1) it asks for the next page. Returning false leaves the event unhandled for
        // other listeners.
        addListener(new EventListener()
        {
            @Override
            public boolean handle(Event event)
            {
                boolean scrollAtEnd = getScrollPercentY() == 1;

                if (scrollAtEnd)
                {
                    try
                    {
                        loadData();
                    }
                    catch (Exception ex)
                    {
                        GU.handleException(ex);
                    }
                }

                return false;
            }
        });
    }


    protected OutboundMessage createRequest() throws Exception
    {
        OutboundMessage msg = new OutboundMessage(getCommandCode());

        fillRequestParameter(msg);

        return msg;
    }


    protected void fillRequestParameter(OutboundMessage msg) throws Exception
    {
        // Request body: the cursor as a long, then the page size as a byte.
        msg.writeLong(maxId);
        msg.writeByte(getPageSize());
    }


    public void loadData() throws Exception
    {
        loadData(null);
    }


    public void loadData(final Callback callback) throws Exception
    {
        // Once the server has marked the last page, calls do nothing and the callback is not run.
        if (!fullyLoaded)
        {
            GU.send(createRequest(), new ResponseProcessor()
            {
                @Override
                public void process(InboundMessage msg) throws Exception
                {
                    // A maxId below zero means a first page, so the table is cleared and the
                    // column definitions are read before any rows.
                    if (maxId < 0)
                    {
                        contentTable.clearChildren();

                        idColumnIndex = msg.readByte();

                        indexColumnName = msg.readString();

                        // Counts are signed bytes, so a response holds at most 127 columns and 127
                        // rows.
                        byte columnCount = msg.readByte();

                        columns = new Column[columnCount];

                        for (int i = 0; i < columnCount; i++)
                        {
                            byte type = msg.readByte();
                            String code = msg.readAscii();
                            String name = msg.readString();

                            columns[i] = new Column(name, code, type);
                        }

                        addHeaderRow();
                    }

                    byte rowCount = msg.readByte();

                    for (int i = 0; i < rowCount; i++)
                    {
                        Object[] vals = new Object[columns.length];

                        for (int colNum = 0; colNum < columns.length; colNum++)
                        {
                            byte type = columns[colNum].type;

                            // The read order must match the server's column types exactly: money,
                            // date and hidden columns are read as longs, avatars as bytes and
                            // buttons as ASCII.
                            switch (type)
                            {
                                case TYPE_ASCII:

                                    vals[colNum] = msg.readAscii();
                                    break;

                                case TYPE_BYTE:

                                    vals[colNum] = msg.readByte();
                                    break;

                                case TYPE_INT:

                                    vals[colNum] = msg.readInt();
                                    break;

                                case TYPE_SHORT:

                                    vals[colNum] = msg.readShort();
                                    break;

                                case TYPE_LONG_HIDDEN:
                                case TYPE_LONG:
                                case TYPE_LONG_MONEY:
                                case TYPE_DATE:

                                    vals[colNum] = msg.readLong();
                                    break;


                                case TYPE_BUTTON:

                                    vals[colNum] = msg.readAscii();
                                    break;


                                case TYPE_AVATAR_ID:

                                    vals[colNum] = msg.readByte();
                                    break;




                                case TYPE_STRING_WRAP:
                                case TYPE_STRING:

                                    vals[colNum] = msg.readString();
                                    break;
                            }
                        }

                        if (idColumnIndex >= 0)
                        {
                            // The id column must be one read as a long, because its value is cast
                            // to Long; after the loop maxId holds the last row's id, which the
                            // next request sends.
                            maxId = (Long)vals[idColumnIndex];
                        }

                        // The header takes one table row, so the first data row gets 0 and
                        // numbering carries on across pages.
                        addDataRow(vals, contentTable.getRows() - 1);
                    }

                    // A trailing byte of 1 means more pages remain; any other value ends loading.
                    fullyLoaded = msg.readByte() != 1;

                    if (callback != null) callback.call();
                }
            }, false, true);
        }
    }


    public abstract void addDataRow(Object[] vals, int rowNum);


    public abstract void addHeaderRow();


    /**
     * One column definition: a type code, a code string and a display name; button columns also
     * keep their parsed configuration.
     */
    public static class Column
    {
        public byte type;
        public String code;
        public String name;
        public Dic config;


        public Column(String name, String code, byte type)
        {
            this.type = type;
            this.code = code;

            // For buttons the name field holds Dic text whose Name entry becomes the header and
            // whose other entries define the buttons. Parse errors go to GU.handleException and
            // leave name null.
            if (type == TYPE_BUTTON)
            {
                try (StringReader r = new StringReader(name))
                {
                    this.config = new Dic(r);
                    this.name = config.getString("Name");
                }
                catch (Exception ex)
                {
                    GU.handleException(ex);
                }
            }
            else
            {
                this.name = name;
            }
        }

    }


    protected String formatColumnValue(Object val, Column col)
    {
        String strVal;

        switch (col.type)
        {
            case TYPE_BYTE:
            case TYPE_SHORT:
            case TYPE_INT:
            case TYPE_LONG:

                strVal = String.valueOf(val);
                break;

            case TYPE_LONG_MONEY:

                long lval = ((Number)val).longValue();

                strVal = StringUtil.formatMoney(lval);
                break;

            case TYPE_DATE:

                lval = ((Number)val).longValue();

                // A zero date shows as empty text; other values are taken as milliseconds since
                // the epoch and formatted with getDateFormat, for example as dd/MM/yyyy HH:mm:ss.
                if (lval == 0)
                {
                    strVal = "";
                }
                else
                {
                    strVal = StringUtil.formatDate(new Date((Long)val), getDateFormat());
                }

                break;

            case TYPE_AVATAR_ID:

                strVal = String.valueOf(val);

                break;

                default:

                    strVal = String.valueOf(val);
        }

        return strVal;
    }


    public String getDateFormat()
    {
        return "dd/MM/yyyy HH:mm:ss";
    }


    public byte getPageSize()
    {
        return pageSize;
    }


    public void setPageSize(byte pageSize)
    {
        this.pageSize = pageSize;
    }


    /**
     * The index column appears only when its name is non-null and non-empty.
     */
    public boolean shouldDisplayIndexColumn()
    {
        return indexColumnName != null && !indexColumnName.isEmpty();
    }


    public String getIndexColumnName()
    {
        return indexColumnName;
    }


    /**
     * The first response of a load overwrites any value set here.
     */
    public void setIndexColumnName(String indexColumnName)
    {
        this.indexColumnName = indexColumnName;
    }


    public String getCommandCode()
    {
        return commandCode;
    }


    /**
     * The next loadData sends -1 again, so its response rebuilds the columns and clears the table
     * before adding rows.
     */
    public void reset()
    {
        fullyLoaded = false;
        maxId = -1;
    }


    public Table getContentTable()
    {
        return contentTable;
    }


    public Column[] getColumns()
    {
        return columns;
    }
}

/*
 * Shows a RemoteDataPanel in an AppDialog at a fixed 1000 by 560 content size, and asks the panel
 * for its first page while the dialog content is being built.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.velvolor.game.GU;

public class RemoteDataDialog extends AppDialog
{
    private final RemoteDataPanel panel;


    public RemoteDataDialog(String title, RemoteDataPanel panel)
    {
        super(title, true);

        this.panel = panel;
    }


    public RemoteDataDialog(String title, Window.WindowStyle windowStyle, RemoteDataPanel panel)
    {
        super(title, windowStyle);

        this.panel = panel;
    }


    @Override
    protected void createUI(Table table)
    {
        // Exceptions from the request go to GU.handleException instead of escaping createUI.
        table.add(panel).size(getContentWidth(), getContentHeight());

        try
        {
            panel.loadData();
        }
        catch (Exception ex)
        {
            GU.handleException(ex);
        }
    }


    /**
     * Override these to resize the panel; createUI reads both when it adds the panel.
     */
    public int getContentHeight()
    {
        return 560;
    }


    public int getContentWidth()
    {
        return 1000;
    }
}

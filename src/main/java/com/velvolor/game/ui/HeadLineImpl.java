package com.velvolor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;

/**
 * Headline ticker: one line at a time scrolls from the right edge to the left and out, then the
 * next follows. Lines pushed by the server go first, then the path's list in turn, round and round.
 */
public class HeadLineImpl extends HeadLine {

    private static final float SPEED = 80;

    private final LinkedList<Line> pushedLines = new LinkedList<>();
    private VisLabel label;

    public HeadLineImpl(String path) {
        super(path);
    }

    public void pushLine(String content, String url) {
        Line pushed = new Line();
        pushed.content = content;
        pushed.url = url;
        pushedLines.add(pushed);
    }

    /**
     * Called when the list has (re)loaded, maybe off the GL thread: the ticker moves on to the
     * next line at once.
     */
    @Override
    protected void startAnimation() {
        Gdx.app.postRunnable(this::showNextLine);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (label == null) {
            showNextLine();
        }
    }

    private void showNextLine() {
        if (label != null) {
            label.remove();
            label = null;
        }
        line = pushedLines.poll();
        if (line == null && linesCache != null && linesCache.lines != null && !linesCache.lines.isEmpty()) {
            line = linesCache.lines.get(lineIndex++ % linesCache.lines.size());
        }
        if (line == null) {
            return;
        }
        label = new VisLabel(line.content, "small");
        label.pack();
        label.setPosition(getWidth(), (getHeight() - label.getHeight()) / 2);
        float distance = getWidth() + label.getWidth();
        label.addAction(Actions.sequence(Actions.moveBy(-distance, 0, distance / SPEED), Actions.run(this::showNextLine)));
        addActor(label);
    }
}

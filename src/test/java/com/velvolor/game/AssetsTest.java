/*
 * Scans the text of every main source file for lookups by a fixed string literal and checks each
 * name against the running app: skin drawables, fonts, label and button styles, internal files,
 * sounds, and locale keys in both en and km. Each kind has a regex whose first group captures the
 * name and a predicate that resolves it. Names that fail are collected in one list, so a single
 * run reports all of them.
 */
package com.velvolor.game;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.velvolor.dic.Dic;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.Test;

/** Every asset the code names by a fixed string resolves in the running app: skin drawables, fonts, styles, files, sounds, locale keys. */
public class AssetsTest extends LobbyTestBase {

    @Test
    public void everyFixedNameTheCodeLooksUpResolves() throws Exception {
        String code = source();
        Dic en = new Dic(Gdx.files.internal("locales/en.txt").read()), km = new Dic(Gdx.files.internal("locales/km.txt").read());
        List<String> missing = new ArrayList<>();
        check(code, "GU\\.getDrawable\\(\"([^\"]+)\"\\)", n -> VisUI.getSkin().has(n, com.badlogic.gdx.graphics.g2d.TextureRegion.class)
                || VisUI.getSkin().has(n, com.badlogic.gdx.scenes.scene2d.utils.Drawable.class), "drawable", missing);
        check(code, "GU\\.getFont\\(\"([^\"]+)\"\\)", n -> VisUI.getSkin().has(n, com.badlogic.gdx.graphics.g2d.BitmapFont.class), "font", missing);
        // The first argument must be a string literal, or a dotted name with an optional call that
        // holds no quotes or parentheses, so a label whose text comes from a call with a quoted
        // argument has its style left unchecked.
        check(code, "new VisLabel\\((?:\"[^\"]*\"|[\\w.]+(?:\\([^()\"]*\\))?), \"([^\"]+)\"\\)", n -> VisUI.getSkin().has(n, Label.LabelStyle.class), "label style", missing);
        check(code, "new VisTextButton\\((?:\"[^\"]*\"|[\\w.]+(?:\\([^()\"]*\\))?), \"([^\"]+)\"", n -> VisUI.getSkin().has(n, VisTextButton.VisTextButtonStyle.class), "button style", missing);
        check(code, "files\\.internal\\(\"([^\"]+)\"\\)", n -> Gdx.files.internal(n).exists(), "file", missing);
        // A sound name resolves to "sound/<name>.mp3" among the internal files.
        check(code, "playSound\\(\"([^\"]+)\"", n -> Gdx.files.internal("sound/" + n + ".mp3").exists(), "sound", missing);
        // Only names that start with an upper-case letter and contain upper-case letters, digits,
        // '_' and '.' count as keys, and each must have a value in both locales.
        check(code, "GU\\.getString\\(\"([A-Z][A-Z0-9_.]+)\"\\)", n -> en.getString(n) != null && km.getString(n) != null, "locale key", missing);
        assertEquals("", String.join("\n", missing));
    }

    private static void check(String code, String regex, Predicate<String> resolves, String kind, List<String> missing) {
        Matcher m = Pattern.compile(regex).matcher(code);
        while (m.find()) {
            if (!resolves.test(m.group(1)) && !missing.contains(kind + " " + m.group(1))) missing.add(kind + " " + m.group(1));
        }
    }

    /**
     * The walk uses a relative path, so the run must start in the module's root directory.
     */
    private static String source() throws IOException {
        StringBuilder sb = new StringBuilder();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) sb.append(Files.readString(p));
        }
        return sb.toString();
    }
}

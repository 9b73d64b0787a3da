package com.velvolor.dic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * A dictionary read from text (locales, app data, lobby and market config, head lines). One entry
 * a line, {@code dotted.path=value}: {@code A.B=x} sets child B of node A to x, creating the
 * parents with no value; children keep the order in which they first appear. A line with no
 * {@code =} is a node with no value. The value is the rest of the line after the first {@code =},
 * with {@code \n} standing for a newline and {@code \\} for a backslash; the path is trimmed.
 * Blank lines and lines starting with {@code #} are skipped. A line with an empty path or an
 * empty path segment throws an IOException naming the line number.
 * <p>
 * {@link #getString(String, String)} and {@link #getString(String, String, String)} put their
 * arguments in place of the tokens {@code $1$} and {@code $2$} of the value.
 */
public class Dic extends DicNode {

    /**
     * Reads UTF-8 text.
     */
    public Dic(InputStream in) throws IOException {
        this(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public Dic(Reader reader) throws IOException {
        super(null);
        BufferedReader in = new BufferedReader(reader);
        String line;
        int lineNumber = 0;
        while ((line = in.readLine()) != null) {
            lineNumber++;
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            int eq = line.indexOf('=');
            String path = (eq < 0 ? line : line.substring(0, eq)).trim();
            String[] names = path.split("\\.", -1);
            for (String name : names) {
                if (name.isEmpty()) throw new IOException("Malformed dictionary line " + lineNumber + ": " + line);
            }
            DicNode node = createChild(names);
            if (eq >= 0) node.value = unescape(line.substring(eq + 1));
        }
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length() && (s.charAt(i + 1) == 'n' || s.charAt(i + 1) == '\\')) {
                c = s.charAt(++i) == 'n' ? '\n' : '\\';
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * The text for an exception: its message looked up as a key, else the message itself, else
     * the exception's class name.
     */
    public String getString(Exception ex) {
        String message = ex.getMessage();
        if (message == null) return ex.getClass().getSimpleName();
        String text = getString(message);
        return text == null ? message : text;
    }

    public String getString(String key, String arg1) {
        String text = getString(key);
        return text == null ? null : text.replace("$1$", arg1);
    }

    public String getString(String key, String arg1, String arg2) {
        String text = getString(key, arg1);
        return text == null ? null : text.replace("$2$", arg2);
    }
}

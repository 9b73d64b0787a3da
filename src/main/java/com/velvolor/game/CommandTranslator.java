package com.velvolor.game;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps server command names to the codes carried on the wire and back, from a table of
 * {@code NAME=code} lines (CommandCode.txt); blank lines and lines starting with # are skipped.
 */
public class CommandTranslator {
    private final Map<String, Short> codeByName = new HashMap<>();
    private final Map<Short, String> nameByCode = new HashMap<>();

    /**
     * Reads the internal asset file.
     */
    public CommandTranslator(String internalFile) throws IOException {
        this(Gdx.files.internal(internalFile).reader("UTF-8"));
    }

    public CommandTranslator(Reader reader) throws IOException {
        try (BufferedReader in = new BufferedReader(reader)) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int eq = line.indexOf('=');
                String name = line.substring(0, eq).trim();
                short code = Short.parseShort(line.substring(eq + 1).trim());
                codeByName.put(name, code);
                nameByCode.put(code, name);
            }
        }
    }

    public short getCode(String name) {
        Short code = codeByName.get(name);
        if (code == null) {
            throw new IllegalArgumentException("Unknown command: " + name);
        }
        return code;
    }

    public String getName(short code) {
        String name = nameByCode.get(code);
        if (name == null) {
            throw new IllegalArgumentException("Unknown command code: " + code);
        }
        return name;
    }
}

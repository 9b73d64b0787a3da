/*
 * Checks how Dic parses text read from a Reader: dotted paths build nested nodes under a shared
 * head, values may carry $n$ placeholders filled from getString's arguments, and a malformed line
 * makes the constructor throw an IOException that names its line.
 */
package com.velvolor.dic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The Dic text format that locales, app data, lobby and market config and head lines are read in. */
public class DicTest {

    @Test
    public void readsPathsValuesAndChildrenInOrder() throws IOException {
        Dic dic = new Dic(new StringReader("# comment\n\n"
                + "Lobby.Footer=shop\n"
                + "Greeting=Hi $1$, you have $2$\n"
                + " Lobby.Header = a=b \n"
                + "Menu\n"
                + "Tab.Games\n"
                + "Text=one\\ntwo \\\\n end\n"));
        // Top-level names keep the order in which they first appear; the later Lobby.Header line
        // joins the existing "Lobby" node instead of adding a second one.
        assertEquals(List.of("Lobby", "Greeting", "Menu", "Tab", "Text"), names(dic));
        assertEquals(List.of("Footer", "Header"), names(dic.getChild("Lobby")));
        assertNull(dic.getString("Lobby"));
        assertEquals("shop", dic.getString("Lobby.Footer"));
        // The path is trimmed, but the value is everything after the first '=', so the spaces
        // around "a=b" are kept.
        assertEquals(" a=b ", dic.getString("Lobby.Header"));
        assertNull(dic.getString("Menu"));
        assertNotNull(dic.getChild("Tab.Games"));
        assertNull(dic.getString("Tab.Games"));
        assertNull(dic.getChild("Tab.Missing"));
        // A backslash followed by n becomes a newline, while an escaped backslash before n stays
        // as a literal backslash and n.
        assertEquals("one\ntwo \\n end", dic.getString("Text"));
        assertEquals("Hi Ann, you have 5", dic.getString("Greeting", "Ann", "5"));
    }

    @Test
    public void malformedLineThrowsWithItsLineNumber() {
        for (String bad : new String[] {"=x", "A..B=x", ".A=x", "A.=x"}) {
            try {
                new Dic(new StringReader("A=1\n\n" + bad + "\nB=2\n"));
                fail(bad);
            } catch (IOException ex) {
                assertTrue(ex.getMessage(), ex.getMessage().contains("3"));
            }
        }
    }

    private static List<String> names(DicNode node) {
        List<String> names = new ArrayList<>();
        for (DicNode child : node.getChildList()) names.add(child.getNodeName());
        return names;
    }
}

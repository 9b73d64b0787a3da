/*
 * Pins down StringUtil's number formatting, splitting, defaulting and replacing, including the
 * edge cases of null, empty and regex-like input.
 */
package com.velvolor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Locale;
import org.junit.Test;

/** The StringUtil rules that balances, config lists, deep links and localized texts rest on. */
public class StringUtilTest {

    @Test
    public void formatsMoneyTheSameInEveryLocale() {
        Locale saved = Locale.getDefault();
        // Germany's default grouping separator is '.', so getting ',' proves the formatting
        // ignores the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("19,500", StringUtil.formatMoney(19500));
            assertEquals("-1,234,567", StringUtil.formatMoney(-1234567));
            assertEquals("0", StringUtil.formatMoney(0));
            assertEquals("950", StringUtil.formatShortMoney(950));
            // 1500 becomes 1.5 thousands, written "1.5k".
            assertEquals("1.5k", StringUtil.formatShortMoney(1500));
            assertEquals("12m", StringUtil.formatShortMoney(12000000));
            // The long literal is needed because 2,250,000,000 does not fit in an int.
            assertEquals("2.25b", StringUtil.formatShortMoney(2250000000L));
        } finally {
            // Restores the saved locale so later tests are not run under the German one.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void splitsAtTheLiteralSeparatorAndTrims() {
        // Parts are trimmed, and the empty part between ",," is kept.
        assertEquals(List.of("a", "b", "", "c"), StringUtil.toStringVector("a, b,,c "));
        // "||" is split on literally; read as a regex it would match the empty string.
        assertEquals(List.of("vh://showEvent", "vh://showVIP"), StringUtil.toStringVector("vh://showEvent || vh://showVIP", "||"));
        // "." is also literal here; as a regex it would match every character.
        assertArrayEquals(new String[] {"Lobby", "Zone", "1"}, StringUtil.toStringArray("Lobby.Zone.1", "."));
        assertTrue(StringUtil.toStringVector(null).isEmpty());
        assertTrue(StringUtil.toStringVector("").isEmpty());
    }

    @Test
    public void nvlExDefaultsEmptyTextAndReplaceAllIsLiteral() {
        assertEquals("d", StringUtil.nvlEx(null, "d"));
        assertEquals("d", StringUtil.nvlEx("", "d"));
        assertEquals("x", StringUtil.nvlEx("x", "d"));
        // "$1" stays as written and "$currency$" is matched literally, so '$' is never treated as
        // a group reference.
        assertEquals("Need $1 chips", StringUtil.replaceAll("Need $1 $currency$", "$currency$", "chips"));
        assertEquals("a+b+c", StringUtil.replaceAll("a.b.c", ".", "+"));
        assertNull(StringUtil.replaceAll(null, "a", "b"));
    }
}

/*
 * Unit checks for Md5Utils and DateUtils that need no Android runtime.
 */
package com.briredor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

public class UtilsTest {

    @Test
    public void md5IsTheLowerCaseHexDigestTheRequestSignsUse() {
        // The digest of "123456" is pinned as a lowercase hex string.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Utils.md5("123456"));
    }

    @Test
    public void datesFormatAndParseBackAsTheListsShowThem() {
        // Fixing the zone and locale makes the round trip independent of the machine; both are
        // global and stay set after the test.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        Locale.setDefault(Locale.CHINA);
        long time = DateUtils.parse("yyyy-MM-dd HH:mm", "2026-03-05 08:30");
        assertEquals("2026年03月", DateUtils.format2("yyyy年MM月", time));
        // Unparseable input yields 0 instead of throwing.
        assertEquals(0, DateUtils.parse("yyyy-MM-dd", "not a date"));
    }
}

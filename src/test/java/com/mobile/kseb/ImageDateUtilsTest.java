package com.mobile.kseb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mobile.kseb.adapters.ImageDateUtils;

import org.junit.Test;

import java.util.Date;

/** The age rule by which sign-in and quick pay fetch a new device signature. */
public class ImageDateUtilsTest {
    private static boolean apart(long minutes) {
        return ImageDateUtils.isAtLeastOneHourApart(new Date(0), new Date(minutes * 60_000));
    }

    @Test
    public void anHourOrMoreIsApartAndLessIsNot() {
        assertFalse(apart(59));
        assertTrue(apart(60));
        assertTrue(apart(24 * 60 + 30));
        assertTrue(apart(3 * 24 * 60));
    }
}

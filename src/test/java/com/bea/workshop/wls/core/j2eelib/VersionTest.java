/*
 * Tests Version equality and ordering. Purely numeric versions compare part by part as numbers,
 * with trailing zero parts ignored for equality and hashing. A version with a non-numeric part
 * compares by text, and create(null) gives null.
 */
package com.bea.workshop.wls.core.j2eelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

    @Test
    public void numericVersionsCompareByNumberWithoutTrailingZeros() {
        assertEquals(new Version("1.0"), new Version("1.0.0"));
        assertEquals(new Version("1.0").hashCode(), new Version("1.0.0").hashCode());
        assertEquals(0, new Version("2").compareTo(new Version("2.0.0")));
        // Part by part, 2 < 10, so 1.2 sorts before 1.10, unlike a text comparison.
        assertTrue(new Version("1.2").compareTo(new Version("1.10")) < 0);
        assertTrue(new Version("1.2.1").compareTo(new Version("1.2")) > 0);
    }

    @Test
    public void otherVersionsCompareByText() {
        assertFalse(new Version("1.0").equals(new Version("1.0.beta")));
        assertEquals(new Version("1.0.beta"), new Version("1.0.beta"));
        // As text, "1.10.beta" sorts before "1.2" because '1' < '2' at the third character.
        assertTrue(new Version("1.10.beta").compareTo(new Version("1.2")) < 0);
        assertEquals(null, Version.create(null));
    }
}

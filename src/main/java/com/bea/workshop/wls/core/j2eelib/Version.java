/*
 * Parses a dotted version string into ints when every part is numeric, trimming trailing zeros so
 * "1.2" and "1.2.0" compare and hash alike. If any part fails to parse, equality, hashing and
 * ordering fall back to the raw string.
 */
package com.bea.workshop.wls.core.j2eelib;

/**
 * A parsed version.
 */
public class Version implements Comparable<Version> {

    private final String string;
    private final boolean isNumeric;
    private final int[] numbers;

    public Version(String version) {
        this.string = version;
        // Each dot-separated part must parse as an int, so "1.b" or a part too large for an int
        // makes the whole version non-numeric.
        String[] parts = version.split("\\."); //$NON-NLS-1$
        int[] parsed = new int[parts.length];
        boolean error = false;
        for (int i = 0; i < parts.length; i++) {
            try {
                parsed[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                error = true;
            }
        }
        if (error) {
            this.isNumeric = false;
            this.numbers = null;
        } else {
            this.isNumeric = true;
            // get rid of trailing zeros for equality comparison
            int i;
            // Scans back to the last non-zero part but stops at index 0, so at least one part
            // always stays: [1,2,0,0] keeps length 2, and [0,0] keeps [0].
            for (i = parsed.length - 1; i > 0; i--) {
                if (parsed[i] != 0) {
                    break;
                }
            }
            int length = i + 1;
            if (length == parsed.length) {
                this.numbers = parsed;
            } else {
                this.numbers = new int[length];
                System.arraycopy(parsed, 0, this.numbers, 0, length);
            }
        }
    }

    public static final Version create(String str) {
        if (str == null) {
            return null;
        }
        return new Version(str);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Version)) {
            return false;
        }
        Version v = (Version) obj;
        // Comparing a non-numeric side with the raw strings means "1.0" equals "1" only when both
        // are numeric.
        if (!isNumeric || !v.isNumeric) {
            return string.equals(v.string);
        }
        if (numbers.length != v.numbers.length) {
            return false;
        }
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] != v.numbers[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (!this.isNumeric) {
            return string.hashCode();
        }
        // Summing the parts agrees with equals, since trailing zeros are already trimmed and equal
        // arrays give equal sums.
        int hashCode = 0;
        for (int i : numbers) {
            hashCode += i;
        }
        return hashCode;
    }

    public int compareTo(Version v) {
        if (!isNumeric || !v.isNumeric) {
            return string.compareTo(v.string);
        }
        // Shared parts compare as numbers, so 1.10 ranks above 1.9; if all shared parts match, the
        // longer array is higher, so 1.2.1 is above 1.2.
        for (int i = 0; i < numbers.length && i < v.numbers.length; i++) {
            if (numbers[i] < v.numbers[i]) {
                return -1;
            }
            if (numbers[i] > v.numbers[i]) {
                return 1;
            }
        }
        if (numbers.length < v.numbers.length) {
            return -1;
        }
        if (numbers.length > v.numbers.length) {
            return 1;
        }
        return 0;
    }

    public boolean isNumeric() {
        return isNumeric;
    }

    /**
     * Only for numeric versions.
     * 
     * @return null if not numeric.
     */
    public int[] getParts() {
        return numbers;
    }

    @Override
    public String toString() {
        return this.string;
    }
}

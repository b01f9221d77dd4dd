/*
 * Checks, for each nested jar entry in the order added, that a version read from the jar's
 * manifest falls inside a version range, and reports any miss through fail. Each JarEntry holds a
 * path, a range parsed in setVersion and the name of the manifest attribute to read. execute reads
 * that attribute with ManifestUtil, parses the result into a Version and asks the entry's
 * VersionRange whether it is included. Version keeps only the leading numeric segments and orders
 * versions segment by segment. VersionRange accepts either a bracketed interval or a single exact
 * version.
 */
package com.bea.workshop.cmdline.antlib;

import com.bea.workshop.common.util.fileio.ManifestUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;

public final class CheckManifestVersionTask
	extends AbstractTask
{
	/**
	 * Filled by Ant through addJar, with one element per nested entry; execute checks them in this
	 * order.
	 */
	private final List<JarEntry> jarEntries = new ArrayList<JarEntry>();

	public void addJar(final JarEntry jarEntry)
	{
		jarEntries.add(jarEntry);
	}

	public void execute() throws BuildException
	{
		for (final JarEntry entry : jarEntries) {
			final File path = entry.getPath();
			if (path == null) {
				fail("The path attribute must be specified!");
			}

			final VersionRange versionRange = entry.getVersion();
			if (versionRange == null) {
				fail("The version attribute must be specified!");
			}

			String actualVersionString;
			// A null result is handled below as a manifest without the attribute; an IOException
			// while reading stops the build, wrapped in a BuildException.
			try {
				actualVersionString = ManifestUtil.readManifestEntry(path, entry
					.getAttribute());
			} catch (final IOException e) {
				throw new BuildException(e);
			}
			if (actualVersionString == null) {
				final String msg;
				msg = "Version check failed for \"" + path.getAbsolutePath() + "\". Expected version matching \""
					+ versionRange + "\". Found no version information.";
				fail(msg);
			} else {
				// Qualifiers are dropped here, so a found "2.1.0-SNAPSHOT" is compared as 2.1.0.
				final Version version = new Version(actualVersionString);
				if (!versionRange.isIncluded(version)) {
					final String msg;
					msg = "Version check failed for \"" + path.getAbsolutePath() + "\". Expected version matching \""
						+ versionRange + "\". Found version \"" + actualVersionString + "\".";
					fail(msg);
				}
			}
		}
	}

	public static final class JarEntry
	{
		private File path = null;

		private VersionRange versionRange = null;

		/**
		 * Manifest attribute that is read when the build file names none.
		 */
		private String attribute = "Implementation-Version";

		public File getPath()
		{
			return path;
		}

		public void setPath(final File path)
		{
			this.path = path;
		}

		public VersionRange getVersion()
		{
			return versionRange;
		}

		public void setVersion(final String versionRange)
		{
			// The range is parsed as soon as Ant sets the attribute, so a malformed range fails
			// then rather than in execute.
			this.versionRange = new VersionRange(versionRange);
		}

		public String getAttribute()
		{
			return attribute;
		}

		public void setAttribute(final String attribute)
		{
			this.attribute = attribute;
		}
	}

	/**
	 * Ordered list of integer segments; equality needs the same length, so 1.0 and 1 are not
	 * equal.
	 */
	public static final class Version
		implements Comparable
	{
		private static final String SEPARATOR = ".";

		private static final String SEPARATOR_REGEX = "\\.";

		// Instance state

		private int[] segments = null;

		// Constructors

		public Version(final int... segments)
		{
			// The array is kept as given, not copied.
			this.segments = segments;
		}

		public Version(final String version)
		{
			final String trimmed = version.trim();

			final String[] stringSegments = trimmed.split(SEPARATOR_REGEX);
			segments = new int[stringSegments.length];
			int count = 0;
			// For "1.2.3-SNAPSHOT" the pieces are 1, 2 and 3-SNAPSHOT; the last keeps only its
			// leading 3 and then ends the loop, giving [1, 2, 3]. For "1.0.GA" the GA piece has no
			// leading digits, so parsing stops at [1, 0].
			for (int i = 0; i < stringSegments.length; ++i) {
				// A qualifier or suffix, such as "GA" or "-SNAPSHOT", ends the numeric segments
				final String digits = stringSegments[i].replaceFirst("\\D.*", "");
				if (digits.length() == 0) {
					break;
				}
				segments[count++] = Integer.parseInt(digits);
				if (digits.length() < stringSegments[i].length()) {
					break;
				}
			}
			// Trims the array to the segments actually parsed; input that starts with a non-digit
			// yields a version with no segments.
			segments = Arrays.copyOf(segments, count);
		}

		// Object implementation

		@Override
		public String toString()
		{
			final StringBuilder buf = new StringBuilder();
			for (final int segment : segments) {
				if (buf.length() > 0) {
					buf.append(SEPARATOR);
				}
				buf.append(segment);
			}
			return buf.toString();
		}

		@Override
		public int hashCode()
		{
			// Sum of the segments, which agrees with equals because equal versions have identical
			// segments.
			int hashCode = 0;
			for (final int segment : segments) {
				hashCode += segment;
			}
			return hashCode;
		}

		@Override
		public boolean equals(final Object object)
		{
			if (this == object) {
				return true;
			}
			if (!(object instanceof Version)) {
				return false;
			}
			final Version other = (Version) object;
			if (segments.length != other.segments.length) {
				return false;
			}
			for (int i = 0; i < segments.length; ++i) {
				if (segments[i] != other.segments[i]) {
					return false;
				}
			}
			return true;
		}

		// Comparable implementation

		public int compareTo(final Object object)
		{
			if (this == object) {
				return 0;
			}
			// The cast means comparing against anything other than a Version throws
			// ClassCastException.
			final Version other = (Version) object;
			// Shared positions are compared first; if they all match, the longer version is
			// greater, so 1.0 sorts after 1. Only the sign of the result matters: 1.5 against 1.2
			// returns 3.
			final int n = Math.min(segments.length, other.segments.length);
			for (int i = 0; i < n; ++i) {
				final int result = segments[i] - other.segments[i];
				if (result != 0) {
					return result;
				}
			}
			if (segments.length > other.segments.length) {
				return 1;
			} else if (segments.length < other.segments.length) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Interval of versions whose two ends can each be open or closed; a single version string
	 * gives a closed range whose ends are the same version.
	 */
	public static final class VersionRange
	{
		private final Version minVersion;

		private final boolean includeMin;

		private final Version maxVersion;

		private final boolean includeMax;

		public VersionRange(final Version minVersion, final boolean includeMin, final Version maxVersion,
			final boolean includeMax)
		{
			this.minVersion = minVersion;
			this.includeMin = includeMin;
			this.maxVersion = maxVersion;
			this.includeMax = includeMax;
		}

		public VersionRange(String versionRange)
		{
			versionRange = versionRange.trim();

			// A leading [ or ( selects the interval form: for "[1.0,2.0)" the text splits at the
			// comma into "1.0" and "2.0", the bracket makes the minimum inclusive and the
			// parenthesis makes the maximum exclusive. Any other text is one exact version, and an
			// empty or blank string fails at charAt.
			final char firstChar = versionRange.charAt(0);
			if ((firstChar == '[') || (firstChar == '(')) {
				final int comma = versionRange.indexOf(',');
				if (comma < 0) {
					throw new IllegalArgumentException();
				}

				final char lastChar = versionRange.charAt(versionRange.length() - 1);
				if ((lastChar != ']') && (lastChar != ')')) {
					throw new IllegalArgumentException();
				}

				// Only the first comma splits, so any further comma stays inside the maximum text.
				final String minVersionStr = versionRange.substring(1, comma);
				final String maxVersionStr = versionRange.substring(comma + 1, versionRange.length() - 1);

				minVersion = new Version(minVersionStr);
				includeMin = firstChar == '[';

				maxVersion = new Version(maxVersionStr);
				includeMax = lastChar == ']';
			} else {
				final Version version = new Version(versionRange);

				minVersion = version;
				includeMin = true;

				maxVersion = version;
				includeMax = true;
			}
		}

		public Version getMinimum()
		{
			return minVersion;
		}

		public boolean getIncludeMinimum()
		{
			return includeMin;
		}

		public Version getMaximum()
		{
			return maxVersion;
		}

		public boolean getIncludeMaximum()
		{
			return includeMax;
		}

		public boolean isIncluded(final Version version)
		{
			// compareTo can return any positive or negative number, so requiring at least +1 means
			// strictly greater and at most -1 means strictly less. In "[1.0,2.0)", 2.0 compares 0
			// with the maximum, fails 0 <= -1 and is excluded, while 1.0 passes 0 >= 0; "1" is
			// also excluded because it compares below 1.0.
			final int minCheck = includeMin ? 0 : +1;
			final int maxCheck = includeMax ? 0 : -1;
			return (version.compareTo(minVersion) >= minCheck) && (version.compareTo(maxVersion) <= maxCheck);
		}

		@Override
		public String toString()
		{
			// A closed single-version range prints in the plain form it was parsed from, so
			// messages show "1.5" rather than "[1.5,1.5]".
			if (includeMin && includeMax && minVersion.equals(maxVersion)) {
				return minVersion.toString();
			}

			final StringBuilder buf = new StringBuilder();
			buf.append(includeMin ? '[' : '(');
			buf.append(minVersion);
			buf.append(',');
			buf.append(maxVersion);
			buf.append(includeMax ? ']' : ')');
			return buf.toString();
		}
	}
}

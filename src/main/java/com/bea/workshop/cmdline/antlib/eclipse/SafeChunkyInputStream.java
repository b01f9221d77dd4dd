package com.bea.workshop.cmdline.antlib.eclipse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Reads the data of an Eclipse "safe chunky" file: one or more chunks, each
 * its data between a begin and an end marker. The stream yields the data of
 * the last complete chunk.
 */
public final class SafeChunkyInputStream
	extends ByteArrayInputStream
{
	private static final byte[] BEGIN_CHUNK = { 64, -79, -117, -127, 35, -68, 0, 20, 26, 37, -106, -25, -93, -109,
		-66, 30 };

	private static final byte[] END_CHUNK = { -64, 88, -5, -13, 35, -68, 0, 20, 26, 81, -13, -116, 123, -69, 119,
		-58 };

	public SafeChunkyInputStream(final File file)
		throws IOException
	{
		super(readLastChunk(Files.readAllBytes(file.toPath())));
	}

	private static byte[] readLastChunk(final byte[] bytes)
	{
		byte[] chunk = new byte[0];
		int start = -1;
		for (int i = 0; i + BEGIN_CHUNK.length <= bytes.length; ++i) {
			if (startsWith(bytes, i, BEGIN_CHUNK)) {
				start = i + BEGIN_CHUNK.length;
				i = start - 1;
			} else if ((start != -1) && startsWith(bytes, i, END_CHUNK)) {
				chunk = Arrays.copyOfRange(bytes, start, i);
				start = -1;
				i += END_CHUNK.length - 1;
			}
		}
		return chunk;
	}

	private static boolean startsWith(final byte[] bytes, final int offset, final byte[] marker)
	{
		return Arrays.equals(bytes, offset, offset + marker.length, marker, 0, marker.length);
	}
}

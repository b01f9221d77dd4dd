/*
 * Runs the checkmanifestversion task and the isfile condition in real Ant. A run that should pass
 * is confirmed by a property set after the task, which exists only if the task did not throw. A
 * run that should fail is checked by the exact text of its BuildException.
 */
package com.bea.workshop.cmdline.antlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

public class TasksTest
	extends AntTestCase
{
	/**
	 * fail() throws AssertionError, which this catch does not take, so a run that succeeds fails
	 * the test; the final return only satisfies the compiler.
	 */
	private String failure(final String tasks)
		throws Exception
	{
		try {
			execute(tasks);
			fail();
		} catch (final BuildException e) {
			return e.getMessage();
		}
		return null;
	}

	@Test
	public void checkmanifestversionPassesVersionsInRange()
		throws Exception
	{
		jar("a.jar", "Implementation-Version: 1.5.2\n");
		jar("b.jar", "Specification-Version: 2.0\n");
		jar("c.jar", "Implementation-Version: 1.6.0-SNAPSHOT\n");

		// c.jar's "1.6.0-SNAPSHOT" is expected to fall within [1.6,1.7), and b.jar is checked
		// against its Specification-Version because of the attribute setting.
		execute("<checkmanifestversion><jar path='a.jar' version='[1.0,2.0)'/><jar path='c.jar' version='[1.6,1.7)'/>"
			+ "<jar path='b.jar' version='2.0' attribute='Specification-Version'/></checkmanifestversion>"
			+ "<property name='passed' value='true'/>");

		assertEquals("true", property("passed"));
	}

	@Test
	public void checkmanifestversionFailsOutOfRangeOrWithoutVersion()
		throws Exception
	{
		final String a = jar("a.jar", "Implementation-Version: 2.0\n").getAbsolutePath();
		final String b = jar("b.jar", "").getAbsolutePath();

		// 2.0 is outside [1.0,2.0) because ')' excludes the upper bound; b.jar has no version
		// attribute at all, so its message says no version information was found.
		assertEquals("Version check failed for \"" + a + "\". Expected version matching \"[1.0,2.0)\". Found version \"2.0\".",
			failure("<checkmanifestversion><jar path='a.jar' version='[1.0,2.0)'/></checkmanifestversion>"));
		assertEquals("Version check failed for \"" + b + "\". Expected version matching \"(1.0,2.0]\". Found no version information.",
			failure("<checkmanifestversion><jar path='b.jar' version='(1.0,2.0]'/></checkmanifestversion>"));
	}

	@Test
	public void isfileIsTrueForAFileOnly()
		throws Exception
	{
		final String f = write("dir/f.txt", "").getPath();

		execute("<condition property='file'><isfile path='" + f + "'/></condition>"
			+ "<condition property='dir'><isfile path='" + file("dir").getPath() + "'/></condition>");

		assertEquals("true", property("file"));
		// A condition sets its property only when true, so a folder leaves "dir" unset.
		assertEquals(null, property("dir"));
		assertEquals("path attribute is not set", failure("<condition property='x'><isfile/></condition>"));
	}
}

/*
 * Ant task that resolves a path against a virtual file system built from numbered resource.N.path
 * and resource.N.prefix properties, and stores the absolute path of the first match in the named
 * property.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

import com.bea.workshop.common.util.fileio.virtualfs.ConflictingPathsException;
import com.bea.workshop.common.util.fileio.virtualfs.VirtualFileSystem;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public final class ResolveTask
	extends Task
{
	private String path = null;

	private String property = null;

	public void setPath(final String path)
	{
		this.path = path;
	}

	public void setProperty(final String property)
	{
		this.property = property;
	}

	@Override
	public void execute()
		throws BuildException
	{
		if (path == null) {
			throw new BuildException("Attribute 'path' is required!");
		}
		if (property == null) {
			throw new BuildException("Attribute 'property' is required!");
		}

		final VirtualFileSystem vfs = new VirtualFileSystem();

		try {
			// Numbering starts at 1 and stops at the first missing path, so a gap hides every
			// resource after it.
			for (int i = 1; getProperty("resource." + i + ".path") != null; ++i) {
				final String src = getProperty("resource." + i + ".path");
				final String trgt = getProperty("resource." + i + ".prefix");

				vfs.link(src, trgt);
			}
		} catch (final ConflictingPathsException e) {
			throw new BuildException(e);
		}

		final File[] res = vfs.resolve(path);
		// With no match, the property is left unset.
		if (res.length > 0) {
			final Project antproj = getProject();
			antproj.setProperty(property, res[0].getAbsolutePath());
		}
	}

	private String getProperty(final String name)
		throws BuildException
	{
		final Project antproj = getProject();

		// Normal properties are checked first, then user properties, as in
		// ImportContext.getProperty.
		String val = antproj.getProperty(name);
		if (val == null) {
			val = antproj.getUserProperty(name);
		}
		return val;
	}
}

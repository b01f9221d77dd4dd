/*
 * Shared state for one metadata import run, handed to each import participant. Properties and
 * references are kept in sorted maps and also pushed into the Ant project, so later build steps
 * can see them and echoImportedMetadata can list them in name order. Cookies stay private to the
 * participants. All logging goes through the owning task, and echo output appears only when the
 * echo flag is on.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Path;

public final class ImportContext
{
	public static final String WORKSPACE_DIR_PROP = "workspace.dir";

	private final Project antproj;

	private final ImportProjectMetadataTask task;

	/**
	 * Not final: the task sets it after construction, so it is null until setWorkspaceMetadata
	 * runs.
	 */
	private IWorkspaceMetadata wsmd;

	private final File pjdir;

	private final Map<String, String> options;

	private final boolean echo;

	private final Map<String, String> properties;

	private final Map<String, Object> references;

	/**
	 * Values that participants pass to each other; these are never copied into the Ant project.
	 */
	private final Map<String, Object> cookies;

	public ImportContext(final Project antproj, final ImportProjectMetadataTask task, final File pjdir,
		final Map<String, String> options, final boolean echo)
	{
		this.antproj = antproj;
		this.task = task;
		this.pjdir = pjdir;
		this.options = options;
		this.echo = echo;

		properties = new TreeMap<String, String>();
		references = new TreeMap<String, Object>();
		cookies = new HashMap<String, Object>();
	}

	public IWorkspaceMetadata getWorkspaceMetadata()
	{
		return wsmd;
	}

	void setWorkspaceMetadata(final IWorkspaceMetadata wsmd)
	{
		this.wsmd = wsmd;
	}

	public File getProjectDir()
	{
		return pjdir;
	}

	public String getOption(final String name)
	{
		return options.get(name);
	}

	public Project getAntProject()
	{
		return antproj;
	}

	public boolean isEchoOn()
	{
		return echo;
	}

	public void echo()
	{
		if (echo) {
			task.log(" ", Project.MSG_INFO);
		}
	}

	public void echo(final String message)
	{
		if (echo) {
			task.log(message, Project.MSG_INFO);
		}
	}

	public void warn(final String message)
	{
		task.log(message, Project.MSG_WARN);
	}

	public void error(final String message)
	{
		task.log(message, Project.MSG_ERR);
	}

	public void fail(final String message)
	{
		// The specific message goes to the log as an error, and the exception then carries only a
		// generic message, so the details appear only in the log.
		error(message);
		throw new BuildException("Metadata import failed!");
	}

	public void echoImportedMetadata()
	{
		if (echo) {
			echo();

			for (final Map.Entry<String, String> entry : properties.entrySet()) {
				echo(entry.getKey() + " = " + entry.getValue());
			}

			echo();

			for (final Map.Entry<String, Object> entry : references.entrySet()) {
				// Only Path references are listed, one path element per line; references of any
				// other type are skipped.
				if (entry.getValue() instanceof Path) {
					echo(entry.getKey() + " =");

					echo();

					final Path path = (Path) entry.getValue();
					for (final String item : path.list()) {
						echo("  " + item);
					}

					echo();
				}
			}
		}
	}

	public String getProperty(final String name)
		throws BuildException
	{
		return getProperty(name, true);
	}

	public String getProperty(final String name, final boolean throwExceptionIfMissing)
		throws BuildException
	{
		// Normal properties are checked first, then user properties; with the flag false, a
		// missing name returns null instead of throwing.
		String val = antproj.getProperty(name);
		if (val == null) {
			val = antproj.getUserProperty(name);
		}
		if ((val == null) && throwExceptionIfMissing) {
			final String msg = "Property " + name + " is not defined!";
			throw new BuildException(msg);
		}
		return val;
	}

	public void setProperty(final String name, final String value)
	{
		// Recorded here for echoImportedMetadata and also set on the Ant project.
		properties.put(name, value);
		antproj.setProperty(name, value);
	}

	public Object getReference(final String key)
	{
		return references.get(key);
	}

	public void addReference(final String name, final Object value)
	{
		references.put(name, value);
		antproj.addReference(name, value);
	}

	public void setCookie(final String name, final Object value)
	{
		cookies.put(name, value);
	}

	public Object getCookie(final String name)
	{
		return cookies.get(name);
	}
}

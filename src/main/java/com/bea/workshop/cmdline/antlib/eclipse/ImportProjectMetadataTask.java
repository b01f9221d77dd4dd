/*
 * Ant task that imports Eclipse project metadata into Ant properties and references. execute
 * validates its attributes, builds an ImportContext and picks a workspace metadata implementation.
 * It then publishes workspace.dir and a regex of path variable names, runs each IImportParticipant
 * returned by ServiceProviderUtil in turn, and finally echoes what was imported.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

import com.bea.workshop.common.util.ServiceProviderUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public final class ImportProjectMetadataTask
	extends Task
{
	private static final String PATH_VARS_REGEX_PROP = "path.vars.regex";

	private File ws;

	private File pjdir;

	private boolean echo = false;

	/**
	 * Options from nested elements, keyed by name; a repeated name keeps all of its values.
	 */
	private Map<String, String> options = new HashMap<String, String>();

	public void setWorkspace(final File workspace)
	{
		this.ws = workspace;
	}

	public void setPjdir(final File pjdir)
	{
		this.pjdir = pjdir;
	}

	public void setEcho(final boolean echo)
	{
		this.echo = echo;
	}

	public void addConfiguredOption(final OptionType option)
	{
		final String name = option.getName();

		String value = options.get(name);
		if (value == null) {
			value = option.getValue();
		} else {
			// Values of a repeated option are joined with semicolons, so two options named x with
			// values a and b give "a;b".
			value += ";" + option.getValue();
		}

		options.put(name, value);
	}

	@Override
	public void execute()
		throws BuildException
	{
		if (ws == null) {
			final String msg = "The 'workspace' attribute needs to be specified for the mdimport task!";
			throw new BuildException(msg);
		}
		if (pjdir == null) {
			final String msg = "The 'pjdir' attribute needs to be specified for the mdimport task!";
			throw new BuildException(msg);
		}

		final ImportContext context = new ImportContext(getProject(), this, pjdir, options, echo);

		final IWorkspaceMetadata wsmd;
		// A directory must contain .metadata, and it then sets workspace.dir outright. Any other
		// path goes to StandinWorkspaceMetadata, and workspace.dir is filled from its parent
		// directory only when that property is not already defined.
		if (ws.isDirectory()) {
			if (!isValidWorkspaceDirectory(ws)) {
				final String msg = "Specified workspace directory \"" + ws.getAbsolutePath() + "\" is not valid.";
				throw new BuildException(msg);
			}
			context.setProperty(ImportContext.WORKSPACE_DIR_PROP, ws.getAbsolutePath());
			wsmd = new NativeWorkspaceMetadata(ws);
		} else {
			if (context.getProperty(ImportContext.WORKSPACE_DIR_PROP, false) == null) {
				context.setProperty(ImportContext.WORKSPACE_DIR_PROP, ws.getParentFile().getAbsolutePath());
			}
			wsmd = new StandinWorkspaceMetadata(ws, context);
		}
		// This must happen before the participants run, because they read the metadata from the
		// context.
		context.setWorkspaceMetadata(wsmd);

		final StringBuilder pathVarsRegex = new StringBuilder();
		// Joins the variable names into one alternation, so variables A and B give "A|B".
		for (final String var : wsmd.getPathVariables()) {
			if (pathVarsRegex.length() > 0) {
				pathVarsRegex.append('|');
			}
			pathVarsRegex.append(var);
		}

		final String pathVarsRegexStr;
		if (pathVarsRegex.length() > 0) {
			pathVarsRegexStr = pathVarsRegex.toString();
		} else {
			// No path variables: use a regex that only matches the empty string
			pathVarsRegexStr = "^$";
		}
		context.setProperty(PATH_VARS_REGEX_PROP, pathVarsRegexStr);

		for (final IImportParticipant participant : ServiceProviderUtil.getServiceProviders(IImportParticipant.class)) {
			participant.execute(context);
		}

		context.echoImportedMetadata();
	}

	private static boolean isValidWorkspaceDirectory(final File dir)
	{
		final File mddir = new File(dir, ".metadata");
		return mddir.exists();
	}
}

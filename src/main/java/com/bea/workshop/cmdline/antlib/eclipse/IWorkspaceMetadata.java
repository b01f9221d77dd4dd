/*
 * Workspace view used during an import: project lookup, path variables and typed adapters.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

import java.io.File;
import java.util.Set;

public interface IWorkspaceMetadata
{
	boolean isProjectAvailable(String pjname);

	File getProjectDirectory(String pjname);

	Set<String> getPathVariables();

	<T> T getAdapter(Class<T> type);
}

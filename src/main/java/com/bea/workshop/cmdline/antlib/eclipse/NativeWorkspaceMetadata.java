/*
 * Workspace metadata read from a workspace directory on disk. The constructor scans the
 * per-project folders under the resources plugin's .projects directory once and maps each project
 * name to its directory. That directory comes from the project's .location file when one is
 * present and is wsdir/name otherwise. Lookups then consult only that map, and adapters for other
 * metadata interfaces are created by reflection on first request and cached per instance.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

import com.bea.workshop.cmdline.antlib.eclipse.java.IJavaWorkspaceMetadata;
import com.bea.workshop.cmdline.antlib.eclipse.java.NativeJavaWorkspaceMetadata;
import com.bea.workshop.cmdline.antlib.eclipse.wtp.IServerRuntimeMetadata;
import com.bea.workshop.cmdline.antlib.eclipse.wtp.NativeServerRuntimeMetadata;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;

public final class NativeWorkspaceMetadata
	implements IWorkspaceMetadata
{
	private static final String DOT_PROJECTS_DIR = ".metadata/.plugins/org.eclipse.core.resources/.projects";

	private static final String LOCATION_FILE = "/.location";

	private static final String URI_PREFIX = "URI//";

	/**
	 * Maps interface names to implementation class names; each implementation needs a public
	 * constructor that takes an IWorkspaceMetadata.
	 */
	private static final Map<String, String> ADAPTERS = new HashMap<String, String>();

	static {
		ADAPTERS.put(IJavaWorkspaceMetadata.class.getName(), NativeJavaWorkspaceMetadata.class.getName());
		ADAPTERS.put("com.bea.workshop.wls.antlib.j2eelibraries.ILibraryModuleRegistryProvider", 
			"com.bea.workshop.wls.antlib.j2eelibraries.NativeLibraryModuleRegistryProvider");
		ADAPTERS.put(IServerRuntimeMetadata.class.getName(), NativeServerRuntimeMetadata.class.getName());
	}

	private final File wsdir;

	private final Map<String, File> pjdirs;

	private final Map<String, Object> adapters;

	public NativeWorkspaceMetadata(final File wsdir)
	{
		this.wsdir = wsdir;
		pjdirs = new HashMap<String, File>();
		adapters = new HashMap<String, Object>();

		final File dotProjectsDir = new File(wsdir, DOT_PROJECTS_DIR);

		final File[] files = dotProjectsDir.listFiles();
		if (files == null) {
			// No project metadata directory: the workspace has no projects
			return;
		}

		for (final File f : files) {
			if (f.isDirectory()) {
				final String pjname = f.getName();

				String pjpath = null;
				{
					final File dotLocationFile = new File(dotProjectsDir, pjname + LOCATION_FILE);
					if (dotLocationFile.exists()) {
						DataInputStream in = null;
						try {
							// The project path is the first UTF string read from the location file
							// through SafeChunkyInputStream; a read failure stops the build, and a
							// failure while closing is ignored.
							final SafeChunkyInputStream chunky = new SafeChunkyInputStream(dotLocationFile);
							in = new DataInputStream(chunky);
							pjpath = in.readUTF();
						} catch (final IOException e) {
							throw new BuildException(e);
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (final IOException e) {
								}
							}
						}
					}
				}

				final File pjdir;
				// A missing or empty location means the project sits directly under the workspace
				// directory. A URI// prefix is removed and the rest is converted to a file path as
				// a file URI.
				if ((pjpath != null) && (pjpath.length() > 0)) {
					if (pjpath.startsWith(URI_PREFIX)) {
						pjpath = new File(URI.create(pjpath.substring(URI_PREFIX.length()))).getPath();
					}
					pjdir = new File(pjpath);
				} else {
					pjdir = new File(wsdir, pjname);
				}
				pjdirs.put(pjname, pjdir);
			}
		}
	}

	public File getWorkspaceDirectory()
	{
		return wsdir;
	}

	public boolean isProjectAvailable(final String pjname)
	{
		return pjdirs.containsKey(pjname);
	}

	public File getProjectDirectory(final String pjname)
	{
		final File pjdir = pjdirs.get(pjname);
		// An unknown name stops the build; isProjectAvailable is the check that does not throw.
		if (pjdir == null) {
			final String msg = "Could not find information about project " + pjname + " in the workspace.";
			throw new BuildException(msg);
		}
		return pjdir;
	}

	public Set<String> getPathVariables()
	{
		return Collections.emptySet();
	}

	public <T> T getAdapter(final Class<T> type)
	{
		final String tname = type.getName();
		@SuppressWarnings("unchecked")
		T adapter = (T) adapters.get(tname);
		// The first request for a type builds and caches its adapter. A type with no registered
		// class returns null, and any reflection failure, including a class that does not
		// implement the type, is rethrown as a RuntimeException.
		if (adapter == null) {
			final String adapterClassName = ADAPTERS.get(tname);
			if (adapterClassName != null) {
				try {
					final Class<? extends T> adapterClass = Class.forName(adapterClassName).asSubclass(type);
					final Constructor constructor = adapterClass.getConstructor(IWorkspaceMetadata.class);
					@SuppressWarnings("unchecked")
					final T a = (T) constructor.newInstance(this);
					adapter = a;
					adapters.put(tname, adapter);
				} catch (final Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return adapter;
	}
}

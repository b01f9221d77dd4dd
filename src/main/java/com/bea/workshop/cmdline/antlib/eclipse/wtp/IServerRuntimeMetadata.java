package com.bea.workshop.cmdline.antlib.eclipse.wtp;

import java.io.File;

//--------------------------------------------------------------------------

/**
 * An adapter of the {@link com.bea.workshop.cmdline.antlib.eclipse.IWorkspaceMetadata}
 * model that provides the server runtimes defined in the workspace.
 */
public interface IServerRuntimeMetadata
{
  // inner classes ----------------------------------------------------------

  public static class Runtime
  {
    private final String id;
    private final String type;
    private final File location;

    public Runtime(String id, String type, File location)
    {
      this.id = id;
      this.type = type;
      this.location = location;
    }

    public File getLocation()
    {
      return this.location;
    }
  }

  //--------------------------------------------------------------------------

  /**
   * @return the server runtime with the given id, or null if there is none.
   */
  Runtime getServerRuntime(String id);
}

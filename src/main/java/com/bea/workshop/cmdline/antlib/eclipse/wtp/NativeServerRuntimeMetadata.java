/*
 * Loads server runtime definitions from the Eclipse server preferences file under a real workspace
 * directory. The constructor reads the prefs, parses the XML stored in the runtimes property, and
 * indexes a Runtime for each runtime element by its id. Lookups afterwards are map reads that
 * return null for unknown ids.
 */
package com.bea.workshop.cmdline.antlib.eclipse.wtp;

import com.bea.workshop.cmdline.antlib.eclipse.IWorkspaceMetadata;
import com.bea.workshop.cmdline.antlib.eclipse.NativeWorkspaceMetadata;
import com.bea.workshop.common.util.DomUtil;
import com.bea.workshop.common.util.PropertyMap;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.w3c.dom.Element;

/**
 * @see IServerRuntimeMetadata
 */
public final class NativeServerRuntimeMetadata
  implements IServerRuntimeMetadata
{
  // class data -------------------------------------------------------------

  private static final String SERVER_PREFS_FILE =
    ".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.wst.server.core.prefs";

  // instance data ----------------------------------------------------------

  private final NativeWorkspaceMetadata           wsmd;
  private final Map<String, Runtime>              serverRuntimes;

  //--------------------------------------------------------------------------

  public NativeServerRuntimeMetadata(IWorkspaceMetadata wsmd)
  {
    // Works only with NativeWorkspaceMetadata; other implementations fail the cast with
    // ClassCastException.
    this.wsmd = (NativeWorkspaceMetadata) wsmd;
    this.serverRuntimes = new HashMap<String, Runtime>();

    File wsdir = this.wsmd.getWorkspaceDirectory();

    // Open server prefs for reading
    File prefsfile = new File(wsdir, SERVER_PREFS_FILE);
    PropertyMap prefs = new PropertyMap();

    try
    {
      // An IOException from reading the prefs file stops the build as a BuildException.
      prefs.read(prefsfile);
    }
    catch (IOException e)
    {
      throw new BuildException(e);
    }

    String xml = prefs.get("runtimes");
    for (Element el : DomUtil.elements(DomUtil.root(xml), "runtime"))
    {
      String id = el.getAttribute("id");
      String type = el.getAttribute("runtime-type-id");
      String location = el.getAttribute("location");

      // Each runtime element gives id, runtime-type-id and location; a repeated id keeps the last
      // element, and the location is used as written, not resolved against the workspace.
      this.serverRuntimes.put(
        id, new Runtime(id, type , new File(location)));
    }
  }

  // IServerRuntimeMetadata methods -----------------------------------------

  public IServerRuntimeMetadata.Runtime getServerRuntime(String id)
  {
    return this.serverRuntimes.get(id);
  }
}

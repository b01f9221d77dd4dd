/*
 * Looks up server runtimes in the server-runtimes node of the tree held by a
 * StandinWorkspaceMetadata, reading the node on each call rather than caching.
 */
package com.bea.workshop.cmdline.antlib.eclipse.wtp;

import com.bea.workshop.cmdline.antlib.eclipse.IWorkspaceMetadata;
import com.bea.workshop.cmdline.antlib.eclipse.StandinWorkspaceMetadata;
import com.bea.workshop.common.util.TreeNode;

import java.io.File;

/**
 * @see IServerRuntimeMetadata
 */
public final class StandinServerRuntimeMetadata
  implements IServerRuntimeMetadata
{
  // instance data ----------------------------------------------------------

  private final StandinWorkspaceMetadata          wsmd;

  //--------------------------------------------------------------------------

  public StandinServerRuntimeMetadata(IWorkspaceMetadata wsmd)
  {
    this.wsmd = (StandinWorkspaceMetadata) wsmd;
  }

  // IServerRuntimeMetadata methods -----------------------------------------

  public IServerRuntimeMetadata.Runtime getServerRuntime(String id)
  {
    TreeNode root = this.wsmd.getContents().getChildNode("server-runtimes");
    // The runtime id is used directly as the child node name; an unknown id yields null.
    TreeNode node = root.getChildNode(id);

    if (node == null)
    {
      return null;
    }

    String type = (String) node.getAttribute("type");
    String location = (String) node.getAttribute("location");
    // Unlike the native prefs reader, the location is resolved through derelativize before the
    // Runtime is built.
    File locationFile = this.wsmd.derelativize(location);

    return new IServerRuntimeMetadata.Runtime(id, type, locationFile);
  }
}

/*
 * Builds Java-specific workspace lookups from the tree held by a StandinWorkspaceMetadata. The
 * constructor reads the vm-locations and classpath-vars nodes once and resolves each path
 * attribute through derelativize. It keeps the results in one field and two maps. The getters
 * afterwards only read these and return null for names not present.
 */
package com.bea.workshop.cmdline.antlib.eclipse.java;

import com.bea.workshop.cmdline.antlib.eclipse.IWorkspaceMetadata;
import com.bea.workshop.cmdline.antlib.eclipse.StandinWorkspaceMetadata;
import com.bea.workshop.common.util.TreeNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

//--------------------------------------------------------------------------

/**
 * @see IJavaWorkspaceMetadata
 */
public final class StandinJavaWorkspaceMetadata
  implements IJavaWorkspaceMetadata
{
  // instance data ----------------------------------------------------------

  private final StandinWorkspaceMetadata          wsmd;
  private final File                              defaultVMLocation;
  private final Map<String, File>                 vmLocations;
  private final Map<String, File>                 vars;

  //--------------------------------------------------------------------------

  public StandinJavaWorkspaceMetadata(IWorkspaceMetadata wsmd)
  {
    // The cast throws ClassCastException for any other IWorkspaceMetadata implementation, so this
    // class works only alongside StandinWorkspaceMetadata.
    this.wsmd = (StandinWorkspaceMetadata) wsmd;

    this.vmLocations = new HashMap<String, File>();
    this.vars = new HashMap<String, File>();

    // Read workspace.vm-locations
    {
      TreeNode root = this.wsmd.getContents().getChildNode("vm-locations");
      String defaultVMLocationStr = (String) root.getAttribute("defaultVM");
      if (defaultVMLocationStr == null)
      {
        final String msg =
          "The \"defaultVM\" attribute is missing from the \"vm-locations\" " +
          "node in the workspace.xml file.";
        this.wsmd.getImportContext().fail(msg);
      }

      this.defaultVMLocation = this.wsmd.derelativize(defaultVMLocationStr);

      // Every child of vm-locations is taken as a VM entry keyed by its node name; a repeated name
      // keeps the last location read.
      for (TreeNode node : root.getChildNodes())
      {
        String location = (String) node.getAttribute("location");
        File absolute = this.wsmd.derelativize(location);

        this.vmLocations.put(node.getName(), absolute);
      }
    }

    // Read workspace.classpath-vars
    {
      TreeNode root = this.wsmd.getContents().getChildNode("classpath-vars");
      for (TreeNode node : root.getChildNodes())
      {
        String value = (String) node.getAttribute("value");
        File absolute = this.wsmd.derelativize(value);

        this.vars.put(node.getName(), absolute);
      }
    }
  }

  // IJavaWorkspaceMetadata methods -----------------------------------------

  public File getDefaultVMLocation()
  {
    return this.defaultVMLocation;
  }

  /**
   * Keys are joined as type/name, so type "std" and name "jdk1" look up the child node named
   * "std/jdk1".
   */
  public File getVMLocation(String type, String name)
  {
    return this.vmLocations.get(type + "/" + name);
  }

  /**
   * Returns the absolute path stored for var, or null when no classpath-vars child has that name.
   */
  public File resolveClasspathVariable(String var)
  {
    return this.vars.get(var);
  }
}

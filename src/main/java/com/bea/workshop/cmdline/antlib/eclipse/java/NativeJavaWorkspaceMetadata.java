/*
 * Reads Java settings from an Eclipse workspace's .metadata preference files once, in the
 * constructor, and answers later lookups from the maps it fills. The launching prefs hold an XML
 * list of installed VMs, indexed here by "type/name", plus a defaultVM value that selects one of
 * them. The core prefs hold classpath variables. The getters only read these maps and return null
 * for unknown names.
 */
package com.bea.workshop.cmdline.antlib.eclipse.java;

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

public final class NativeJavaWorkspaceMetadata implements IJavaWorkspaceMetadata
{
  private static final String JDT_CORE_PREFS_FILE =
    ".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.jdt.core.prefs";
  private static final String CP_VAR_PREFIX = "org.eclipse.jdt.core.classpathVariable.";

  private static final String JDT_LAUNCHING_PREFS_FILE =
    ".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.jdt.launching.prefs";
  private static final String VMS_PREF_KEY = "org.eclipse.jdt.launching.PREF_VM_XML";

  private final NativeWorkspaceMetadata wsmd;
  private final File defaultVMLocation;
  private final Map<String, File> vmLocations;
  private final Map<String, File> vars;

  public NativeJavaWorkspaceMetadata(IWorkspaceMetadata wsmd)
  {
    // The cast requires the native workspace metadata implementation; any other IWorkspaceMetadata
    // raises ClassCastException.
    this.wsmd = (NativeWorkspaceMetadata) wsmd;
    this.vmLocations = new HashMap<String, File>();
    this.vars = new HashMap<String, File>();

    File wsdir = this.wsmd.getWorkspaceDirectory();
    Map<String, String> jdtLaunchingPrefs = readPropertyFile(new File(wsdir,
      JDT_LAUNCHING_PREFS_FILE));
    String xml = jdtLaunchingPrefs.get(VMS_PREF_KEY);
    Element root = DomUtil.root(xml);
    // The defaultVM value begins with a length, then a comma and a VM type id of that length, and
    // ends with the VM id after the last comma. For example, "8,TypeName,1,xyz" gives type
    // TypeName and id xyz.
    String def = root.getAttribute("defaultVM");
    int firstComa = def.indexOf(',');
    int len = Integer.parseInt(def.substring(0, firstComa));
    String defVmType = def.substring(firstComa + 1, firstComa + 1 + len);
    int lastComa = def.lastIndexOf(',');
    String defVmId = def.substring(lastComa + 1);
    File defVmLocation = null;

    for (Element vmTypeElement : DomUtil.elements(root, "vmType"))
    {
      String type = vmTypeElement.getAttribute("id");

      for (Element vmElement : DomUtil.elements(vmTypeElement, "vm"))
      {
        String name = vmElement.getAttribute("name");
        String id = vmElement.getAttribute("id");
        File location = new File(vmElement.getAttribute("path"));

        // The key "type/name" matches what getVMLocation builds; a later VM with the same type and
        // name replaces an earlier one.
        vmLocations.put(type + "/" + name, location);

        // The default VM is matched by type and id, not by name.
        if (type.equals(defVmType) && id.equals(defVmId))
        {
          defVmLocation = location;
        }
      }
    }

    // Stays null when no VM matches the defaultVM value.
    defaultVMLocation = defVmLocation;

    Map<String, String> jdtCorePrefs = readPropertyFile(new File(wsdir, JDT_CORE_PREFS_FILE));

    for (Map.Entry<String, String> entry : jdtCorePrefs.entrySet())
    {
      String key = entry.getKey();

      // For example, the key "org.eclipse.jdt.core.classpathVariable.MYVAR" defines MYVAR, with
      // the value taken as a file path.
      if (key.startsWith(CP_VAR_PREFIX))
      {
        String var = key.substring(CP_VAR_PREFIX.length());

        vars.put(var, new File(entry.getValue()));
      }
    }
  }

  public File getDefaultVMLocation()
  {
    return defaultVMLocation;
  }

  public File getVMLocation(String type, String name)
  {
    return vmLocations.get(type + "/" + name);
  }

  public File resolveClasspathVariable(String var)
  {
    return vars.get(var);
  }

  /**
   * Any IOException from reading is rethrown as a BuildException, which fails the import.
   */
  private Map<String, String> readPropertyFile(File f)
  {
    PropertyMap contents = new PropertyMap();

    try
    {
      contents.read(f);

      return contents;
    }
    catch (IOException e)
    {
      throw new BuildException(e);
    }
  }
}

/*
 * Answers questions about a project's installed facets by reading its facet metadata file on each
 * call, with no caching. Missing metadata reads as no facets, no version and no runtime name, so
 * the has-facet checks return false rather than failing.
 */
package com.bea.workshop.cmdline.antlib.eclipse.wtp;

import com.bea.workshop.common.util.DomUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

public class ProjectFacetsUtil
{
  public static final String JST_EAR_FACET     = "jst.ear";
  public static final String WLS_EAR_FACET     = "wls.ear";
  public static final String JST_UTILITY_FACET = "jst.utility";
  public static final String JST_WEB_FACET     = "jst.web";

  private static final String FACETS_METADATA_FILE =
    ".settings/org.eclipse.wst.common.project.facet.core.xml";

  public static Set<String> getProjectFacets(File pjdir)
  {
    File f = new File(pjdir, FACETS_METADATA_FILE);
    if (! f.exists())
    {
      return Collections.emptySet();
    }

    Set<String> facets = new HashSet<String>();
    // Each installed element contributes its facet attribute; repeated facets collapse in the set.
    for (Element e : DomUtil.elements(DomUtil.root(f), "installed"))
    {
      facets.add(e.getAttribute("facet"));
    }

    return facets;
  }

  public static String getProjectFacetVersion(File pjdir, String facetId)
  {
    File f = new File(pjdir, FACETS_METADATA_FILE);

    if (!f.exists())
    {
      return null;
    }

    // The first installed element with a matching facet wins; null when none match.
    for (Element e : DomUtil.elements(DomUtil.root(f), "installed"))
    {
      if (e.getAttribute("facet").equals(facetId))
      {
        return e.getAttribute("version");
      }
    }

    return null;
  }

  public static boolean hasProjectFacet(File pjdir, String facet)
  {
    return getProjectFacets(pjdir).contains(facet);
  }

  /**
   * EAR detection checks only the jst.ear facet; wls.ear has its own check below.
   */
  public static boolean hasEarProjectFacet(File pjdir)
  {
    return hasProjectFacet(pjdir, JST_EAR_FACET);
  }

  public static boolean hasWlsEarProjectFacet(File pjdir)
  {
    return hasProjectFacet(pjdir, WLS_EAR_FACET);
  }

  public static boolean hasUtilityProjectFacet(File pjdir)
  {
    return hasProjectFacet(pjdir, JST_UTILITY_FACET);
  }

  public static String getPrimaryRuntimeName(File pjdir)
  {
    File f = new File(pjdir, FACETS_METADATA_FILE);
    if (f.exists())
    {
      // The runtime element found by DomUtil.element supplies the name; null when there is none or
      // no metadata file.
      Element eRuntime = DomUtil.element(DomUtil.root(f), "runtime");
      if (eRuntime != null)
      {
        return eRuntime.getAttribute("name");
      }
    }

    return null;
  }

}

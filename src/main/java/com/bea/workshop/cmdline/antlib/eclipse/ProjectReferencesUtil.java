/*
 * Orders the projects that a project depends on, directly or transitively, so that each comes
 * after everything it references. The providers are loaded once, when the class is initialized.
 * readDependencyInfo walks the references depth first into an insertion-ordered map, and
 * getReferencedProjects then repeatedly places each project whose references are all placed
 * already.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

import com.bea.workshop.common.util.ServiceProviderUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;

public final class ProjectReferencesUtil
{
	private static final Collection<IProjectReferencesProvider> referencesProviders = ServiceProviderUtil
		.getServiceProviders(IProjectReferencesProvider.class);

	public static List<String> getReferencedProjects(final ImportContext context, final String pjname)
	{
		final Map<String, Set<String>> dependencies = new LinkedHashMap<String, Set<String>>();
		readDependencyInfo(context, pjname, dependencies);
		// The starting project is left out of the result; if another project references it, that
		// project can never be placed and is reported as circular.
		dependencies.remove(pjname);

		final List<String> ordered = new ArrayList<String>();
		while (!dependencies.isEmpty()) {
			boolean madeProgress = false;

			for (final Iterator<Map.Entry<String, Set<String>>> it = dependencies.entrySet().iterator(); it.hasNext();) {
				final Map.Entry<String, Set<String>> entry = it.next();
				// Example: A references B and B references C. After A is removed, the first pass
				// places C and the next places B, giving [C, B].
				if (ordered.containsAll(entry.getValue())) {
					ordered.add(entry.getKey());
					it.remove();
					madeProgress = true;
				}
			}

			if (!madeProgress) {
				final StringBuilder msg = new StringBuilder();
				msg.append("Detected a circular dependency among some or ");
				msg.append("all of the following projects: ");
				boolean first = true;
				for (final String pj : dependencies.keySet()) {
					if (!first) {
						msg.append(", ");
					}
					msg.append(pj);
					first = false;
				}

				throw new BuildException(msg.toString());
			}
		}

		return ordered;
	}

	private static void readDependencyInfo(final ImportContext context, final String pjname,
		final Map<String, Set<String>> result)
	{
		// The containsKey check stops recursion into projects already visited, which also ends
		// cycles.
		if (!result.containsKey(pjname)) {
			final Set<String> referenced = new LinkedHashSet<String>();

			for (final IProjectReferencesProvider provider : referencesProviders) {
				referenced.addAll(provider.getReferencedProjects(context, pjname));
			}

			result.put(pjname, referenced);

			for (final String pj : referenced) {
				readDependencyInfo(context, pj, result);
			}
		}
	}
}

package com.bea.workshop.wls.core;

import com.bea.workshop.common.util.PropertyMap;
import com.bea.workshop.common.util.resources.StaticStringResourceBundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides information about a particular WebLogic Server installation, i.e.
 * version (9.2, 10.0) and the locations of its system libraries.
 */
public final class WebLogicServerInstall {
	
	private static final String LIB_LOCATION_WL_INSTALL_DIR = "WEBLOGIC_INSTALL_DIR";	// Do not NLS
	private static final String LIB_LOCATION_MODULES_DIR = "MODULES_DIR";	// Do not NLS

	private final File location;
	private final WebLogicServerVersion version;
	
	private final SystemLibrariesLocation defaultSysLibsLocation;
	private final List<SystemLibrariesLocation> sysLibsLocationsList;
	private final Map<String, SystemLibrariesLocation> sysLibsLocationsMap;
	
	/**
	 * When no version is detected, all location fields stay null. Every accessor except isValid
	 * and getLocation then throws through assertValidInstall.
	 */
	public WebLogicServerInstall(final File location) {
		this.location = location;
		this.version = WebLogicServerVersion.detect(location);
		
		if (version == null) {
			// Invalid install.
			this.defaultSysLibsLocation = null;
			this.sysLibsLocationsList = null;
			this.sysLibsLocationsMap = null;
			return;
		}
		
		final List<SystemLibrariesLocation> locations = new ArrayList<SystemLibrariesLocation>();
		// The install directory is always the first location, under WEBLOGIC_INSTALL_DIR. It also
		// serves as the default for paths without a variable.
		this.defaultSysLibsLocation = new SystemLibrariesLocation(Resources.sysLibsLocationLabelWebLogicServerInstallDir,
				"", LIB_LOCATION_WL_INSTALL_DIR, location);
		locations.add(defaultSysLibsLocation);
		
		// Only versions other than 9.2 look for a modules directory.
		if (version != WebLogicServerVersion.VERSION_9_2) {
			String beahome = null;
			// Search for .product.properties file in the WebLogic installation directory.
			final File f = new File(this.location, ".product.properties");	// Do not NLS
			if (f.exists()) {
				final PropertyMap contents = new PropertyMap();
				try {
					// A read failure is ignored, and the BEAHOME lookup below works on whatever
					// was read.
					contents.read(f);
				} catch (IOException e) {
				}
				beahome = contents.get("BEAHOME");	// Do not NLS
			}
			
			// The modules location is added only when BEAHOME is present and BEAHOME/modules
			// exists. Otherwise only the default location is registered.
			if (beahome != null) {
				final File beaHomeDir = new File(beahome);	
				final File modulesDirectory = new File(beaHomeDir, "modules");
				if (modulesDirectory.exists()) {
					final SystemLibrariesLocation modulesLocation =
                        new SystemLibrariesLocation(WebLogicServerInstall.Resources.sysLibsLocationLabelModulesDir,
                                                    "",
												LIB_LOCATION_MODULES_DIR,
												modulesDirectory);
					locations.add(modulesLocation);
				}
			}
		}
		this.sysLibsLocationsList = Collections.unmodifiableList(locations);
		// Keyed by path variable, matching the name SystemLibrary.getPathVariable extracts from
		// "%VAR%/...".
		this.sysLibsLocationsMap = new HashMap<String, SystemLibrariesLocation>();
		for (final SystemLibrariesLocation sysLibsLocation: locations) {
			this.sysLibsLocationsMap.put(sysLibsLocation.getPathVariable(), sysLibsLocation);
		}
	}
	
	/**
	 * This method must be invoked prior to using any other method of the class in order to determine
	 * whether any of the class functionality is appropriate (i.e. use only if valid is true).
	 * 
	 * @return true if the location specified by the constructor represents a valid WebLogic Server install
	 */
	public boolean isValid() {
		return version != null;
	}

	public File getLocation() {
		return location;
	}
	
	/**
	 * @return WebLogic install version
	 * @throws RuntimeException if this install is invalid
	 */
	public WebLogicServerVersion getVersion() {
		assertValidInstall();
		return version;
	}

	/**
	 * @return corresponding system libraries locations (an immutable list)
	 * @throws RuntimeException if this install is invalid
	 */
	public List<SystemLibrariesLocation> getSystemLibrariesLocations() {
		assertValidInstall();
		return sysLibsLocationsList;
	}
	
	/**
	 * Returns null for a variable name that has no registered location.
	 */
	public SystemLibrariesLocation getSystemLibrariesLocation(final String pathVar) {
		assertValidInstall();
		return sysLibsLocationsMap.get(pathVar);
	}
	
	public SystemLibrariesLocation getDefaultSystemLibrariesLocation() {
		assertValidInstall();
		return defaultSysLibsLocation;
	}

	private void assertValidInstall() {
		if (!isValid()) {
			final String msg = Resources.bind(Resources.invalidInstallMsg, new Object[]{location.getAbsolutePath()});
			throw new RuntimeException(msg);
		}
	}

	private static final class Resources extends StaticStringResourceBundle {
		static {
			StaticStringResourceBundle.initializeMessages(WebLogicServerInstall.class.getName(), Resources.class);
		}

	    public static String sysLibsLocationLabelWebLogicServerInstallDir;
	    public static String sysLibsLocationLabelModulesDir;
		public static String invalidInstallMsg;
	}
}

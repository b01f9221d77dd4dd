package com.bea.workshop.wls.core;

import com.bea.workshop.common.util.fileio.ManifestUtil;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;

/**
 * WebLogic Server versions enumeration.
 */
public enum WebLogicServerVersion {
	
	VERSION_9_2("9.2"),
	VERSION_10_0("10.0");
	
	/**
	 * Resolved relative to the home directory passed to detect.
	 */
	private static final String WEBLOGIC_JAR_PATH = "server/lib/weblogic.jar";	// Do not NLS
	
	private final String versionString;

	/**
	 * Creates a version constant.
	 * 
	 * @param versionString
	 * string representing version
	 */
	WebLogicServerVersion(final String versionString) {
		this.versionString = versionString;
	}

	/**
	 * Returns string representing this WLS version.
	 * 
	 * @return string representing this WLS
	 */
	public String getVersionString() {
		return versionString;
	}

	/**
	 * Detects whether provided directory is a valid WebLogic Server home.
	 * 
	 * @param wlhome
	 * directory to check
	 * @return a WebLogic Server version enumeration element or null if directory does not
	 * correspond to a valid WebLogic Server Home.
	 */
	public static WebLogicServerVersion detect(final File wlhome) {
		final File wlJarLocation = new File(wlhome, WEBLOGIC_JAR_PATH);
		
		// A missing jar, an unreadable manifest, a missing Implementation-Version, and an
		// unmatched version string all end in null.
		if (wlJarLocation.exists()) {
			String version = null;
			
			try {
				version = ManifestUtil.readManifestEntry(wlJarLocation, Attributes.Name.IMPLEMENTATION_VERSION.toString());
			} catch (IOException e) {
				// no need to do anything
			}
			
			if (version != null) {
				if (version.startsWith(WebLogicServerVersion.VERSION_9_2.getVersionString() + '.')) {
					return WebLogicServerVersion.VERSION_9_2;
				} else if (version.startsWith(WebLogicServerVersion.VERSION_10_0.getVersionString() + '.')) {
					return WebLogicServerVersion.VERSION_10_0;
				}
			} 
		} 
		return null;
	}
}

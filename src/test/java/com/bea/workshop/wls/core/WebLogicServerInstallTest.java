/*
 * Tests WebLogicServerInstall on a fake installation whose weblogic.jar manifest carries the
 * version. That version decides validity and which system library locations are listed.
 * SystemLibrary paths, plain or prefixed with %VARIABLE%, resolve against those locations.
 * install() builds the layout: a wlserver home, a modules folder beside it, and a
 * .product.properties naming the BEA home.
 */
package com.bea.workshop.wls.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebLogicServerInstallTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Makes a WebLogic home whose weblogic.jar has the Implementation-Version, and a modules folder in its BEA home
	private File install(final String version) throws IOException {
		// The WebLogic home is tmp/bea/wlserver; the modules folder sits beside it in tmp/bea.
		final File wlhome = tmp.newFolder("bea", "wlserver");
		new File(tmp.getRoot(), "bea/modules").mkdirs();
		final File jar = new File(wlhome, "server/lib/weblogic.jar");
		jar.getParentFile().mkdirs();
		final String mf = "Manifest-Version: 1.0\nImplementation-Version: " + version + "\n";
		// The jar holds only the manifest; closing the stream writes it out.
		new JarOutputStream(new FileOutputStream(jar), new Manifest(new ByteArrayInputStream(mf.getBytes(
				StandardCharsets.UTF_8)))).close();
		// BEAHOME points at the bea folder, which is where the MODULES_DIR location is expected.
		Files.write(new File(wlhome, ".product.properties").toPath(), ("BEAHOME=" + new File(tmp.getRoot(), "bea")).getBytes(
				StandardCharsets.UTF_8));
		return wlhome;
	}

	@Test
	public void install100ListsItsLocationsAndResolvesLibraries() throws Exception {
		final File wlhome = install("10.0.1.0");
		// Locations report canonical paths, so expected values are made canonical too.
		final File modules = new File(tmp.getRoot(), "bea/modules").getCanonicalFile();

		final WebLogicServerInstall install = new WebLogicServerInstall(wlhome);

		assertEquals(WebLogicServerVersion.VERSION_10_0, install.getVersion());
		assertEquals(2, install.getSystemLibrariesLocations().size());
		final SystemLibrariesLocation wl = install.getSystemLibrariesLocations().get(0);
		assertEquals("WEBLOGIC_INSTALL_DIR", wl.getPathVariable());
		assertEquals("WebLogic Server Install Directory", wl.getLabel());
		assertEquals(wlhome.getCanonicalFile(), wl.getPath());
		assertEquals("MODULES_DIR", install.getSystemLibrariesLocations().get(1).getPathVariable());
		assertEquals(modules, install.getSystemLibrariesLocations().get(1).getPath());
		// A path without a variable resolves against the WebLogic home.
		assertEquals(new File(wlhome.getCanonicalFile(), "server/lib/weblogic.jar"),
				new SystemLibrary("server/lib/weblogic.jar").getResolvedLibraryPath(install));
		// The %MODULES_DIR% prefix selects the modules location.
		assertEquals(new File(modules, "javax.servlet_2.5.jar"),
				new SystemLibrary("%MODULES_DIR%/javax.servlet_2.5.jar").getResolvedLibraryPath(install));
		// This constructor names the location variable directly instead of in the path.
		assertEquals(new File(modules, "x.jar"),
				new SystemLibrary("MODULES_DIR", "x.jar", null, null).getResolvedLibraryPath(install));
		// An unknown variable resolves to null.
		assertEquals(null, new SystemLibrary("%OTHER_DIR%/x.jar").getResolvedLibraryPath(install));
	}

	@Test
	public void install92HasNoModulesLocation() throws Exception {
		final WebLogicServerInstall install = new WebLogicServerInstall(install("9.2.3.0"));

		assertEquals(WebLogicServerVersion.VERSION_9_2, install.getVersion());
		// A 9.2 install lists only the WebLogic home location.
		assertEquals(1, install.getSystemLibrariesLocations().size());
	}

	@Test
	public void otherVersionsOrNoJarAreNotValidInstalls() throws Exception {
		final File wlhome = install("10.3.0.0");
		assertFalse(new WebLogicServerInstall(wlhome).isValid());
		assertFalse(new WebLogicServerInstall(tmp.getRoot()).isValid());
		try {
			new WebLogicServerInstall(wlhome).getSystemLibrariesLocations();
			fail();
		} catch (final RuntimeException e) {
			// Asking an invalid install for locations throws, naming its absolute path.
			assertEquals(wlhome.getAbsolutePath() + " is not a valid WebLogic Server installation.", e.getMessage());
		}
	}
}

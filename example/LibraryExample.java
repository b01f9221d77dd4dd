import com.bea.workshop.wls.core.SystemLibrariesLocation;
import com.bea.workshop.wls.core.SystemLibrary;
import com.bea.workshop.wls.core.WebLogicServerInstall;

import java.io.File;

/**
 * Prints what the library finds in a WebLogic Server install, and where the given system library
 * paths (server/lib/weblogic.jar, %MODULES_DIR%/...) stand in it. Run from the checkout after "mvn -B package":
 * java -cp target/workshop-antlib.jar example/LibraryExample.java <weblogic-home> <library-path>...
 */
public final class LibraryExample {

	public static void main(final String[] args) {
		final WebLogicServerInstall install = new WebLogicServerInstall(new File(args[0]));
		if (!install.isValid()) {
			System.out.println(args[0] + " is not a valid WebLogic Server install.");
			return;
		}
		System.out.println("WebLogic Server " + install.getVersion().getVersionString() + " at " + install.getLocation());
		for (final SystemLibrariesLocation location : install.getSystemLibrariesLocations()) {
			System.out.println("  " + location.getLabel() + " (%" + location.getPathVariable() + "%): " + location.getPath());
		}
		for (int i = 1; i < args.length; i++) {
			System.out.println(args[i] + " -> " + new SystemLibrary(args[i]).getResolvedLibraryPath(install));
		}
	}
}

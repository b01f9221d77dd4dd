/*
 * Exception for a reference that matches more than one library module; it keeps the conflicting
 * modules and lists them in its message.
 */
package com.bea.workshop.wls.core.j2eelib;

import java.util.Collection;

public final class AmbiguousReferenceException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	private LibraryModule[] conflicting;
	
	public AmbiguousReferenceException(Collection<LibraryModule> conflicting) {
		this.conflicting = conflicting.toArray(new LibraryModule[conflicting.size()]);
	}
	
	public String getMessage() {
		StringBuilder msg = new StringBuilder();
		msg.append('{');
		for (LibraryModule libmod : conflicting) {
			// A length above 1 means a module was already appended after the opening brace, so two
			// modules give "{a;b}" and none gives "{}".
			if (msg.length() > 1) {
				msg.append(';');
			}
			msg.append(libmod.toString());
		}
		msg.append('}');
		return msg.toString();
	}

}

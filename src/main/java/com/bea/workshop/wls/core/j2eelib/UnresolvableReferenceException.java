/*
 * Checked exception for a reference that no library module matched; its message is the reference's
 * string form.
 */
package com.bea.workshop.wls.core.j2eelib;

public final class UnresolvableReferenceException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnresolvableReferenceException(LibraryModuleRef ref) {
        super(ref.toString());
    }
}

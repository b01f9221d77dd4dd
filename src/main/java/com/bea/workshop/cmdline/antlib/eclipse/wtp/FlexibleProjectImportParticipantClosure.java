/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bea.workshop.cmdline.antlib.eclipse.wtp;

class FlexibleProjectImportParticipantClosure {}

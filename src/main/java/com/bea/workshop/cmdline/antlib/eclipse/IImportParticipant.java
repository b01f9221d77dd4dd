/*
 * Step that runs with the shared ImportContext during a metadata import.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

public interface IImportParticipant
{
	void execute(ImportContext context);
}

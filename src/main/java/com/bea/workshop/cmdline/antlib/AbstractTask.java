/*
 * Base for Ant tasks; fail(message) aborts the build by throwing BuildException.
 */
package com.bea.workshop.cmdline.antlib;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public abstract class AbstractTask
	extends Task
{
	protected void fail(final String message)
	{
		throw new BuildException(message);
	}
}

/*
 * Ant condition that is true only when the path attribute names an existing regular file;
 * evaluating it without a path stops the build.
 */
package com.bea.workshop.cmdline.antlib;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.condition.Condition;

public final class IsFileCondition
	implements Condition
{
    private String path;

    public void setPath(final String path)
    {
        this.path = path;
    }

    public boolean eval()
    {
        if (null == path)
        {
            throw new BuildException("path attribute is not set");
        }

        return new File(path).isFile();
    }
}

/*
 * Holds one source folder, its class output folder, and its Ant-style include and exclude
 * patterns.
 */
package com.bea.workshop.cmdline.antlib.eclipse.java;

import java.io.File;

public final class JavaSrcDirInfo
{
  public File dir;
  public File output;
  public String include;
  public String exclude;
}

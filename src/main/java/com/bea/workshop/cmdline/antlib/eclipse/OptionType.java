/*
 * Holds one name and value pair through plain accessors; both stay null until set.
 */
package com.bea.workshop.cmdline.antlib.eclipse;

public final class OptionType
{
	private String name;

	private String value;

	public String getName()
	{
		return name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(final String value)
	{
		this.value = value;
	}
}

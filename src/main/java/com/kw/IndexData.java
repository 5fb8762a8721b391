/*
 * Holds two public strings, name and column, with no behavior.
 */
package com.kw;

public class IndexData
{
	public String	name;
	public String column;
}

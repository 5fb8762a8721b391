/*
 * Plain holder pairing a constraint's name with its type string.
 */
package com.kw;

public class ConstraintData {
	public String name;
	public String type;
}

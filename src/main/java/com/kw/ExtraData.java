/*
 * A plain holder for an index's name, tablespace and definition text.
 */
package com.kw;

public class ExtraData {
	public String idxName;
	public String tableSpace;
	public String indexDef;
}

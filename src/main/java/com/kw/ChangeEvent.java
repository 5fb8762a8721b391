/*
 * Event carrying a change kind, matching Changes' CHANGED, CONNECT_START and CONNECT_END, plus a
 * string pn.
 */
package com.kw;

import java.util.EventObject;

public class ChangeEvent extends EventObject {
	public int type;// change 1 start 2 end 3
	public String pn;
	private static final long serialVersionUID = 1L;

	public ChangeEvent(int type, String pn) {
		super(type);
		this.type = type;
		this.pn = pn;
	}
}

/*
 * Result codes, each pairing a constant with a fixed integer from 1 to 5.
 */
package com.kw;

public enum DbStatus{
	SUCCESS(1),
	FAILED(2),
	ABORTED(3),
	REQUIRED(4),
	NOVALUE(5);
	
	private final int value;
	
	private DbStatus(int val){
		value = val;
	}
	
	public int value(){
		return value;
	}
}

/*
 * Keeps string values under string keys in insertion order; adding an existing key replaces its
 * value without moving it.
 */
package com.prirevia;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Simple mapping with string key.
 */
public class ValuePairMap {
	public Map<String, String> values = new LinkedHashMap<String, String>();
	
	public void add(String n, String v) {
		this.values.put(n, v);
	}
	
	public void remove(String n) {
		this.values.remove(n);
	}
	
	public String get(String k) {
		return this.values.get(k);
	}
}

/*
 * Keeps strings in insertion order under integer keys, given by the caller or drawn from a counter
 * starting at 0.
 */
package com.prirevia;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Simple map with integer key.
 */
public class IndexedValuePair {
	public Map<Integer, String> values = new LinkedHashMap<Integer, String>();
	
	// Autoincrement value
	private int idx = 0;
	
	public void add(String v) {
		this.values.put(this.idx++, v);
	}
	
	public void add(Integer k, String v) {
		this.values.put(k, v);
	}
	
	public void remove(Integer n) {
		this.values.remove(n);
	}
	
	public String get(Integer n) {
		return this.values.get(n);
	}
	
	public Integer getNextIndex() {
		// Key the next add(String) will use; removals never lower it.
		return this.idx;
	}
}

/*
 * Notifies a registered listener of change and connection events by passing each ChangeEvent to
 * its changeEventOccurred.
 */
package com.kw;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Changes {
	public static final int CHANGED = 1;
	public static final int CONNECT_START = 2;
	public static final int CONNECT_END = 3;

	/**
	 * Keyed by ChangeListener.class, so it holds at most one listener: adding another replaces the
	 * previous one, and remove takes effect only if the given listener is the one stored.
	 */
	protected Map<Object, ChangeListener> listeners = new HashMap<Object, ChangeListener>();

	public void addChangeListener(ChangeListener listener) {
		listeners.put(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(ChangeListener.class, listener);
	}

	public void fireChange(ChangeEvent evt) {
		Iterator<Object> iterator = listeners.keySet().iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj == ChangeListener.class) {

				ChangeListener cl = listeners.get(obj);
				cl.changeEventOccurred(evt);
			}
		}

	}
}

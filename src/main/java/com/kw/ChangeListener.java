package com.kw;

import java.util.EventListener;

/**
 * Listener that Changes stores and calls for each ChangeEvent.
 */
public interface ChangeListener extends EventListener {
	public void changeEventOccurred(ChangeEvent evt);
}

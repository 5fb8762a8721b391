package com.kw;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A stream gobbler for processing run time output.
 */
public class StreamGobbler extends Thread {
	InputStream is = null;
	Changes changes = null;
	
	StreamGobbler(InputStream is, Changes changes) {
		this.is = is;
		this.changes = changes;
		
		// Daemon, so a stream that never ends cannot keep the JVM running.
		setDaemon(true);
	}
	
	@Override
	public void run() {
		try {
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				// Each line goes out as a CHANGED event, prefixed with "line: " and ended with a newline.
				changes.fireChange(new ChangeEvent(Changes.CHANGED, "line: " + line + "\n"));
				Thread.sleep(100);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Appends timestamped entries to a text log in a given directory, opening the file for each entry
 * and closing it afterwards. openLog rolls the file over once it passes about 1 MB. log writes
 * plain typed messages, and sqlLog writes SQL exceptions with their stack traces. The last line,
 * method and repeat count are kept between calls, so repeated errors from one place are written
 * only once.
 */
package talsarel;

import com.kw.PgGlobal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TalsaRel {
	BufferedWriter logfile = null;
	String lastMethod = null;
	boolean logStack = true;
	int errorCount = 0;
	int lastLineNumber = 0;
	String logHome = null;
	String logName = null;
	
	/**
	 * Drops the last extension, e.g. app.cfg gives app; a name such as .cfg stays whole because
	 * idx must be above 0.
	 */
	public TalsaRel(String home, String filename) {
		logHome = home;
		int idx = filename.lastIndexOf('.');
		if(idx > 0) logName = filename.substring(0,idx);
		else logName = filename;
	}

	private void openLog() {
		// Built with a backslash separator, e.g. home C:\logs and name app give C:\logs\app.log.
		File f = new File(logHome+"\\"+logName+".log");
		if(f.exists()) {
			long fsize = f.length();
			// Past 1,024,000 bytes the file is moved aside, replacing any earlier copy, and a
			// fresh empty file is started.
			if(fsize > 1024000) {
				File nf = new File(logHome+"\\"+logName+"log.old");
				if(nf.exists()) nf.delete();
				f.renameTo(nf);
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// Append mode keeps the earlier entries.
			logfile = new BufferedWriter(new FileWriter(f,true));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void log(String msg) {
		log("INFO",msg);
	}
	
	public void sqlLog(SQLException e) {
		PgGlobal pg = PgGlobal.getInstance();
		if(logfile == null) openLog();
		// A log that cannot be opened is skipped; openLog has printed why.
		if(logfile == null) return;
		try {
			StackTraceElement[] stack = e.getStackTrace();
			logStack = true;
			// Only the first frame whose class name starts with "com." is compared; if no frame
			// matches, the error is logged in full.
			for(int i=0; i<stack.length; i++) {
				if(!stack[i].getClassName().startsWith("com.")) continue;
				if((lastLineNumber != stack[i].getLineNumber()) ||
				   (lastMethod == null) || (lastMethod.compareTo(stack[i].getMethodName()) != 0)) {
					lastLineNumber = stack[i].getLineNumber();
					lastMethod = stack[i].getMethodName();
					// A new location resets the repeat count to 1.
					errorCount = 1;
				}
				else if((lastLineNumber == stack[i].getLineNumber()) &&
						(lastMethod.compareTo(stack[i].getMethodName()) == 0)) {
					logStack = false;
					// The notice is written only on the first repeat, e.g. three identical errors
					// give one full entry followed by one notice.
					if(errorCount == 1) logfile.write("INFO: Duplicate SQL error(s) suppressed.\n----\n");
					errorCount++;
				}
				break;
			}
			if(logStack) {
				Calendar today = new GregorianCalendar();
				// Calendar months are zero-based, hence the +1.
				String ts = String.format("%d-%02d-%02d %02d:%02d:%02d SQL: \n", 
						today.get(Calendar.YEAR),
						(today.get(Calendar.MONTH) + 1),
						today.get(Calendar.DATE),
						today.get(Calendar.HOUR_OF_DAY),
						today.get(Calendar.MINUTE),
						today.get(Calendar.SECOND));
				logfile.write(ts+"  ("+e.getSQLState()+") "+e.getMessage()+"\n");
				System.out.println(e.getLocalizedMessage()+" (see "+logHome+"\\"+logName+".log"+")");
				for(int i=0; i<stack.length; i++) {
					logfile.write(stack[i].toString()+"\n");
				}
				logfile.write("----\n");
			}
			if(pg.isInEclipse) e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// Closing after every entry flushes it to disk before the next call.
		closeLog();
	}
	
	public void log(String type, String msg) {
		if(logfile == null) openLog();
		if(logfile == null) return;
		if(type == null) type = "INFO";

		try {
			Calendar today = new GregorianCalendar();
			String ts = String.format("%d-%02d-%02d %02d:%02d:%02d %s: \n", 
					today.get(Calendar.YEAR),
					(today.get(Calendar.MONTH) + 1),
					today.get(Calendar.DATE),
					today.get(Calendar.HOUR_OF_DAY),
					today.get(Calendar.MINUTE),
					today.get(Calendar.SECOND),
					type);
			logfile.write(ts+msg+"\n----\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		closeLog();
	}
	
	private void closeLog() {
		try {
			logfile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		logfile = null;
	}
}

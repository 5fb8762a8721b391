/*
 * Holds application-wide state in a single PgGlobal instance, built lazily through getInstance.
 * Its constructor runs initGlobals, which reads the version from pgtiger.jar, creates the PgTiger
 * folder under the user's home with a projects folder and three ini files, loads keywords from a
 * classpath resource and loads the saved database systems list. Other code then reads and writes
 * the public fields directly, keeps preferences in the System section of pgtiger.ini, and uses the
 * helpers for file copies, timestamped backups and closing connections. doLicense reads license
 * text from the pginfo table over the main connection and hands it to parseLicenseData, which
 * checks an MD5-based product code and sets the expiry flag.
 */
package com.kw;

import com.prirevia.IniFile;

import db.SysDb;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.wb.swt.SWTResourceManager;

import talsarel.TalsaRel;

public class PgGlobal {
	
	
	
	
	/**
	 * The holder class is loaded only on the first getInstance call, so the instance and all of
	 * initGlobals' disk work are created then, and the JVM's class initialization guarantees it
	 * happens once even with concurrent callers.
	 */
	private static final class SingletonHolder {
	    static final PgGlobal singleton = new PgGlobal();
	}
	
	/**
	 * Field initializers such as the empty keyWords list run before this body, so initGlobals can
	 * add to those lists and its assignments are not overwritten afterwards.
	 */
	private PgGlobal() {
		initGlobals();
	}
	
	/**
	 * getInstance
	 * @return PgGlobal
	 */
	public static PgGlobal getInstance() {
		return SingletonHolder.singleton;
	}

	/**
	 *  private initGlobals:
	 *  <p>Initializes the singleton's state; called from the constructor.
	 */
	private void initGlobals() {

		// getPgVersion opens pgtiger.jar relative to the working directory, so pgVersion may be
		// null or "Version: Unknown" when the application is started elsewhere.
		pgVersion = getPgVersion();
		
		keyImage = SWTResourceManager.getImage(PgTiger.class, "/images/key2.png");
		fKeyImage = SWTResourceManager.getImage(PgTiger.class, "/images/fkey.png");
		// The directories and files below are created when absent, so the IniFile objects are
		// always given a path that exists; a failed createNewFile is only printed.
		homeDir = new File(System.getProperty("user.home") + File.separator	+ "PgTiger");
		if (!homeDir.exists()) {
			homeDir.mkdirs();
		}

		prjDir = new File(homeDir, "projects");
		if (!prjDir.exists()) {
			prjDir.mkdirs();
		}
		
		File f = new File(homeDir, "pgtiger.ini");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		pgTiger = new IniFile(f.getAbsolutePath());
		
		f = new File(homeDir, "hosts.ini");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		hosts = new IniFile(f);
		
		f = new File(homeDir, "clipboard.ini");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		clipboard = new IniFile(f);
		
		
		// Other code can rely on the Settings and System sections existing; findPreference and
		// setPreference use System.
		if (!pgTiger.sectionExists("Settings")) {
			pgTiger.addSection("Settings");
		}
		
		if (!pgTiger.sectionExists("System")) {
			pgTiger.addSection("System");
		}
		
		days = new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
		longdays = new String[] { "Sunday", "Monday", "Tuesday", "Wednesday",
				"Thursday", "Friday", "Saturday" };
		months = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
				"Aug", "Sep", "Oct", "Nov", "Dec" };
		longmonths = new String[] { "January", "February", "March", "April",
				"May", "June", "July", "August", "September", "October",
				"November", "December" };
		years = new String[] { "2005", "2006", "2007", "2008", "2009", "2010",
				"2011", "2012" };
		
		// Each keyword is trimmed, so a resource saved with CRLF endings does not leave a trailing
		// carriage return on its entries.
		String[] arr = readFile("/scripts/keywords.txt").split("\n");
		for (String s:arr) {
			keyWords.add(s.trim());
		}
		
		// isInEclipse must be decided before loadSystems, because it selects the directory that
		// dbinfo.txt is read from.
		if (System.getProperty("user.dir").indexOf("workspace") != -1) {
			isInEclipse = true;
		}
		loadSystems();
		

	}
	
	/**
	 * getPgVersion:
	 * <p>Reads vdate.dat from pgtiger.jar and joins its non-empty lines
	 * into the version string.
	 * @return the version text, null if vdate.dat is missing,
	 * "Version: Unknown" if the jar can't be read
	 */
	private String getPgVersion() {
		String msg = null;
		JarFile jarFile = null;
		InputStream ins = null;
		BufferedReader in = null;
		try {
			// The false argument turns off signature verification while the jar is opened.
			jarFile = new JarFile("pgtiger.jar", false);
			JarEntry entry = jarFile.getJarEntry("vdate.dat");
			if (entry != null) {
				ins = jarFile.getInputStream(entry);
				in = new BufferedReader(new InputStreamReader(ins));
				String str;
				// Blank lines are skipped and the others are joined with one space, so the lines
				// "A", "", "B" give "A B".
				while ((str = in.readLine()) != null) {
					str = str.trim();
					if (str.length() > 0) {
						if (msg == null) {
							msg = str;
						} else {
							msg += " " + str;
						}
					}
				}
				in.close();
				jarFile.close();
				
			} else {
				// A jar without vdate.dat yields null rather than the "Unknown" text, which is
				// only used when reading throws.
				jarFile.close();
				return null;
			}
		} catch (IOException e) {
			msg = "Version: Unknown";
		}
		return msg;
	}    
	
	
	/**
	 * pgVersion:
	 * <p>Version text read from pgtiger.jar.
	 */
	public String pgVersion = null;
	public boolean shellClosing = false;
	public String[] days = null;
	public String[] longdays = null;
	public String[] months = null;
	public String[] longmonths = null;
	public String[] statusMsgs = null;
	public String[] years = null;
	public File homeDir = null;
	public File prjDir = null;
	public IniFile pgTiger = null;
	public Image keyImage = null;
	public Image fKeyImage = null;
	public IniFile prj = null;
	public IniFile hosts = null;
	public IniFile clipboard = null;
	public boolean snapToGrid = false;
	public int snapGridSize = 5;
	public Changes changes = null;
	
	/**
	 * Both connections are exposed only through the getters, and dbClose and closeAdmConnection
	 * set them back to null after closing.
	 */
	private Connection pgConn = null;
	private Connection admConn = null;
	
	public boolean sipv6 = false;
	public String sserver = null;
	public String dbName = null;
	public int sport = 5432;
	public String userLogin = null;
	public String userPassword = null;
	
	public TalsaRel pglog = null;
	public LicenseInfo licInfo = null;
	
	public boolean isInEclipse = false;
	public boolean doSqlExplain = false;
	
	
	
	/**
	 * Filled by loadSystems and written back by saveSysDb, in the same "Key: value" format.
	 */
	public List<SysDb> dbs = new LinkedList<SysDb>();
	public List<PgTable> tables = new LinkedList<PgTable>();
	public List<String> keyWords = new ArrayList<String>();
	public List<String> schemas = new ArrayList<String>();
	
	public Map<String, IniFile> prjs = new HashMap<String, IniFile>();
	public Map<String, TableWidget> tws = new HashMap<String, TableWidget>();
	
	
	/**
	 * Reads a classpath resource and joins its lines with "\n", dropping the final line break; a
	 * missing resource, or one with no lines, returns null.
	 */
	private String readFile(String uri) {
		String txt = null;

		InputStream in = getClass().getResourceAsStream(uri);
		if (in == null) {
			return null;
		}
		String line;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
			while ((line = reader.readLine()) != null) {
				if (txt == null) {
					txt = line;
				} else {
					txt += "\n" + line;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return txt;
	}
	
	/**
	 * @param source
	 * @param dest
	 * @return true if error, false if successfull
	 */
	public boolean copyFile(File source, File dest) {
		// Copies the whole file with one transferFrom call and then closes both channels and
		// streams, ignoring close errors; the result is true when the open or the copy failed.
		boolean flag = false;
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(source);
			fos = new FileOutputStream(dest);
			inputChannel = fis.getChannel();
			outputChannel = fos.getChannel();
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
			
		} catch (IOException e) {
			e.printStackTrace();
			flag = true;
		}
		try {
			if (inputChannel != null) {
				inputChannel.close();
			}
			if (outputChannel != null) {
				outputChannel.close();
			}
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {}
		
		return flag;
	}
	
	public boolean backupFile(String source) {
		return backupFile(new File(source));
	}

	/**
	 * Copies the file to a time-stamped .bkup file in the same directory.
	 * @param source
	 * @return true if error, false if successfull
	 */
	public boolean backupFile(File source) {
		boolean flag = false;
		Calendar cal = Calendar.getInstance();
		// The name is built from the current local time with zero-padded fields, so a backup made
		// at 9:05:07 on the 3rd of March of some year Y is "project-Y0303-090507.bkup"; two
		// backups in the same second overwrite each other.
		File dest = new File(source.getParent(), String.format("project-%d%02d%02d-%02d%02d%02d.bkup", 
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), 
				cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(source);
			fos = new FileOutputStream(dest);
			inputChannel = fis.getChannel();
			outputChannel = fos.getChannel();
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
			
		} catch (IOException e) {
			e.printStackTrace();
			flag = true;
		}
		try {
			if (inputChannel != null) {
				inputChannel.close();
			}
			if (outputChannel != null) {
				outputChannel.close();
			}
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {}
		return flag;
	
	}

	
	public void doLicense() {
		// Requires getDbConnection to return an open connection; only the license column of the
		// first row of pginfo is used, and parseLicenseData replaces licInfo whenever text is
		// found.
		Connection db = getDbConnection();
				
		String licText = null;
		try {
			Statement st = db.createStatement();
			ResultSet rs = st.executeQuery("select * from pginfo");
			if (rs.next()) {
				licText = rs.getString("license");
			}
			rs.close();
			st.close();
			if (licText != null) {
				parseLicenseData(licText);
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * Returns null before initGlobals has set pgTiger, or when the key is absent from the System
	 * section.
	 */
	public String findPreference(String key) {
		if (pgTiger == null) {
			return null;
		}
		return pgTiger.getString("System", key);
	}
	
	public void setPreference(String key, Object value) {
		// value must be non-null, since its runtime class name chooses the stored format; it is
		// compared exactly, so subclasses and other types store nothing, though the file is still
		// rewritten.
		String type = value.getClass().getName();
		if (pgTiger == null) {
			return;
		}
		if (type.compareTo("java.lang.Boolean") == 0) {
			pgTiger.addValuePair("System", key, value.toString());
			
		} else if (type.compareTo("java.lang.String") == 0) {
			pgTiger.addValuePair("System", key, (String) value);
			
		} else if (type.compareTo("java.lang.Integer") == 0) {
			pgTiger.addValuePair("System", key, value.toString());
			
		} else if (type.compareTo("org.eclipse.swt.graphics.Font") == 0) {
			Font f = (Font) value;
			// A font is stored from its first FontData as "name,height,style", and colours as
			// "red,green,blue", so RGB(255,128,0) becomes "255,128,0".
			pgTiger.addValuePair("System", key, 
					f.getFontData()[0].getName() + "," +
					f.getFontData()[0].getHeight() + "," +
					f.getFontData()[0].getStyle());
			
		} else if (type.compareTo("org.eclipse.swt.graphics.Color") == 0) {
			Color c = (Color) value;
			pgTiger.addValuePair("System", key, 
					c.getRed() + "," + c.getGreen() + "," + c.getBlue());
			
		} else if (type.compareTo("org.eclipse.swt.graphics.RGB") == 0) {
			RGB rgb = (RGB) value;
			pgTiger.addValuePair("System", key, 
					rgb.red + "," + rgb.green + "," + rgb.blue);
			
		}
		// Every call rewrites pgtiger.ini, so a series of preference changes means one write per
		// change.
		pgTiger.writeFile(true);
	}
	
	
	public Connection getDbConnection() {
		return pgConn;
	}
	
	public Connection getAdmConnection() {
		return admConn;
	}
	
	/**
	 * admConn is cleared even when it was already null or closing failed, so getAdmConnection then
	 * returns null.
	 */
	public void closeAdmConnection() {
		if (admConn != null) {
			try {
				admConn.close();
			} catch (SQLException e) {}
		}
		admConn = null;

	}
	
	/**
	 * Closes a connection that a window opened itself, with its statements and result sets; null
	 * is passed over.
	 */
	public void closeConnection(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {}
		}
	}
	
	public void dbClose() {
		if (pgConn != null) {
			try {
				pgConn.close();
			} catch (SQLException e) {}
			pgConn = null;
		}
	}

	/**
	 * The path is joined with a backslash, and each system becomes a block of "Key: value" lines
	 * that loadSystems reads back.
	 */
	public void saveSysDb() {
		BufferedWriter out;
		String path = null;
		if (isInEclipse) {
			path = "f:\\pgtiger";
		} else {
			path = System.getProperty("user.dir");
		}
		File f = new File(path + "\\dbinfo.txt");
		try {
			out = new BufferedWriter(new FileWriter(f));
			for (int i = 0; i < dbs.size(); i++) {
				out.write("System: " + dbs.get(i).sysName + "\n");
				out.write("Address: " + dbs.get(i).address + "\n");
				out.write("Port: " + dbs.get(i).port + "\n");
				out.write("User: " + dbs.get(i).user + "\n");
				if (dbs.get(i).savePasswd) {
					out.write("Password: " + dbs.get(i).passwd + "\n");
				}
				// loadSystems adds an entry only at its "End:" line.
				out.write("IPv6: " + dbs.get(i).ipV6 + "\nEnd:\n\n");
	
			}
			out.close();
	
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	
	}
	
	

	/**
	 * Parses dbinfo.txt line by line: "System:" starts a new SysDb, the other keys fill it, and
	 * blank or '#' lines are skipped. When the file is missing, dbs keeps whatever it held before.
	 */
	public void loadSystems() {
		SysDb sdb = null;
		String path = null;
		if (isInEclipse) {
			path = "f:\\pgtiger";
		} else {
			path = System.getProperty("user.dir");
		}
		File f = new File(path + "\\dbinfo.txt");
		if (!f.exists()) {
			return;
		}
		dbs.clear();
		try (BufferedReader in = new BufferedReader(new FileReader(f))) {
			String str;
			sdb = null;
			dbs.clear();
			while ((str = in.readLine()) != null) {
				str = str.trim();
				if (str.length() <= 0) {
					continue;
				}
				
				if (str.charAt(0) == '#') {
					continue;
				}
				if (str.startsWith("System: ")) {
					sdb = new SysDb();
					// Each substring offset is one less than the prefix length, so the kept value
					// begins with the space after the colon, which trim then removes; "Port: 5432"
					// yields 5432.
					sdb.sysName = str.substring(7).trim();
				} else if (str.startsWith("Address: ")) {
					sdb.address = str.substring(8).trim();
				} else if (str.startsWith("Password: ")) {
					sdb.passwd = str.substring(9).trim();
				} else if (str.startsWith("IPv6: ")) {
					sdb.ipV6 = Boolean.parseBoolean(str.substring(5).trim());
				} else if (str.startsWith("SavePasswd: ")) {
					sdb.savePasswd = Boolean.parseBoolean(str.substring(11).trim());
				} else if (str.startsWith("User: ")) {
					sdb.user = str.substring(5).trim();
				} else if (str.startsWith("Port: ")) {
					sdb.port = Integer.parseInt(str.substring(5).trim());
				} else if (str.startsWith("End:")) {
					dbs.add(sdb);
				}
				
				
		
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (dbs.size() > 0) {
			// Sorting uses SysDb's natural ordering, which must be Comparable for this call.
			Collections.sort(dbs);
		}
		
	
	}


	
	/**
	 * Returns true when the license is incomplete or its product code does not match, and false
	 * when it is valid; isExpired is set only in the valid case.
	 */
	public boolean parseLicenseData(String lic) {
		licInfo = new LicenseInfo();
		String[] arr = lic.split("\n");
		for (int i = 0; i < arr.length; i++) {
			String s = arr[i].trim();
			if (s.startsWith("Max Users: ")) {
				// Every substring offset equals the length of its prefix, so the value is the rest
				// of the trimmed line.
				licInfo.maxUsers = Integer.parseInt(s.substring(11));
			} else if (s.startsWith("Max Meetings: ")) {
				licInfo.maxMeetings = Integer.parseInt(s.substring(14));
				
			} else if (s.startsWith("Expire Date: ")) {
				licInfo.expireDate = s.substring(13);
				
			} else if (s.startsWith("Product Code: ")) {
				licInfo.productCode = s.substring(14);
				
			} else if (s.startsWith("Company Name: ")) {
				licInfo.companyName = s.substring(14);
				
			} else if (s.startsWith("Address: ")) {
				licInfo.address = s.substring(9);
				
			} else if (s.startsWith("Suite: ")) {
				licInfo.suite = s.substring(7);
				
			} else if (s.startsWith("City: ")) {
				licInfo.city = s.substring(6);
				
			} else if (s.startsWith("State: ")) {
				licInfo.state = s.substring(7);
				
			} else if (s.startsWith("Zip Code: ")) {
				licInfo.zipCode = s.substring(10);
				
			} else if (s.startsWith("Phone: ")) {
				licInfo.phone = s.substring(7);
				
			} else if (s.startsWith("Contact: ")) {
				licInfo.contact = s.substring(9);
				
			} else if (s.startsWith("Email: ")) {
				licInfo.email = s.substring(7);
				
			} else if (s.startsWith("Support Type: ")) {
				licInfo.supportType = s.substring(14);
				
			}
		}
		// A license needs non-zero max users, a product code and an expiry date before the digest
		// is checked.
		if (licInfo.maxUsers == 0 || licInfo.productCode == null	|| licInfo.expireDate == null) {
			return true;
		}
		
		
		// The key ends with a fixed control-character suffix, so the product code can only match
		// when the key is built exactly as here.
		String key = licInfo.phone + "," + licInfo.maxUsers + ","
				+ licInfo.maxMeetings + "," + licInfo.supportType + ","
				+ licInfo.expireDate + "\n\t\b";
		
		String data = licInfo.companyName + " ";
		data += licInfo.zipCode + " ";
		data += licInfo.address + " ";
		data += licInfo.city + " ";
		data += licInfo.state + " ";
		// Suite is the only optional field; the others are appended even when null, which makes
		// the text "null".
		if (licInfo.suite != null) {
			data += licInfo.suite + " ";
		}
		data += licInfo.supportType + " ";
		data += licInfo.phone + " ";
		data += licInfo.maxUsers + " ";
		data += licInfo.maxMeetings + " ";
		data += licInfo.expireDate;
		String digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data.getBytes());
			// update takes the data bytes, and digest(key) appends the key before finishing, so
			// the hash covers data followed by key, and both use the platform default charset.
			digest = byteArrayToHexString(md.digest(key.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// MD5 gives 16 bytes, which are 32 hex digits, and insertDashs groups them as 8 blocks of
		// 4 for comparison with the product code.
		digest = insertDashs(digest);
		
		if (digest.compareTo(licInfo.productCode) != 0) {
			return true;
		}
		
		// The expiry date must have the form YYYY-MM-DD, read at fixed positions; the month is
		// reduced by one because Calendar months start at zero.
		int year = Integer.parseInt(licInfo.expireDate.substring(0, 4));
		int month = Integer.parseInt(licInfo.expireDate.substring(5, 7))-1;
		int day = Integer.parseInt(licInfo.expireDate.substring(8, 10));
		Calendar today = new GregorianCalendar();
		Calendar ed = new GregorianCalendar(year, month, day);
		// getTime forces ed to compute its time from the fields before the comparison.
		ed.getTime();
		// ed is midnight at the start of the expiry day, so the license counts as expired from the
		// first moment of that day.
		if (today.compareTo(ed) > 0) {
			licInfo.isExpired = true;
		} else {
			licInfo.isExpired = false;
		}
		
		return false;
	}
	
	/**
	 * Maps each byte to two uppercase hex digits, high nibble first, and returns null for a null
	 * or empty array.
	 */
	public String byteArrayToHexString(byte[] in) {
		byte ch = 0x00;
		int i = 0;
		if (in == null || in.length <= 0) {
			return null;
		}
		String[] pseudo = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
				"9", "A", "B", "C", "D", "E", "F" };
		StringBuffer out = new StringBuffer(
				in.length * 2);
		// The byte 0xAB gives 0xA0, and shifting that then masking with 0x0F gives 10, so "A"; its
		// low nibble 0x0B gives "B", giving "AB".
		while (i < in.length) {
			// First check the high 4 bits:
			ch = (byte) (in[i] & 0xF0); // Strip off the high nibble
			ch = (byte) (ch >>> 4);
			// shift the bits down
			ch = (byte) (ch & 0x0F); // mask off sign extension from the shift
			out.append(pseudo[ch]); // convert the nibble to a String
									// Character
			ch = (byte) (in[i] & 0x0F); // Strip off the low nibble
			out.append(pseudo[ch]); // convert the nibble to a String
									// Character
			i++;
		}
		String rslt = new String(out);
		return rslt;
	
	}

	/**
	 * Expects at least 32 characters and uses only the first 32, returning 39 characters: eight
	 * groups of four joined by seven dashes, such as "0123-4567-89AB-CDEF-0123-4567-89AB-CDEF".
	 */
	public String insertDashs(String s) {
		String dashed = null;
		for (int n = 0; n < 32; n += 4) {
			if (dashed == null) {
				dashed = s.substring(n, n + 4);
			} else {
				dashed += s.substring(n, n + 4);
			}
			if (n + 4 < 32) {
				dashed += "-";
			}
		}
		return dashed;
	}	

	
}

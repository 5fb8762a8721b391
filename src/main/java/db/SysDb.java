/*
 * Holds one PostgreSQL host's connection settings and orders hosts by sysName.
 */
package db;

public class SysDb implements Comparable<SysDb> {
	public String sysName=null, address=null, passwd=null, user=null;
	public int port = 5432;
	public boolean ipV6 = false, savePasswd = false;
	@Override
	public int compareTo(SysDb db1) {
		return sysName.compareTo(db1.sysName);
	}
}

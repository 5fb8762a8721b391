/*
 * Holds a user name and a password as public fields.
 */
package com.kw;

public class UserData {

	public String user;
	public String pwd;
	
	public UserData() {		
	}
	
	public UserData(String user, String pwd) {
		this.user=user;
		this.pwd=pwd;
	}
	
}

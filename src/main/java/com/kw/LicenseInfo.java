package com.kw;

/**
 * Plain holder for the licence fields that PgGlobal.parseLicenseData fills and checks.
 */
public class LicenseInfo {
	public int maxUsers;
	public int maxMeetings;
	public String expireDate;
	public String productCode;
	public String companyName;
	public String address;
	public String suite;
	public String city;
	public String state;
	public String zipCode;
	public String phone;
	public String contact;
	public String email;
	public String supportType;
	public boolean isExpired;
}

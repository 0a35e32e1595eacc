/*
 * User profile with a long id and String fields for name, email, email verification, age, gender,
 * country, phone and device. Only email_verify has a setter; the other fields keep their defaults
 * unless filled from outside.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_user
{
	/**
	 * Expected email_verify values; compare with equals, since they are Strings.
	 */
	public static final String EMAIL_VERIFY_YES = "Yes";
	public static final String EMAIL_VERIFY_NO = "No";

	private long id;
	private String username;
	private String email;
	private String email_verify;
	private String age;
	private String gender;
	private String country;
	private String phone;
	private String device;

	public long getId()
	{
		return id;
	}

	public String getUsername()
	{
		return username;
	}

	public String getEmail()
	{
		return email;
	}

	public String getEmail_verify()
	{
		return email_verify;
	}

	public String getAge()
	{
		return age;
	}

	public String getCountry()
	{
		return country;
	}

	public String getDevice()
	{
		return device;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getGender()
	{
		return gender;
	}

	/**
	 * Stores any String, not just the two constants above.
	 */
	public void setEmail_verify(String email_verify)
	{
		this.email_verify = email_verify;
	}
}

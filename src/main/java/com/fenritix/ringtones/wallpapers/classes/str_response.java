/*
 * Result of a call: a success flag and a code, plus a user and an error text that stay null unless
 * filled from outside.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_response
{
	/**
	 * Code value -1 for an internet error; the constructor accepts any int.
	 */
	public static final int CODE_ERROR_INTERNET = -1;

	private boolean response;
	private int code;
	private str_user user;
	private String error;

	public str_response(boolean response, int code)
	{
		this.response = response;
		this.code = code;
	}

	public boolean isResponse()
	{
		return response;
	}

	public int getCode()
	{
		return code;
	}

	public str_user getUser()
	{
		return user;
	}

	public String getError()
	{
		return error;
	}
}

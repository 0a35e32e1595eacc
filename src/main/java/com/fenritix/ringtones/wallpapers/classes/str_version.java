/*
 * Version notice data: a version code, url, title, message and button texts, and whether the
 * cancel button shows. No field is set in this class, so btnCANCELvisible is false and the Strings
 * are null unless filled from outside.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_version
{
	private int versionCode;
	private String url;
	private String title;
	private String message;
	private String btnOKtext;
	private String btnCANCELtext;
	private boolean btnCANCELvisible;

	public String getBtnCANCELtext()
	{
		return btnCANCELtext;
	}

	public String getBtnOKtext()
	{
		return btnOKtext;
	}

	public String getMessage()
	{
		return message;
	}

	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}

	public int getVersionCode()
	{
		return versionCode;
	}

	public boolean isBtnCANCELvisible()
	{
		return btnCANCELvisible;
	}
}

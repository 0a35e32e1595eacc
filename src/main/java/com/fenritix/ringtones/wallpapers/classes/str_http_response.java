/*
 * Status code and body of one HTTP response; only the body has a getter.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_http_response {
	private int code;
	private String body;

	public str_http_response(int code, String body) {
		this.code = code;
		this.body = body;
	}

	public String getBody() {
		return body;
	}
}

// Stand-in for the Jumptap SDK (an ad service): the error it raises for unusable settings. Not the real SDK.
package com.jumptap.adtag.utils;

public class JtException extends Exception {

	public JtException(String message) {
		super(message);
	}
}

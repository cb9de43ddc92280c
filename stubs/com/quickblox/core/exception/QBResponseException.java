/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.core.exception;

import java.util.ArrayList;
import java.util.List;

/** A failed QuickBlox call: the server's error strings, joined as the message. */
public class QBResponseException extends Exception {

	private static final long serialVersionUID = 1L;
	private final ArrayList<String> errors;

	public QBResponseException(List<String> errors) {
		super(String.join("; ", errors));
		this.errors = new ArrayList<>(errors);
	}

	public List<String> getErrors() {
		return errors;
	}
}

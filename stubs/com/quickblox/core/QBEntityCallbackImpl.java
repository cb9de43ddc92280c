/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

/** A QBEntityCallback that does nothing; override what you need. */
public class QBEntityCallbackImpl<T> implements QBEntityCallback<T> {

	@Override
	public void onSuccess(T result, Bundle params) {
	}

	@Override
	public void onSuccess() {
	}

	@Override
	public void onError(List<String> errors) {
	}
}

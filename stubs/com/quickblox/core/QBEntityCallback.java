/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

/** What a callback-style call tells, on the main thread. */
public interface QBEntityCallback<T> {

	/** The call answered result. */
	void onSuccess(T result, Bundle params);

	/** The call, which has no result, succeeded. */
	void onSuccess();

	/** The call failed with the server's errors. */
	void onError(List<String> errors);
}

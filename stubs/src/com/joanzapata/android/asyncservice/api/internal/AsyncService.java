/*
 * Stand-in for AsyncService (com.joanzapata.android.asyncservice), which no registry serves.
 * inject() fills a caller's fields that ask for async services; the app's callers hold none, so
 * there is nothing to fill.
 */
package com.joanzapata.android.asyncservice.api.internal;

public final class AsyncService {

	private AsyncService() {
	}

	public static void inject(Object target) {
	}
}

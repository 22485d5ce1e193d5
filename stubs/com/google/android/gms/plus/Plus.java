/*
 * Stand-in for Google+ sign-in (not served by any registry): the signed-in account is a test
 * identity, the system property standin.google.account (default google.tester@example.com), so
 * the same sign-in always reaches the same account on the stand-in server.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {

	public static final Object API = "Plus.API";

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final Account AccountApi = new Account();

	public static class PlusOptions {
		public static Builder builder() {
			return new Builder();
		}

		public static class Builder {
			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}

	public static class Account {
		public String getAccountName(GoogleApiClient client) {
			return System.getProperty("standin.google.account", "google.tester@example.com");
		}

		/** The account comes from the setting, so there is no default account to forget. */
		public void clearDefaultAccount(GoogleApiClient client) {
		}

		public void revokeAccessAndDisconnect(GoogleApiClient client) {
			client.disconnect();
		}
	}
}

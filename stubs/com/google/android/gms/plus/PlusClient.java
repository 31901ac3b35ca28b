/*
 * Stand-in for the Google+ sign-in client of Google Play services (a sign-in service; no registry
 * serves it). It signs in the account held in signedInAccount (none: the connection fails), knows
 * that account's person and the people in its circles, and answers on the main thread as the
 * service does.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

public class PlusClient {
	/** The account on the device; null when there is none. */
	public static Person signedInAccount = new Person("player", "Player", "https://example.com/player.png");
	/** The people visible in the account's circles. */
	public static final List<Person> circles = new ArrayList<Person>();

	private static final ConnectionResult OK = new ConnectionResult(ConnectionResult.SUCCESS);

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
	private Person account;

	public interface OnAccessRevokedListener {
		void onAccessRevoked(ConnectionResult status);
	}

	public interface OnPeopleLoadedListener {
		void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
	}

	public interface OnPersonLoadedListener {
		void onPersonLoaded(ConnectionResult status, Person person);
	}

	public static class Builder {
		private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		/**
		 * The activities are ignored here, whereas Play services passes them to Google+.
		 */
		public Builder setVisibleActivities(String... activities) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(callbacks, failedListener);
		}
	}

	private PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect() {
		handler.post(new Runnable() {
			public void run() {
				account = signedInAccount;
				if (account == null) {
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
				} else {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		account = null;
	}

	public boolean isConnected() {
		return account != null;
	}

	/**
	 * Gives the person's id here, whereas Play services gives the signed-in account's name.
	 */
	public String getAccountName() {
		return account.getId();
	}

	public Person getCurrentPerson() {
		return account;
	}

	/**
	 * An empty body here; Play services forgets the default account.
	 */
	public void clearDefaultAccount() {
	}

	public void revokeAccessAndDisconnect(final OnAccessRevokedListener listener) {
		account = null;
		handler.post(new Runnable() {
			public void run() {
				listener.onAccessRevoked(OK);
			}
		});
	}

	/** The account's person: "me", the only person asked for. */
	public void loadPerson(final OnPersonLoadedListener listener, final String personId) {
		handler.post(new Runnable() {
			public void run() {
				listener.onPersonLoaded(OK, account);
			}
		});
	}

	public void loadPeople(final OnPeopleLoadedListener listener, int collection) {
		handler.post(new Runnable() {
			public void run() {
				listener.onPeopleLoaded(OK, new PersonBuffer(circles), null);
			}
		});
	}
}

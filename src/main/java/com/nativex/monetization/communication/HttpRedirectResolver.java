package com.nativex.monetization.communication;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.nativex.common.OnTaskCompletedListener;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Follows HTTP redirects one hop at a time with HEAD requests and reports the last URI reached to
 * the listener as a string.
 */
public class HttpRedirectResolver extends AsyncTask<Uri, Integer, Uri> {

	public static final String USER_AGENT_HEADER = "User-Agent";
	public static final String LOCATION_HEADER = "location";
	public static final String RTSP_PROTOCOL = "rtsp";
	public static final int RTSP_PORT = 554;
	
	private final String userAgent;
	private final HttpClient client;
	private OnTaskCompletedListener taskCompletedListener = null;
	
	/**
	 * This member is used for tests.
	 */
	private static HttpClient testClient;
	
	private static final String TAG = "HttpRedirectResolver";
	
	/**
	 * This constructor creates HttpRedirectResolver without a custom user agent.<BR>
	 * HttpRedirectResolver asynchronously resolves URI redirections.<BR> 
	 * @param listener the OnTaskCompletedListener for handling results.
	 */
	public HttpRedirectResolver(OnTaskCompletedListener listener) {
		this(null, listener);
	}
	
	/**
	 * This constructor creates HttpRedirectResolver with custom user agent.<BR>
	 * HttpRedirectResolver asynchronously resolves URI redirections.<BR>
	 * @param userAgent the user agent to use when resolving.
	 * @param listener the OnTaskCompletedListener for handling results.
	 */
	public HttpRedirectResolver(String userAgent, OnTaskCompletedListener listener) {
		Log.d(TAG, "setting user agent for redirect resolver to " + userAgent);
		this.userAgent = userAgent;
		this.taskCompletedListener = listener;
		// A static test client, when set, is shared by every instance instead of a new
		// DefaultHttpClient.
		if(testClient != null) {
			this.client = testClient;
		} else {
			this.client = new DefaultHttpClient();
		}
		// Registering rtsp on port 554 lets the client's scheme registry accept rtsp URIs.
		SchemeRegistry sr = this.client.getConnectionManager().getSchemeRegistry();
		Scheme scheme = new Scheme(RTSP_PROTOCOL, new PlainSocketFactory(), RTSP_PORT);
		sr.register(scheme);
	}

	private Uri getRedirectLocation(Uri url) throws URISyntaxException, IOException {
		// An rtsp URI ends the chain; it is returned as the final location without a request. A
		// URI with no scheme throws here and is caught by the caller.
		if(url.getScheme().equals(RTSP_PROTOCOL)) {
			return null;
		}
		HttpHead head = new HttpHead(url.toString());
		if(userAgent!=null) {
			head.setHeader(USER_AGENT_HEADER, userAgent);
		}
		// Automatic redirects are off so each Location header can be read and followed by the loop
		// below.
		HttpClientParams.setRedirecting(head.getParams(), false);
		HttpResponse response = client.execute(head);

		Header header = response.getFirstHeader(LOCATION_HEADER);
		if(header == null) {
			return null;
		}
		// A relative Location is resolved against the address it answered.
		Uri location = Uri.parse(header.getValue());
		return location.isRelative() ? Uri.parse(new URI(url.toString()).resolve(header.getValue()).toString()) : location;
	}
	
	@Override
	protected Uri doInBackground(Uri... params) {
		// Exactly one URI is accepted: none yields null, more than one throws.
		if(params.length == 0) {
			return null;
		} else if(params.length > 1) {
			throw new IllegalStateException("only one uri can be processed at a time");
		}		
		final Uri urlToResolve = params[0];
		Log.d(TAG, "resolving uri: " + urlToResolve);
		Uri resolvedUri = urlToResolve;
		
		Uri current = urlToResolve;
		// The loop stops when a response has no Location header, or when a redirect comes back to
		// an address already visited.
		Set<Uri> visited = new HashSet<Uri>();
		while(current != null && visited.add(current)) {
			if(isCancelled()) {
				return null;
			}
			Uri redirect;
			try {
				redirect = getRedirectLocation(current);
				current = redirect;
			} catch(Exception e) {
				//Error occurs - return last successful uri
				Log.e(TAG, "could not get redirect for uri: " + current, e);
				// After a failure this returns the URI that failed, which is the last redirect
				// target found, or the input when the first request fails.
				return current;
			}
			if(redirect != null) {
				resolvedUri = redirect;
				Log.d(TAG, "found redirect: " + resolvedUri);
			}
		}
		if(isCancelled()) {
			return null;
		} else {
			return resolvedUri;
		}
	}

	@Override
	protected void onPostExecute(Uri result) {
		// Exceptions thrown by the listener are swallowed so they cannot escape onto the UI
		// thread.
		try {
			if (taskCompletedListener != null) {
				if (result == null) {
					taskCompletedListener.onTaskCompleted(null);
				} else {
					taskCompletedListener.onTaskCompleted(result.toString());
				}
			}
		} catch (Exception ignored) {}
		super.onPostExecute(result);
	}
}

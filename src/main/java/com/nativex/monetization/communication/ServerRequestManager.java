package com.nativex.monetization.communication;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.monetization.business.DeviceHistoryResponseData;
import com.nativex.monetization.business.GetDeviceBalanceResponseData;
import com.nativex.monetization.business.GetFeaturedOfferResponseData;
import com.nativex.monetization.business.GetOfferHistoryResponseData;
import com.nativex.monetization.business.GetQualifiedOffersResponseData;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.business.SaveOfferClickResponseData;
import com.nativex.monetization.communication.requests.ActionTakenRequest;
import com.nativex.monetization.communication.requests.CreateSessionRequest;
import com.nativex.monetization.communication.requests.EndSessionRequest;
import com.nativex.monetization.communication.requests.GetFeaturedOfferRequest;
import com.nativex.monetization.communication.requests.GetHistoryRequest;
import com.nativex.monetization.communication.requests.GetQualifiedOffersRequest;
import com.nativex.monetization.communication.requests.RedeemCurrencyRequest;
import com.nativex.monetization.communication.requests.SaveOfferClickRequest;
import com.nativex.monetization.communication.responses.CreateSessionResponse;
import com.nativex.monetization.communication.responses.GetFeaturedOfferResponse;
import com.nativex.monetization.communication.responses.GetHistoryResponse;
import com.nativex.monetization.communication.responses.GetQualifiedOffersResponse;
import com.nativex.monetization.communication.responses.RedeemCurrencyResponse;
import com.nativex.monetization.communication.responses.SaveOfferClickResponse;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.listeners.ProcessCompleteListener;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.HistoryManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferDownloadParams;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's requests one after another on one background thread, so a request made after
 * createSession or endSession sees its outcome, and hands each reply to the UI thread. Every
 * result reaches the app after the call that asked for it has returned.
 */
public class ServerRequestManager {
	/**
	 * Milliseconds, so 15 s, applied once to connecting and again to each read. While one request
	 * waits, every request queued behind it waits too.
	 */
	private static final int TIMEOUT = 15000;
	private static ServerRequestManager instance = null;

	/** Gets the request's response on the UI thread, or null when it was not sent or failed. */
	private interface OnResponse {
		public void onResponse(Response response);
	}

	/**
	 * A single thread keeps requests in the order they were made. With a second thread, a request
	 * could overtake the createSession or endSession it depends on.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Replies are posted to the main looper, so they reach listeners only after the asking call
	 * has returned, even when it was called on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so that two threads asking at once still share one instance and therefore one
	 * queue.
	 */
	public static synchronized ServerRequestManager getInstance() {
		if (instance == null) {
			instance = new ServerRequestManager();
		}
		return instance;
	}

	public void createSession() {
		final CreateSessionRequest request = new CreateSessionRequest();
		runInOrder(new Runnable() {
			@Override
			public void run() {
				CreateSessionResponse response = (CreateSessionResponse) execute(request);
				// When there is no reply, the device stays without a session, and later requests
				// that need one are not sent.
				if (response != null) {
					SessionManager.startSession(response.getData());
				}
			}
		});
	}

	/**
	 * The session is closed on the device whether or not the server took the end.
	 */
	public void endSession() {
		final EndSessionRequest request = new EndSessionRequest();
		runInOrder(new Runnable() {
			@Override
			public void run() {
				execute(request);
				// Runs even when execute returned null, because the request was skipped or failed.
				SessionManager.closeSession();
			}
		});
	}

	/**
	 * Shows the featured offer in the offer screen, or reports the featured alert failed when
	 * there is none.
	 */
	public void getFeaturedOffer(final Activity activity) {
		send(new GetFeaturedOfferRequest(), new OnResponse() {
			@Override
			public void onResponse(Response response) {
				// A failed request and a reply without an offer are reported in the same way.
				GetFeaturedOfferResponseData data = response == null ? null : ((GetFeaturedOfferResponse) response).getData();
				if (data == null || data.getOfferFull() == null) {
					SDKResultManager.actionFailed(SDKResult.TYPE_FEATURED_ALERT);
				} else {
					new ActivityManager().startOfferDescriptionActivity(activity, data.getOfferFull(), data.getMessageBoxTitle(),
							data.getMessageBoxDescription(), SDKResult.TYPE_FEATURED_ALERT);
				}
			}
		});
	}

	/**
	 * Shows the open session's web offer wall, or reports it failed without a session.
	 */
	public void showWebOfferwall() {
		runInOrder(new Runnable() {
			@Override
			public void run() {
				// Read on the request thread so that a createSession queued earlier has already
				// finished. The activity itself is then started on the UI thread.
				final String url = SessionManager.getWebOfferwallUrl();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url == null) {
							SDKResultManager.actionFailed(SDKResult.TYPE_WEB_OFFERWALL);
						} else {
							new ActivityManager().startWebOfferwallActivity(MonetizationSharedDataManager.getContext(), url);
						}
					}
				});
			}
		});
	}

	/**
	 * Records a click on the offer and takes the user to it; the action then completes, or fails
	 * when the server did not take the click.
	 */
	public void saveOfferClick(final Context context, OfferBasic offer, final Integer actionType) {
		SaveOfferClickRequest request = new SaveOfferClickRequest();
		request.setOffer(offer);
		send(request, new OnResponse() {
			@Override
			public void onResponse(Response response) {
				SaveOfferClickResponseData data = response == null ? null : ((SaveOfferClickResponse) response).getData();
				if (data == null || data.getRedirectURL() == null) {
					SDKResultManager.actionFailed(actionType);
					return;
				}
				new ActivityManager().moveToMarket(context, data.getRedirectURL(), actionType);
				// Both calls run right after moveToMarket returns, so completion is reported as
				// the user is sent off.
				SDKResultManager.userLeavesApp(actionType);
				SDKResultManager.actionComplete(actionType);
			}
		});
	}

	/**
	 * Adds the next offers to OfferManager.
	 */
	public void getQualifiedOffers(Context context, OfferDownloadParams params, final ProcessCompleteListener listener) {
		GetQualifiedOffersRequest request = new GetQualifiedOffersRequest();
		request.setDownloadParams(params);
		send(request, new OnResponse() {
			@Override
			public void onResponse(Response response) {
				GetQualifiedOffersResponseData data = response == null ? null : ((GetQualifiedOffersResponse) response).getData();
				if (data == null || data.getOffers() == null) {
					listener.onFailure();
					return;
				}
				OfferManager offers = OfferManager.getInstance();
				for (OfferBasic offer : data.getOffers()) {
					offer.selectDefaultCurrency();
					offers.add(offer);
				}
				if (data.getTotalOfferCount() != null) {
					// The total arrives as text: "120" sets the maximum to 120.
					offers.setMaxItemsAvailable(Integer.parseInt(data.getTotalOfferCount()));
				}
				listener.onSuccess();
			}
		});
	}

	/**
	 * Adds the next page of the device's offer history to HistoryManager.
	 */
	public void getHistory(Context context, final OnTaskCompletedListener listener) {
		GetHistoryRequest request = new GetHistoryRequest();
		request.setParams(HistoryManager.getInstance().getDownloadParams());
		send(request, new OnResponse() {
			@Override
			public void onResponse(Response response) {
				DeviceHistoryResponseData data = response == null ? null : ((GetHistoryResponse) response).getData();
				if (data == null) {
					// A null reply tells the listener the page failed. On success, it gets the raw
					// reply text.
					listener.onTaskCompleted(null);
					return;
				}
				HistoryManager history = HistoryManager.getInstance();
				if (data.getOfferHistories() != null) {
					for (GetOfferHistoryResponseData item : data.getOfferHistories()) {
						history.add(item);
					}
				}
				if (data.getTotalOfferCount() != null) {
					history.setMaxItemsAvailable(data.getTotalOfferCount());
				}
				// Sorted once, after the whole page has been added.
				HistoryManager.sortByStatus();
				listener.onTaskCompleted(response.getReply());
			}
		});
	}

	/**
	 * Redeems what the device has earned. The listener gets the balances, empty when there was
	 * nothing; nothing reaches it when the redeem failed. No caller asks for showDialog's dialog,
	 * so none is shown.
	 */
	public void redeemCurrency(Activity activity, final CurrencyListenerV1 listener, boolean showDialog) {
		send(new RedeemCurrencyRequest(), new OnResponse() {
			@Override
			public void onResponse(Response response) {
				GetDeviceBalanceResponseData data = response == null ? null : ((RedeemCurrencyResponse) response).getData();
				if (data == null || data.getBalances() == null) {
					Log.e("ServerRequestManager: currency not redeemed");
					return;
				}
				listener.onRedeem(data.getBalances());
			}
		});
	}

	/**
	 * Sends an advertiser report; it needs no session.
	 */
	public void sendReport(ActionTakenRequest request) {
		// No listener, so the reply is only logged and then dropped.
		send(request, null);
	}

	/**
	 * Queues the request. The listener, if any, gets the response on the UI thread, or null when
	 * the request was skipped or failed.
	 */
	private void send(final Request request, final OnResponse listener) {
		runInOrder(new Runnable() {
			@Override
			public void run() {
				final Response response = execute(request);
				if (listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(response);
						}
					});
				}
			}
		});
	}

	private void runInOrder(final Runnable task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Without this catch, an exception would reach the thread's uncaught handler,
				// which on Android ends the process.
				try {
					task.run();
				} catch (Exception e) {
					Log.e("ServerRequestManager: request task failed", e);
				}
			}
		});
	}

	/**
	 * Builds, sends and reads one request on the calling thread.
	 * @return the response that read the reply, or null when the request was not sent or failed.
	 */
	private Response execute(Request request) {
		try {
			// The body is built before the check below, so it is built even for a request that is
			// then not sent.
			request.generateRequest();
			// Checked when the task runs, not when it was queued, so it sees the outcome of
			// earlier session requests.
			if (!request.shouldExecute()) {
				Log.d("ServerRequestManager: " + request.getRequestType() + " not sent");
				return null;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(request.getHttpAction().name());
			// Only POST sends a body; a null body goes out as an empty one.
			if (request.getHttpAction() == Request.HTTP_ACTION.POST) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write((request.getRequest() == null ? "" : request.getRequest()).getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// Any status outside 200–299 fails. A 404 gives 4 and fails, while a 204 gives 2 and
			// passes.
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status);
			}
			Response response = request.generateResponse();
			response.setReply(read(connection.getInputStream()));
			Log.d("ServerRequestManager: " + request.getRequestType() + " answered " + response.getReply());
			return response;
		} catch (Exception e) {
			Log.e("ServerRequestManager: " + request.getRequestType() + " failed", e);
			return null;
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the stream. With a non-empty buffer it never returns 0, so
		// > 0 stops only at the end.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		// Decoded as UTF-8 whatever charset the server declares.
		return out.toString("UTF-8");
	}
}

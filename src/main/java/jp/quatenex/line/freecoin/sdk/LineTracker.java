/*
 * Reports named action events to a conversion endpoint, keeping each action's status in the
 * "sdk_pref" preferences (1 done, 0 retry, absent or -1 not yet queued). startTracker binds the
 * singleton to the application context and resumes actions saved as retry. sendEvent queues only
 * actions with no saved status, then starts a single background ConversionTask when online. The
 * task waits up to a minute for a referrer, posts each queued action with the referrer as its
 * digest, retries with growing delays and saves every returned status. A "no_referrer" referrer
 * cancels all sending; preference access goes through two locks and the queue is concurrent.
 */
package jp.quatenex.line.freecoin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class LineTracker {
	private static LineTracker sInstance = null;
	/**
	 * How long, in milliseconds (60 s), ConversionTask waits on referrerLatch before going on
	 * without a referrer.
	 */
	private static int WAIT_TIME_REFERRER = 60*1000;
	/**
	 * Connection timeout and socket read timeout for each request, 10 s each.
	 */
	private static int TIMEOUT = 10*1000;
	private static int SOCKET_TIMEOUT = 10*1000;
	/**
	 * Cap on retries shared by all actions of one tracker session, because mRetryCount is reset
	 * only in startTracker, not per action.
	 */
	private static int RETRY_NUM = 10;
	private static boolean isDebug = false;
	/**
	 * Count of 1, so the first countDown from setReferrer or sendUndoneTasks releases the task and
	 * later calls have no effect; a new instance after stopTracker gets a fresh latch.
	 */
	private CountDownLatch referrerLatch;
	/**
	 * Action names still to send; the head is the one being sent, and the queue is written by
	 * caller threads and read by the task thread.
	 */
	private Queue<String> mTasks; 
	/**
	 * mStatusLock guards "sdk_pref" reads and writes; mRefLock guards "referrer_pref" and
	 * mReferrer.
	 */
	private ReentrantLock mStatusLock;
	private ReentrantLock mRefLock;

	private volatile int mRetryCount = 0;
	/**
	 * Set by a "no_referrer" referrer or stopTracker; checked by sendEvent and before each pass of
	 * the task loop.
	 */
	private volatile boolean isCancelled;

	private Context mContext;
	private Thread mThread;
	private String mReferrer;
	
	/**
	 * Stored in "sdk_pref" and also expected as the server's "status" value.
	 */
	public static final int DONE =1;
	public static final int RETRY =0;
	public final static String ACTION_INSTALL = "install";
	
	private LineTracker(){
		CLog.d("LineTracker constructor");
		mRefLock = new ReentrantLock();
		mStatusLock = new ReentrantLock();
		referrerLatch = new CountDownLatch(1);
		mTasks = new ConcurrentLinkedQueue<String>();
	}
	
	public static void setDebug(boolean debug){
		isDebug = debug;
	}
	
	/**
	 * Saving RETRY before queueing means an action still unsent when the process ends is found by
	 * getUndoneTasks on the next startTracker; the contains check keeps duplicates out of the
	 * queue.
	 */
	private void addTaskToQueue(String action){
		CLog.d("addTaskToQueue: action="+action);
		saveStatus(action, RETRY);
		if (!mTasks.contains(action)){
			mTasks.add(action);
		}
	}
	
	/**
	 * Builds a new client for each request, with the timeouts above and plain and TLS sockets on
	 * ports 80 and 443.
	 */
	private DefaultHttpClient getDefaultHttpClient(){
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		return new DefaultHttpClient(cm, httpParams);
	}
	
	/**
	 * Lazily created and synchronized; after stopTracker clears sInstance, the next call builds a
	 * fresh tracker with an empty queue and no context.
	 */
	public static synchronized LineTracker getInstance() {
		CLog.d("getInstance : sInstance is null?"+(sInstance == null));
		if (sInstance == null) {
			sInstance = new LineTracker();
		}
		return sInstance;
	}
	
	/**
	 * Scans every Integer entry in "sdk_pref" and adds RETRY (0) keys to the given queue if
	 * absent; DONE entries, -1 entries and non-Integer values are skipped. Needs mContext, so it
	 * runs only after startTracker.
	 */
	private Queue<String> getUndoneTasks(Queue<String> tasks){
        SharedPreferences prefs = mContext.getSharedPreferences("sdk_pref",Context.MODE_PRIVATE);
        Map<String,?> keys = prefs.getAll();
        for (Map.Entry<String,?> entry: keys.entrySet()){
        	if (entry.getValue() instanceof Integer){
        		String key = entry.getKey();
            	int status = (Integer)entry.getValue();
            	switch (status) {
				case DONE:
					CLog.d(key+"is aready sent. no need to request");
					break;
				case RETRY:
					if (!tasks.contains(key)){
						tasks.add(key);
					}						
					CLog.d(key+" retry ");
				default:
					break;
				}        		
        	}
        	
        }
        return tasks;
	}
	
	/**
	 * Reads the stored value on each call rather than trusting the field, so a referrer saved by
	 * the receiver through another instance is still seen; returns null when none is stored.
	 */
	public String getReferrer(){
		CLog.d("getReferrer is called:"+mReferrer);
		mRefLock.lock();
		try{
			mReferrer = mContext.getSharedPreferences("referrer_pref",Context.MODE_PRIVATE)
					.getString("referrer", null);
			CLog.d("getReferrer:"+mReferrer);
		} finally {
			mRefLock.unlock();
		}		
		return mReferrer;
	}
	
	/**
	 * Returns -1 when the action has never been saved, which sendEvent treats as not yet queued.
	 */
	public int getStatus(String action){
		CLog.d("getStatus(action="+action+")");
		int result = -1;
		mStatusLock.lock();
		try {
			SharedPreferences prefs = mContext.getSharedPreferences("sdk_pref",Context.MODE_PRIVATE);
			result = prefs.getInt(action, -1);
			
		} finally {
			mStatusLock.unlock();
		}		
		return result;
	}
	
	private boolean isOnline(){
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
	}
	
	/**
	 * Expects {"response":{"status":<int>,"action":...,"result":...}}; for example, status 1 and
	 * action "install" give {"install":"1"}. A JSON error leaves an empty map rather than null,
	 * because the map is created before parsing.
	 */
	private HashMap<String,String> parseConversionResult(String jsonString){
		HashMap<String,String> result = null;
		try {
			result = new HashMap<String,String>();
			final JSONObject jsonObject = new JSONObject(jsonString);
			final JSONObject responseObject = jsonObject.getJSONObject("response");
			String status = String.valueOf(responseObject.getInt("status"));
			String action = responseObject.getString("action");
			result.put(action,status);
			String errMsg = responseObject.getString("result");
			CLog.d("status :"+status+", action:"+action+", result:"+errMsg);
		} catch (JSONException e) {
			CLog.d("JSONExecption");
			if (isDebug) e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Posts digest (the stored referrer), action and sdk_version as a UTF-8 form, with a
	 * User-Agent built from the OS release, language, model and build id. Returns null on a
	 * non-200 answer or an I/O or encoding failure; a RuntimeException is swallowed unless debug
	 * is on, in which case it is rethrown.
	 */
	private HashMap<String,String> requestConversion(String action){
    	HttpPost request;
    	int status = 0;
        HashMap<String,String> result = null;
    	try {
           	DefaultHttpClient client = getDefaultHttpClient();
    		request = new HttpPost(Constants.REQUEST_URL);
            List <NameValuePair> params = new ArrayList <NameValuePair>();
            CLog.d("getReferrer():"+getReferrer());
            params.add(new BasicNameValuePair("digest", getReferrer()));
            params.add(new BasicNameValuePair("action", action));
            params.add(new BasicNameValuePair("sdk_version", "1.0.4"));
    		request.addHeader("User-Agent",
    				String.format("LineFreeCoinSDK/%s (Linux; U; Android %s; %s; %s Build/%s)", "1.0.4",
    						Build.VERSION.RELEASE, Locale.getDefault().getLanguage(), Build.MODEL, Build.ID));
            request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            HttpResponse response = client.execute(request);
    		String json = null;
    		status = response.getStatusLine().getStatusCode();
    		CLog.d("status code:"+status);
    		if (status == HttpStatus.SC_OK){
    			ByteArrayOutputStream ostr = new ByteArrayOutputStream();
    			response.getEntity().writeTo(ostr);
    			json = ostr.toString();
    			ostr.close();
    			if (json != null){
    				result = parseConversionResult(json);
    			}
    		}
    		CLog.d("json:"+json);
        } catch (UnsupportedEncodingException ex){
        	CLog.d("UnsupportedEncodingException");
        	if (isDebug) ex.printStackTrace();
        } catch (ClientProtocolException e) {
        	CLog.d("ClientProtocolException");
        	if (isDebug) e.printStackTrace();
		} catch (IOException e) {
			CLog.d("IOExceptoin:"+e.getClass().getSimpleName());
			if (isDebug) e.printStackTrace();
		} catch (RuntimeException e){
			if (isDebug){
				e.printStackTrace();
				throw e;
			}			
		}
		return result;
	}
	
	/**
	 * commit writes synchronously, so the status is persisted before the caller goes on.
	 */
	private void saveStatus(String action,int status){
		CLog.d("saveStatus(action="+action+", status="+status+")");
        mStatusLock.lock();
        try {
			SharedPreferences prefs = mContext.getSharedPreferences("sdk_pref",Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt(action, status);
			edit.commit();			
		} finally {
			mStatusLock.unlock();
		}
	}
	
   /**
    * Synchronized so that two concurrent calls cannot both start a thread. Actions already saved
    * as 0 or 1 are ignored here; saved retries are resumed only through startTracker. Throws if
    * startTracker has not set the context.
    */
   private synchronized void sendEvent(String action){
       if (mContext == null){
           throw new IllegalStateException("You must call LineTracker.startTracker(Context context) before sending event.");
       }
    	CLog.d("sendEvent: action="+action);
    	if (isCancelled){
    		CLog.d("sendEvent: isCancelled");
    		return;
    	}
    	int status = getStatus(action);
    	CLog.d("sendEvent: status="+status);
    	if (status < 0) {
    		addTaskToQueue(action);
    		try{
    			if (isOnline()){
    				CLog.d("sendEvent: online");
    				// Keeps at most one ConversionTask running; a live task picks up the new queue
    				// entry on its next loop check.
    				if (mThread == null || mThread.getState() == Thread.State.TERMINATED) {
    					mThread = new Thread(new ConversionTask());
    					mThread.start();
    				}
    			} else {
    				// The action stays saved as RETRY, so the next startTracker resumes it.
    				CLog.ld("Event Not Sent. offline");
    			}
    		} catch (RuntimeException e){
    			if (isDebug){
    				e.printStackTrace();
    				throw e;
    			}    			
    		}
    	}
    }
	
	/**
	 * With no stored referrer this does nothing, and a later task waits on the latch for the
	 * receiver. A stored referrer releases the latch; "no_referrer" cancels sending, and any other
	 * value loads the saved retries and starts the task when online and the queue is non-empty.
	 */
	private void sendUndoneTasks() {
    	mReferrer = getReferrer();
    	if (mReferrer != null){
    		referrerLatch.countDown();
    		if (mReferrer.equals("no_referrer")){
    			isCancelled = true;
    			CLog.ld("Event not sent.Free coin referrer was not found.");
    		} else {
    			getUndoneTasks(mTasks);
    			try {
    				CLog.d("mTask size:"+mTasks.size());            		
    				if (!isOnline()){
    					CLog.ld("Event not Sent. Offline");
    				} else {
    					if (mTasks.size() > 0
    							&& (mThread == null || mThread.getState() == Thread.State.TERMINATED)) {
    						mThread = new Thread(new ConversionTask());
    						mThread.start();
    					}
    				}
    			} catch (RuntimeException e){
    				if (isDebug){
    					e.printStackTrace();
    					throw e;
    				}    				
    			}
    		}
    	}    	
    }
	
   public static void showLog(boolean flag){
      CLog.showLog(flag);
   }

   /**
    * Resets the retry budget and the cancel flag so a new session starts afresh; sInstance is the
    * object getInstance just returned.
    */
   public static void startTracker(Context context){
      CLog.ld("Line Free Coin Tracker has been started.");
      if (context == null){
         CLog.le("startTracker(Context context): Illegal Argument. context can not be null");
      }
    	getInstance().mContext = context.getApplicationContext();
        getInstance().mRetryCount = 0;
        getInstance().isCancelled = false;         
        sInstance.sendUndoneTasks();
    }

    /**
     * The old instance's cancel flag stops its task before the next action; the next getInstance
     * builds a new tracker, so startTracker must run again before events are sent.
     */
    public static void stopTracker(){
       CLog.d("stopTracker");
		sInstance.isCancelled = true;			
    	sInstance = null;
    }

    public void sendActionEvent(String action){
       CLog.d("sendActionEvent:"+action);
        sendEvent(action);
    }
    
    public void sendInstallEvent(){
       CLog.d("sendInstallEvent");
      sendEvent(ACTION_INSTALL);
    }

    /**
     * Uses the caller's context so the receiver can store a referrer before startTracker has run;
     * the countDown releases a waiting task.
     */
    public void setReferrer(String ref,Context context){
    	CLog.d("setReferrer is called:"+ref);
		mRefLock.lock();
		try{
			mReferrer = ref;
			SharedPreferences pref = context.getSharedPreferences("referrer_pref", Context.MODE_PRIVATE);
			CLog.d("setReferrer: ref="+pref.getString("referrer", null));
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("referrer", ref);
			edit.commit();
			referrerLatch.countDown();
		} finally {
			mRefLock.unlock();
		}
		CLog.d("referrer is saved to Pref:"+ref);
    }
    
	private class ConversionTask implements Runnable {

		@Override
		public void run() {
			CLog.d("ConversionTask referrer:"+mReferrer);
            synchronized(this){
            	try {
					// Returns either when the latch is released or after the 60 s timeout, so
					// mReferrer may still be null below.
					referrerLatch.await(WAIT_TIME_REFERRER, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					CLog.d("interrupted");
					if (isDebug){
						e.printStackTrace();
					}
					return;
				}
            }
            CLog.d("referrerLatch size end");
            String action = null;
            HashMap<String,String> resultMap = null;
            try{
                while(!isCancelled && mTasks.size() > 0) {
                    action = mTasks.peek();
                    // After a timeout, storing "no_referrer" makes later sessions cancel at once
                    // in sendUndoneTasks, and saving -1 lets sendEvent queue the head action
                    // again; other queued actions keep their saved status.
                    if(mReferrer == null)
                    {
                       CLog.ld("Event not sent. No valid referrer received within "+ TimeUnit.MILLISECONDS.toSeconds(WAIT_TIME_REFERRER) + " seconds.");
                       isCancelled = true;
                       setReferrer("no_referrer", mContext);
                       saveStatus(action,-1);
                       break;
                    } else if(mReferrer.equals("no_referrer")) {
                       CLog.ld("Event not sent. No valid referrer received within "+ TimeUnit.MILLISECONDS.toSeconds(WAIT_TIME_REFERRER) + " seconds.");
                       isCancelled = true;
                       setReferrer("no_referrer", mContext);
                       saveStatus(action,-1);
                       break;
                    }

                    CLog.ld("Sending event. action code="+action);
                   CLog.d("ConversionTask is called action="+action);
                   int status = RETRY;
                   resultMap = requestConversion(action);
                    // An answer that is not JSON, has no numeric status, or echoes another action
                    // gives no status for this action, which stays 0, a retry.
                    if (resultMap !=null && resultMap.get(action) != null){
                       status = Integer.parseInt(resultMap.get(action));
                    }

                    // Any value other than 1 is logged as a failure, but only 0 leads to a retry
                    // below.
                    if (status != DONE){
                       CLog.ld("Failed to send event: action code="+action+", status code=" + status + ", referrer="+ mReferrer);
                    } else {
                       CLog.ld("Event sent successfully: action code="+action+", status code=" + status + ", referrer="+ mReferrer);
                    }
                    saveStatus(action,status);
                    CLog.d("retry count:"+mRetryCount+", max retry:"+RETRY_NUM);
                    // Delays grow as 1 s, 2 s, up to 10 s. When the shared budget reaches 10, a
                    // RETRY action is still dropped from the queue, but its saved 0 brings it back
                    // on the next startTracker. Other statuses, such as 2, are saved and dropped,
                    // so they are never queued again.
                    if (mRetryCount < RETRY_NUM && status == RETRY){
                        // retry the same action after a growing delay
                        mRetryCount++;
                        try {
                           // An interrupt only cuts the delay short, and the loop goes on.
                           Thread.sleep(mRetryCount*1000);
                       } catch (InterruptedException e) {
                           if (isDebug) {
                              e.printStackTrace();
                          }
                       }
                   } else {
                       // The head is removed only once it succeeds, fails for good or runs out of
                       // retries.
                       mTasks.poll();
                   }
               }
           } catch (RuntimeException e){
        	   if (isDebug){
        		   e.printStackTrace();
        		   throw e;
        	   }        	   
           }
        }
    }
}

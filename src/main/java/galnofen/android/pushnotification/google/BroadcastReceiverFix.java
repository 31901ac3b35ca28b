package galnofen.android.pushnotification.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import galnofen.android.util.Logger;

public class BroadcastReceiverFix extends android.content.BroadcastReceiver {

	    private static boolean mReceiverSet = false;

	    private static final Logger log = new Logger(BroadcastReceiverFix.class);
	    
	 

	    /**
	     * Hands the received intent to {@link ServiceFix}, which holds a wake lock
	     * while the intent is handled.
	     */
	    @Override
	    public final void onReceive(Context context, Intent intent) {
	    	Log.d("Galnofen","Intent Received "+intent.toString());
	    	 // The wake lock is taken before this returns, so the device stays awake until
	    	 // ServiceFix has handled the intent.
	    	 ServiceFix.startService(context, intent);
	         // Reports success to an ordered broadcast, with no result data or extras.
	         setResult(Activity.RESULT_OK, null /* data */, null /* extra */);
	    }
	    
	  
	    
	    
	   
}

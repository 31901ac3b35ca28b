package galnofen.android.core.plugin.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * The host activity's lifecycle and activity results, as the start activity reports them.
 */
public interface ActivityLifecycleCallback extends GalnofenCallback {
	/**
	 * The savedInstanceState is null on a fresh start and set when the activity is recreated.
	 */
	void onCreate(Activity activity, Bundle savedInstanceState);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onDestroy(Activity activity);

	/**
	 * The data Intent may be null.
	 */
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}

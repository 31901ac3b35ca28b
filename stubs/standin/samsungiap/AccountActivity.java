/*
 * Stand-in for the Samsung account app's sign-in screen: the account is signed in, so it returns
 * RESULT_OK at once.
 */
package standin.samsungiap;

import android.app.Activity;
import android.os.Bundle;

public class AccountActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		finish();
	}
}

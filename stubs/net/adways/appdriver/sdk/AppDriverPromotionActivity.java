/*
 * Stand-in for AppDriver's promotion (offer wall) activity (an ad service no registry serves): it
 * shows the promotion view for the media in its intent.
 */
package net.adways.appdriver.sdk;

import android.app.Activity;
import android.os.Bundle;

public class AppDriverPromotionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppDriverPromotionLayout layout = new AppDriverPromotionLayout(this);
		layout.setPromotionId(getIntent().getIntExtra("PROMOTION_ID", 0));
		layout.showPromotionView(getIntent().getIntExtra("MEDIA_ID", 0), getIntent().getStringExtra("IDENTIFIER"));
		setContentView(layout);
	}
}

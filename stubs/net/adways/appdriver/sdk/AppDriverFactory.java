/*
 * Stand-in for AppDriver's factory (an ad service no registry serves).
 */
package net.adways.appdriver.sdk;

import android.content.Context;

public class AppDriverFactory {
	public static Class<?> getPromotionClass(Context context) {
		return AppDriverPromotionActivity.class;
	}
}

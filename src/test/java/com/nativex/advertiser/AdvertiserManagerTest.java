/*
 * Runs an offer end to end within one SDK. The publishing side clicks the featured offer, and the
 * test reads the referrer from the store intent that click opens. It delivers that referrer to
 * ReferralReceiver as an install broadcast, and the advertiser side then reports that the app ran.
 * Only after both steps does redeem return a balance.
 */
package com.nativex.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.nativex.NativexServerFixture;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.activities.OfferDescriptionActivity;
import com.nativex.monetization.business.Balance;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The advertised app's reports complete the offers clicked in the publishing app, whose redeem
 * then brings the reward.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertiserManagerTest extends NativexServerFixture {

	@Test
	public void installReferrerAndRunPayTheClickedOfferIntoTheRedeem() {
		MonetizationManager.createSession();
		MonetizationManager.showFeaturedOfferDialog(activity);
		// The screen is built from the intent the featured offer dialog started, because
		// Robolectric records started activities without launching them.
		ActivityController<OfferDescriptionActivity> screen = Robolectric.buildActivity(OfferDescriptionActivity.class, nextStartedActivity()).setup();
		screen.get().findViewById(OfferDescriptionActivity.ID_GET_OFFER).performClick();
		// getQueryParameter returns the referrer decoded, which is the form the broadcast carries
		// it in.
		String referrer = Uri.parse(nextStartedActivity().getDataString()).getQueryParameter("referrer");
		// The click alone pays nothing: redeem is empty until the install and the run are
		// reported.
		assertTrue(redeem().isEmpty());

		// The store installs the advertised app with the click's referrer, and the app runs.
		new ReferralReceiver().onReceive(activity, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		AdvertiserManager.initialize(activity, false);
		AdvertiserManager.appWasRun(5101);
		List<Balance> redeemed = redeem();
		assertEquals(1, redeemed.size());
		assertEquals("25", redeemed.get(0).getAmount());
		// A second redeem is empty, so the reward is paid once.
		assertTrue(redeem().isEmpty());
	}
}

package com.nativex.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.nativex.NativexServerFixture;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.activities.OfferDescriptionActivity;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.enums.SortOrder;
import com.nativex.monetization.manager.OfferManager;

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
		ActivityController<OfferDescriptionActivity> screen = Robolectric.buildActivity(OfferDescriptionActivity.class, nextStartedActivity()).setup();
		screen.get().findViewById(OfferDescriptionActivity.ID_GET_OFFER).performClick();
		String referrer = Uri.parse(nextStartedActivity().getDataString()).getQueryParameter("referrer");
		assertTrue(redeem().isEmpty());

		// The store installs the advertised app with the click's referrer, and the app runs.
		new ReferralReceiver().onReceive(activity, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		AdvertiserManager.initialize(activity, false);
		AdvertiserManager.appWasRun(5101);
		List<Balance> redeemed = redeem();
		assertEquals(1, redeemed.size());
		assertEquals("25", redeemed.get(0).getAmount());
		assertEquals("Coins", redeemed.get(0).getDisplayName());
		assertTrue(redeem().isEmpty());
	}

	@Test
	public void onlyTheOffersOwnActionPaysIt() {
		MonetizationManager.createSession();
		OfferBasic wordQuest = downloadOffer(1);
		ServerRequestManager.getInstance().saveOfferClick(activity, wordQuest, SDKResult.TYPE_FEATURED_BANNER);
		waitFor(() -> results.contains("ACTION_COMPLETE 4"));

		AdvertiserManager.initialize(activity, false);
		AdvertiserManager.actionTaken(7);
		AdvertiserManager.appWasRun(5102);
		AdvertiserManager.actionTaken(8);
		assertTrue(redeem().isEmpty());
		AdvertiserManager.actionTaken(7);
		assertEquals("60", redeem().get(0).getAmount());
	}

	private OfferBasic downloadOffer(int index) {
		boolean[] downloaded = new boolean[1];
		OfferManager.getInstance().clear();
		OfferManager.downloadOffers(activity, success -> downloaded[0] = success, SortOrder.NONE);
		waitFor(() -> downloaded[0]);
		return OfferManager.getInstance().get(index);
	}
}

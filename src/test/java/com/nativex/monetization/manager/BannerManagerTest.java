/*
 * Takes a banner through its whole life in one test. It is created hidden inside its parent and
 * ignores taps until an offer is set. After an offer is set it shows that offer's name and icon,
 * and a tap either opens the store directly or opens the offer screen, depending on whether the
 * offer has a description. A custom click listener then takes the taps, and release removes the
 * banner.
 */
package com.nativex.monetization.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nativex.NativexServerFixture;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.activities.OfferDescriptionActivity;
import com.nativex.monetization.custom.views.Banner;
import com.nativex.monetization.enums.SortOrder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest extends NativexServerFixture {

	@Test
	public void bannerShowsADownloadedOfferAndATapTakesTheUserToIt() {
		MonetizationManager.createSession();
		FrameLayout parent = new FrameLayout(activity);
		activity.setContentView(parent);
		// createBanner adds the banner to the given parent itself, and the banner starts out GONE
		// until visibility is set.
		Banner banner = BannerManager.createBanner(parent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
		assertSame(parent, banner.getParent());
		assertEquals(View.GONE, banner.getVisibility());
		banner.performClick();
		assertTrue("a tap before any offer does nothing", results.isEmpty());

		boolean[] downloaded = new boolean[1];
		// Cleared first so that size counts only the offers from this download, which must be two.
		OfferManager.getInstance().clear();
		OfferManager.downloadOffers(activity, success -> downloaded[0] = success, SortOrder.NONE);
		waitFor(() -> downloaded[0]);
		assertEquals(2, OfferManager.getInstance().size());
		// Index 1 is the offer without a description; index 0, used below, has one.
		BannerManager.setBannerOffer(OfferManager.getInstance().get(1));
		BannerManager.setBannerVisibility(View.VISIBLE);
		assertEquals("Word Quest", ((TextView) banner.findViewById(Banner.ID_OFFER_NAME)).getText().toString());
		// The icon loads asynchronously, so the test waits for a drawable instead of asserting at
		// once.
		waitFor(() -> ((ImageView) banner.findViewById(Banner.ID_OFFER_ICON)).getDrawable() != null);

		// An offer with no description: the tap records the click and opens the store.
		banner.performClick();
		assertEquals("market://details?id=com.example.wordquest&referrer=click_id%3D1", nextStartedActivity().getDataString());
		// Banner taps report action type 4.
		assertEquals(Arrays.asList("LEAVING_APPLICATION 4", "ACTION_COMPLETE 4"), results);

		// An offer with a description: the tap opens the offer screen.
		BannerManager.setBannerOffer(OfferManager.getInstance().get(0));
		banner.performClick();
		Intent shown = nextStartedActivity();
		assertEquals(OfferDescriptionActivity.class.getName(), shown.getComponent().getClassName());
		// The offer screen is started with the banner's action type, 4.
		assertEquals(4, shown.getIntExtra(OfferDescriptionActivity.EXTRA_ACTION_TYPE, 0));

		boolean[] tapped = new boolean[1];
		// A custom listener set through BannerManager then receives the tap.
		BannerManager.setBannerOnClickListener(v -> tapped[0] = true);
		banner.performClick();
		assertTrue(tapped[0]);

		BannerManager.release();
		// release removes the banner from the parent it was added to.
		assertEquals(0, parent.getChildCount());
	}
}

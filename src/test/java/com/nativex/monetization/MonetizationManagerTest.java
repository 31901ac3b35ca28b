/*
 * Checks the publishing side of the SDK against the server. It covers the featured offer screen
 * and its click, closing that screen, and the web offer wall with its links out. It also covers
 * how redirecting tracking links end up in the store intent, and that features fail without an
 * open session. Each test checks the SDK's results list, so the order of results is part of what
 * is asserted.
 */
package com.nativex.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.nativex.NativexServerFixture;
import com.nativex.monetization.activities.OfferDescriptionActivity;
import com.nativex.monetization.activities.WebOfferwallActivity;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.manager.SharedPreferenceManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MonetizationManagerTest extends NativexServerFixture {

	@Test
	public void featuredOfferIsShownAndItsClickOpensTheOffer() {
		MonetizationManager.createSession();
		MonetizationManager.showFeaturedOfferDialog(activity);
		// The dialog starts OfferDescriptionActivity instead of drawing into the calling activity;
		// the test builds that screen from the started intent.
		Intent shown = nextStartedActivity();
		assertEquals(OfferDescriptionActivity.class.getName(), shown.getComponent().getClassName());
		ActivityController<OfferDescriptionActivity> screen = Robolectric.buildActivity(OfferDescriptionActivity.class, shown).setup();
		assertEquals("Free Coins", screen.get().getTitle().toString());

		screen.get().findViewById(OfferDescriptionActivity.ID_GET_OFFER).performClick();
		// Results are checked only after the screen is torn down; LEAVING_APPLICATION comes before
		// ACTION_COMPLETE.
		screen.pause().stop().destroy();
		Intent market = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The click's id reaches the store link inside the referrer parameter, URL-encoded as
		// click_id=1.
		assertEquals("market://details?id=com.example.castlebuilder&referrer=click_id%3D1", market.getDataString());
		assertEquals(Arrays.asList("LEAVING_APPLICATION 3", "ACTION_COMPLETE 3"), results);

		// The clicked offer is not featured again, and no other offer is featured.
		MonetizationManager.showFeaturedOfferDialog(activity);
		// No screen starts this time, so the test waits on the results list instead of on
		// nextStartedActivity.
		waitFor(() -> results.size() == 3);
		assertEquals("ACTION_FAILED 3", results.get(2));
	}

	@Test
	public void closingTheFeaturedOfferCompletesWithoutAClick() {
		MonetizationManager.createSession();
		MonetizationManager.showFeaturedOfferDialog(activity);
		ActivityController<OfferDescriptionActivity> screen = Robolectric.buildActivity(OfferDescriptionActivity.class, nextStartedActivity()).setup();
		// Close reports ACTION_COMPLETE only, with no LEAVING_APPLICATION, since no offer was
		// clicked.
		screen.get().findViewById(OfferDescriptionActivity.ID_CLOSE).performClick();
		screen.pause().stop().destroy();
		assertEquals(Arrays.asList("ACTION_COMPLETE 3"), results);
	}

	@Test
	public void webOfferWallShowsTheSessionsPageAndCompletesOnClose() {
		MonetizationManager.createSession();
		MonetizationManager.showWebOfferWall();
		Intent shown = nextStartedActivity();
		String url = shown.getStringExtra(WebOfferwallActivity.EXTRA_URL);
		// The wall's address is the server's OfferWall page with the current session's id as
		// SessionId.
		assertEquals(server.getUrl() + "nativex/OfferWall?SessionId=" + SessionManager.getSession().getSessionId(), url);
		ActivityController<WebOfferwallActivity> wall = Robolectric.buildActivity(WebOfferwallActivity.class, shown).setup();
		WebView page = (WebView) ((FrameLayout) wall.get().findViewById(android.R.id.content)).getChildAt(0);
		// The WebView is the content frame's first child and must have loaded exactly the address
		// passed in the extra.
		assertEquals(url, shadowOf(page).getLastLoadedUrl());

		// A link out of the web (the store page an offer click ends at) leaves the app.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.wordquest"));
		assertEquals("market://details?id=com.example.wordquest", nextStartedActivity().getDataString());

		wall.get().finish();
		wall.pause().stop().destroy();
		// The wall reports action type 2, where the featured offer reported 3.
		assertEquals(Arrays.asList("LEAVING_APPLICATION 2", "ACTION_COMPLETE 2"), results);
	}

	/** A tracking link's relative redirect is followed from its address; a redirect loop ends where it comes back. */
	@Test
	public void trackingLinksFollowRelativeRedirectsAndEndLoops() {
		// Three routes: /hop/a answers with the relative "b", which resolves against /hop/a to
		// /hop/b; /hop/b answers with the store link; any other path, /hop/loop included,
		// redirects back to /hop/loop.
		server.handle("/hop/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			exchange.getResponseHeaders().set("Location",
					path.equals("/hop/a") ? "b" : path.equals("/hop/b") ? "market://details?id=x" : server.getUrl() + "hop/loop");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		new ActivityManager().moveToMarket(activity, server.getUrl() + "hop/a", 4);
		// The hop from a to b to the store link shows that the relative Location was resolved
		// against the current address.
		assertEquals("market://details?id=x", nextStartedActivity().getDataString());
		new ActivityManager().moveToMarket(activity, server.getUrl() + "hop/loop", 4);
		// A loop ends at the address it returns to: the intent carries /hop/loop itself, and no
		// failure is reported.
		assertEquals(server.getUrl() + "hop/loop", nextStartedActivity().getDataString());
	}

	@Test
	public void featuresFailWithoutAnOpenSession() {
		// Before createSession, both features report ACTION_FAILED under their own action types.
		MonetizationManager.showFeaturedOfferDialog(activity);
		MonetizationManager.showWebOfferWall();
		waitFor(() -> results.size() == 2);
		assertEquals(Arrays.asList("ACTION_FAILED 3", "ACTION_FAILED 2"), results);

		// A second create while the session is open opens no other one.
		MonetizationManager.createSession();
		MonetizationManager.createSession();
		MonetizationManager.showFeaturedOfferDialog(activity);
		nextStartedActivity();
		// The id is still 1, so the second createSession did not open another session.
		assertEquals(Long.valueOf(1), SessionManager.getSession().getSessionId());

		MonetizationManager.endSession();
		MonetizationManager.showFeaturedOfferDialog(activity);
		waitFor(() -> results.size() == 3);
		assertEquals("ACTION_FAILED 3", results.get(2));
		// endSession keeps the closed session's id in shared preferences as the previous one.
		assertEquals(1, new SharedPreferenceManager().getPreviousSessionId());
	}
}

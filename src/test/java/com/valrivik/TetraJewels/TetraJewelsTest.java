/*
 * Checks the activity's own behaviour through Robolectric: its layout holds the house image first
 * and the game view last, the wake lock follows pause and resume, the banner replaces the image
 * only after a completed ad, the image opens the store page, back finishes, and a new intent
 * rebuilds the game view.
 */
package com.valrivik.TetraJewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The activity's jobs, through TetraJewels as Robolectric starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class TetraJewelsTest
{
	/**
	 * JUnit makes a new instance per test, so every test gets its own activity, already created,
	 * started and resumed by setup.
	 */
	private ActivityController<TetraJewels> controller = Robolectric.buildActivity(TetraJewels.class).setup();
	private TetraJewels activity = controller.get();

	static ViewGroup layout(TetraJewels p_activity)
	{
		// The activity's layout is the first child of the content frame.
		return (ViewGroup) ((ViewGroup) p_activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startShowsHouseImageAboveGameAndHoldsWakeLock()
	{
		ViewGroup l_layout = layout(activity);
		assertTrue(l_layout.getChildAt(0) instanceof ImageView);
		assertTrue(l_layout.getChildAt(l_layout.getChildCount() - 1) instanceof TetraJewelsView);
		assertTrue(activity.wl.isHeld());
	}

	@Test
	public void failedAdKeepsImageAndTakesBannerOut()
	{
		assertEquals(2, layout(activity).getChildCount());
		assertEquals(View.VISIBLE, layout(activity).getChildAt(0).getVisibility());
		// IMAdView's loadNewAd always reports failure, and the banner ends up out of the layout.
		assertNull(activity.advertisingInMobi.getParent());
	}

	@Test
	public void completedAdPutsBannerInImagePlace()
	{
		activity.StartVersusPanel(null);
		// The completed callback is called directly, since loadNewAd never reports success.
		activity.onAdRequestCompleted(activity.advertisingInMobi);
		assertSame(activity.advertisingInMobi, layout(activity).getChildAt(0));
		assertEquals(View.VISIBLE, activity.advertisingInMobi.getVisibility());
	}

	@Test
	public void tapOnHouseImageOpensStorePage()
	{
		layout(activity).getChildAt(0).performClick();
		Intent l_intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, l_intent.getAction());
		assertEquals("market://details?id=com.valrivik.bubblebuster", l_intent.getDataString());
	}

	@Test
	public void backFinishes()
	{
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newIntentMakesFreshGameView()
	{
		ViewGroup l_layout = layout(activity);
		View l_game = l_layout.getChildAt(l_layout.getChildCount() - 1);
		// The layout is fetched again after the intent in case it was rebuilt.
		controller.newIntent(new Intent());
		l_layout = layout(activity);
		assertNotSame(l_game, l_layout.getChildAt(l_layout.getChildCount() - 1));
		assertTrue(l_layout.getChildAt(l_layout.getChildCount() - 1) instanceof TetraJewelsView);
	}

	@Test
	public void pauseReleasesWakeLockAndResumeTakesItBack()
	{
		// A second pause after resume checks that a lock taken again is released again.
		controller.pause();
		assertFalse(activity.wl.isHeld());
		controller.resume();
		assertTrue(activity.wl.isHeld());
		controller.pause();
		assertFalse(activity.wl.isHeld());
	}
}

/*
 * Runs the ad bar end to end under Robolectric: it stores an ads config where the MobclickAgent
 * stub reads it, builds AdUtils from it, has showAds fill the bar with a flipper, prints each ad
 * and then clicks the first. The config must be stored before AdUtils is constructed, because the
 * constructor builds the ads from it.
 */
package net.daldeto.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import net.daldeto.ads.AdUtils;
import net.daldeto.root.common.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's start, as an app uses it: an activity's ad bar rotating the ads of the online
 * config. Run it with: mvn -q test -Dtest=AdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

	@Test
	public void showAds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout adBar = new FrameLayout(activity);
		activity.setContentView(adBar);

		// What the online config would have left; the MobclickAgent stand-in serves it from here.
		activity.getSharedPreferences("mobclick_online_config", Context.MODE_PRIVATE).edit()
				.putString("ads", "txt,Try the new release,http://example.test/release\n"
						+ "txt,Rate us,http://example.test/rate\n"
						+ "domob,example-domob-id,on\n"
						+ "adwo,example-adwo-pid,on\n"
						+ "txt,a line with no url")
				.commit();

		AdUtils ads = new AdUtils(activity);
		ads.showAds(adBar, Constant.KEY_DOMOD_ID, Constant.KEY_ADWO_ID);

		// showAds replaces the bar's children with one ViewFlipper, so index 0 is the flipper. The
		// last config line has only two fields and gives no ad.
		ViewFlipper flipper = (ViewFlipper) adBar.getChildAt(0);
		System.out.println("The ad bar flips " + flipper.getChildCount() + " ads every "
				+ flipper.getFlipInterval() / 1000 + " s:");
		for (int i = 0; i < flipper.getChildCount(); i++) {
			View ad = flipper.getChildAt(i);
			// The cast holds only because txt ads and both network stub views are TextViews. An
			// img line would give an ImageView and throw here.
			System.out.println("  " + ad.getClass().getSimpleName() + " \""
					+ ((TextView) ad).getText() + "\"" + (ad.getTag() == null ? "" : " -> " + ad.getTag()));
		}

		flipper.getChildAt(0).performClick();
		// The txt ad's click starts a VIEW intent for its URL aimed at the stock browser, so the
		// component is set. If the stock browser could not start, the component would be null and
		// the print would throw.
		Intent browse = shadowOf(activity).getNextStartedActivity();
		System.out.println("Clicking the first ad started " + browse.getAction() + " "
				+ browse.getData() + " in " + browse.getComponent().flattenToShortString());
	}
}

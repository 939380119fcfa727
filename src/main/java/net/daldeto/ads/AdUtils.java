/*
 * Builds a set of ad views from a remotely fetched Umeng config and shows them in a host layout.
 * The constructor parses the "ads" parameter into adViews. Text and image views in it open a URL
 * in a browser when tapped and log a click event, and DomobAdView and AdwoAdView banners can join
 * them. showAds puts every view into a ViewFlipper that rotates them, while showDmAd and showAwAd
 * show a single banner. Since a view can have only one parent, each display path detaches views
 * from wherever they sit before adding them.
 */
package net.daldeto.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.domob.android.ads.DomobAdView;

import com.adwo.adsdk.AdwoAdView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdUtils {

	/**
	 * Placeholder IDs: showAds, showDmAd and showAwAd treat an argument equal to one of these as
	 * absent and create no banner from it.
	 */
	private static final String KEY_ADWO_ID = "$$$ADWO_PID$$$";
	private static final String KEY_DOMOD_ID = "$$$DM_ID$$$";
	private static final String KEY_ADS = "ads";
	private static final String KEY_EVENT = "event";
	private static final String KEY_URL = "url";
	private static final String KEY_TIME = "time";
	private static final String KEY_DID = "did";
	private static final String EVENT_CLICK = "click";
	private static final String VALUE_ON = "on";

	private static final String TYPE_TXT = "txt";
	private static final String TYPE_IMG = "img";
	private static final String TYPE_DOMOB = "domob";
	private static final String TYPE_ADWO = "adwo";

	/**
	 * Passed with AD_TEST to each AdwoAdView constructor.
	 */
	private static final int AD_TIME = 30;
	private static final boolean AD_TEST = false;

	/**
	 * The "ads" config value holds one ad per line, each with comma-separated fields: type, then
	 * an ID, text or image URL, then "on" or a click URL.
	 */
	private static final String SPLIT_ADS = "\n";
	private static final String SPLIT_AD = ",";

	/**
	 * Flip interval of the ViewFlipper in milliseconds, so each ad shows for 10 seconds.
	 */
	private static final int FLIP = 10000;
	private static final int TXT_SIZE = 20;
	private static final int COLOR_TXT = Color.WHITE;

	private static final int TXT_PADDING = 10;

	/**
	 * Formats the click time put into each stat event.
	 */
	public static SimpleDateFormat IDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private ViewFlipper mAdView;
	private Activity mContext;
	private DomobAdView dmAd;
	private AdwoAdView awAd;
	/**
	 * Reused by stat for every click, so each event overwrites the same four keys.
	 */
	private Map<String, String> event = new HashMap<String, String>();
	/**
	 * Filled in order by the constructor and showAds(vg, domobId, adwoId); this order is the order
	 * in which the flipper shows the ads.
	 */
	private List<View> adViews = new ArrayList<View>();

	public AdUtils(Activity context) {
		mContext = context;
		MobclickAgent.updateOnlineConfig(mContext);
		// A config line such as txt,Hello,<url> splits into ad = {"txt", "Hello", "<url>"}.
		String[] ads = MobclickAgent.getConfigParams(mContext, KEY_ADS).split(
				SPLIT_ADS);
		for (String s : ads) {
			try {
				String[] ad = s.split(SPLIT_AD);
				if (TYPE_DOMOB.equals(ad[0])) {
					dmAd = new DomobAdView(mContext, ad[1],
							"320x50");
					// For banners the third field only decides whether they join the flipper; with
					// any other value the banner is still kept in dmAd or awAd for showDmAd or
					// showAwAd.
					if (VALUE_ON.equals(ad[2])) {
						adViews.add(dmAd);
					}
				}
				if (TYPE_ADWO.equals(ad[0])) {
					awAd = new AdwoAdView(mContext, ad[1], AD_TEST, AD_TIME);
					if (VALUE_ON.equals(ad[2])) {
						adViews.add(awAd);
					}
				}
				if (TYPE_TXT.equals(ad[0])) {
					TextView adView = new TextView(mContext);
					adView.setText(ad[1]);
					// The tag holds the click URL that adClickListener reads.
					adView.setTag(ad[2]);
					adView.setTextColor(COLOR_TXT);
					adView.setTextSize(TXT_SIZE);
					adView.setPadding(TXT_PADDING, TXT_PADDING, TXT_PADDING,
							TXT_PADDING);
					adView.setOnClickListener(adClickListener);
					adViews.add(adView);
				}
				if (TYPE_IMG.equals(ad[0])) {
					final ImageView imgView = new ImageView(mContext);
					// Fetched off the main thread, where a network call throws; set when it arrives.
					new AsyncTask<String, Void, Drawable>() {
						@Override
						protected Drawable doInBackground(String... url) {
							return loadImageFromUrl(url[0]);
						}

						@Override
						protected void onPostExecute(Drawable d) {
							imgView.setImageDrawable(d);
						}
					}.execute(ad[1]);
					// Added to adViews at once and stays empty until the download finishes.
					imgView.setTag(ad[2]);
					imgView.setOnClickListener(adClickListener);
					adViews.add(imgView);
				}
			} catch (Exception e) {
				// A line with fewer than three fields throws here and is skipped, but a banner
				// built before the throw stays in dmAd or awAd.
				e.printStackTrace();
			}
		}
	}

	/**
	 * If opening the URL fails, the error is printed and decoding still runs with a null stream.
	 */
	public static Drawable loadImageFromUrl(String url) {
		InputStream stream = null;
		try {
			URL imageUrl = new URL(url);
			stream = imageUrl.openStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Drawable d = Drawable.createFromStream(stream, "src");
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}

	private View.OnClickListener adClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only text and image ads get this listener, and their tag is the third config field.
			String url = (String) v.getTag();
			stat(url);
			Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			browse.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			try {
				mContext.startActivity(browse);
			} catch (ActivityNotFoundException e) {
				// No stock browser on this device: let the system pick one.
				browse.setComponent(null);
				mContext.startActivity(browse);
			}
		}
	};

	private void stat(String url) {
		try {
			String date = IDF.format(new Date());

			// The event carries the fields separately and also joined as "did,time,url" under
			// KEY_EVENT.
			event.put(KEY_DID, getDeviceId());
			event.put(KEY_TIME, date);
			event.put(KEY_URL, url);
			event.put(KEY_EVENT, getDeviceId() + SPLIT_AD + date + SPLIT_AD + url);

			MobclickAgent.onEvent(mContext, EVENT_CLICK, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String deviceId;

	/**
	 * Looked up once and cached in deviceId, and later calls reuse it.
	 */
	public String getDeviceId() {
		if (deviceId == null) {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		}
		return deviceId;
	}

	public List<View> getAds() {
		return adViews;
	}
	
	/**
	 * Clears vg, then empties the container that held the first ad, such as the flipper from an
	 * earlier showAds call, before adding each ad in list order.
	 */
	public void addAll(ViewGroup vg){
		vg.removeAllViews();
		if(adViews!=null&&adViews.size()>0){
			ViewGroup oVg=(ViewGroup) adViews.get(0).getParent();
			if(oVg!=null){
				oVg.removeAllViews();
			}
		}
		for (View ad : adViews) {
			// showDmAd or showAwAd may have moved this one to a container of its own.
			detach(ad);
			vg.addView(ad);
		}
	}

	/** A view can have only one parent: takes the ad out of the one that holds it, if any. */
	private static void detach(View ad) {
		if (ad.getParent() != null) {
			((ViewGroup) ad.getParent()).removeView(ad);
		}
	}

	/**
	 * Each call makes a new ViewFlipper, moves all ads into it and replaces the contents of vg
	 * with it.
	 */
	public void showAds(ViewGroup vg) {
		mAdView = new ViewFlipper(mContext);
		mAdView.setInAnimation(AnimationUtils.loadAnimation(mContext,
				android.R.anim.slide_in_left));
		mAdView.setOutAnimation(AnimationUtils.loadAnimation(mContext,
				android.R.anim.slide_out_right));
		mAdView.setFlipInterval(FLIP);

		addAll(mAdView);

		vg.removeAllViews();
		vg.addView(mAdView);

		mAdView.startFlipping();
	}

	/**
	 * Banners made from these IDs are appended to adViews on each call, after any from the config.
	 */
	public void showAds(ViewGroup vg, String domobId, String adwoId) {
		if (domobId != null && !domobId.equals(KEY_DOMOD_ID)) {
			dmAd = new DomobAdView(mContext, domobId,
					"320x50");
			adViews.add(dmAd);
		}
		if (adwoId != null && !adwoId.equals(KEY_ADWO_ID)) {
			awAd = new AdwoAdView(mContext, adwoId, AD_TEST, AD_TIME);
			adViews.add(awAd);
		}
		showAds(vg);
	}

	/**
	 * Without a usable ID it falls back to the banner made from the config; if there is none, vg
	 * is left empty.
	 */
	public void showDmAd(ViewGroup vg, String domobId) {
		if (domobId != null && !domobId.equals(KEY_DOMOD_ID)) {
			dmAd = new DomobAdView(mContext, domobId,
					"320x50");
		}
		vg.removeAllViews();
		if (dmAd != null) {
			detach(dmAd);
			vg.addView(dmAd);
		}
	}

	/**
	 * Same as showDmAd, for the Adwo banner.
	 */
	public void showAwAd(ViewGroup vg, String adwoId) {
		if (adwoId != null && !adwoId.equals(KEY_ADWO_ID)) {
			awAd = new AdwoAdView(mContext, adwoId, AD_TEST, AD_TIME);
		}
		vg.removeAllViews();
		if (awAd != null) {
			detach(awAd);
			vg.addView(awAd);
		}
	}
}

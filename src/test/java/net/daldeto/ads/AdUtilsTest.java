/*
 * Checks AdUtils against the ads config that the MobclickAgent stub serves from SharedPreferences.
 * Each test writes the config lines through adsFrom and only then constructs AdUtils, which turns
 * the lines into views. The tests cover how lines become txt, img, Domob and Adwo views and which
 * lines are dropped. They also cover how showAds, the single-ad methods and addAll place views,
 * and what a click reports and opens. setUp gives every test a resumed activity whose content is
 * frame, so the views placed there are attached.
 */
package net.daldeto.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.domob.android.ads.DomobAdView;

import com.adwo.adsdk.AdwoAdView;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

	/**
	 * A complete txt line: type, shown text, and the URL opened on click. It is the one ad that
	 * every filter below keeps.
	 */
	private static final String TXT = "txt,Read more,http://example.test/a";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;
	private FrameLayout frame;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		frame = new FrameLayout(activity);
		activity.setContentView(frame);
	}

	/** Stores the lines where the online config leaves them, then builds the ads. */
	private AdUtils adsFrom(String... lines) {
		// commit writes synchronously, so the constructor on the next line already sees the joined
		// lines.
		activity.getSharedPreferences("mobclick_online_config", Context.MODE_PRIVATE).edit()
				.putString("ads", String.join("\n", lines)).commit();
		return new AdUtils(activity);
	}

	/**
	 * Writes a black PNG of the given size into the per-test folder. The file name is fixed, so a
	 * test can call this only once.
	 */
	private File png(int width, int height) throws Exception {
		File file = tmp.newFile("ad.png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/**
	 * Sets the id the TelephonyManager shadow reports, which is where AdUtils reads the device id
	 * from.
	 */
	private void setDeviceId(String id) {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(id);
	}

	/**
	 * A txt ad gets white text of size 20, padding of 10 on the left and bottom, the URL as its
	 * tag, and a click handler. Each network line becomes its stub view, whose text is the id from
	 * the second field.
	 */
	@Test
	public void buildsTxtAndNetworkAdsFromTheConfig() {
		List<View> ads = adsFrom(TXT, "domob,dm-1,on", "adwo,aw-1,on").getAds();

		assertEquals(3, ads.size());
		TextView txt = (TextView) ads.get(0);
		assertEquals("Read more", txt.getText().toString());
		assertEquals("http://example.test/a", txt.getTag());
		assertEquals(Color.WHITE, txt.getCurrentTextColor());
		assertEquals(20f, txt.getTextSize(), 0.01f);
		assertEquals(10, txt.getPaddingLeft());
		assertEquals(10, txt.getPaddingBottom());
		assertTrue(txt.isClickable());
		assertEquals("dm-1", ((DomobAdView) ads.get(1)).getText().toString());
		assertEquals("aw-1", ((AdwoAdView) ads.get(2)).getText().toString());
	}

	@Test
	public void buildsAnImgAdShowingTheImage() throws Exception {
		byte[] image = Files.readAllBytes(png(7, 5).toPath());
		// The handler holds its reply until the latch is released, so the test can first see the
		// view without a drawable. The 5 s wait ends the handler even if the test fails before
		// countDown.
		CountDownLatch served = new CountDownLatch(1);
		// Port 0 lets the system pick a free loopback port.
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ad.png", exchange -> {
			try {
				served.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		server.start();
		try {
			List<View> ads = adsFrom("img,http://" + server.getAddress().getHostString() + ":"
					+ server.getAddress().getPort() + "/ad.png,http://example.test/img").getAds();

			// The constructor does not wait for the network: the image is set when it arrives.
			assertEquals(1, ads.size());
			ImageView img = (ImageView) ads.get(0);
			assertNull(img.getDrawable());
			served.countDown();
			// Each round waits 50 ms and then runs what the main looper has queued. The 100 rounds
			// cap the wait at about 5 s.
			for (int i = 0; i < 100 && img.getDrawable() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// A size of 7 by 5 matches the served PNG, so the drawable is the downloaded image.
			assertEquals(7, img.getDrawable().getIntrinsicWidth());
			assertEquals(5, img.getDrawable().getIntrinsicHeight());
			assertEquals("http://example.test/img", img.getTag());
			assertTrue(img.isClickable());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * An empty config gives no ads. After that, three kinds of line are each dropped: one with two
	 * fields, one with an unknown type, and network lines whose third field is not "on". The good
	 * txt line is kept.
	 */
	@Test
	public void skipsShortUnknownAndOffLinesAndKeepsTheOthers() {
		assertTrue(adsFrom("").getAds().isEmpty());

		List<View> ads = adsFrom("txt,no url", "banner,x,y", TXT, "domob,dm-off,off",
				"adwo,aw-off,no").getAds();

		assertEquals(1, ads.size());
		assertEquals("http://example.test/a", ads.get(0).getTag());
	}

	/**
	 * showAds removes what frame held (here the extra TextView) and adds one ViewFlipper. The
	 * flipper holds the very views getAds returns, in order, and flips every 10000 ms with in and
	 * out animations.
	 */
	@Test
	public void showAdsFlipsEveryAdInOneFlipper() {
		AdUtils utils = adsFrom(TXT, "txt,Second,http://example.test/b");
		frame.addView(new TextView(activity));

		utils.showAds(frame);

		assertEquals(1, frame.getChildCount());
		ViewFlipper flipper = (ViewFlipper) frame.getChildAt(0);
		assertEquals(2, flipper.getChildCount());
		assertSame(utils.getAds().get(1), flipper.getChildAt(1));
		assertEquals(10000, flipper.getFlipInterval());
		assertTrue(flipper.isFlipping());
		assertNotNull(flipper.getInAnimation());
		assertNotNull(flipper.getOutAnimation());
	}

	@Test
	public void showAdsWithIdsAddsEachNetworkView() {
		AdUtils utils = adsFrom(TXT);

		// The ids add a Domob view and then an Adwo view after the config's ads, so the flipper
		// holds 1 + 2 = 3 views.
		utils.showAds(frame, "dm-2", "aw-2");

		ViewFlipper flipper = (ViewFlipper) frame.getChildAt(0);
		assertEquals(3, flipper.getChildCount());
		assertEquals("dm-2", ((DomobAdView) flipper.getChildAt(1)).getText().toString());
		assertEquals("aw-2", ((AdwoAdView) flipper.getChildAt(2)).getText().toString());
	}

	@Test
	public void placeholderAndNullIdsAddNoView() {
		AdUtils utils = adsFrom(TXT);

		// Both placeholders and null count as no id. Because each showAds call clears the frame
		// first, after the two calls the flipper at index 0 holds just the txt ad.
		utils.showAds(frame, "$$$DM_ID$$$", "$$$ADWO_PID$$$");
		utils.showAds(frame, null, null);

		assertEquals(1, ((ViewFlipper) frame.getChildAt(0)).getChildCount());
	}

	/**
	 * A null or placeholder id falls back to the config's line for that network, even when the
	 * line is off; a real id builds a new view. Each call leaves exactly one child in frame,
	 * replacing the ad shown before.
	 */
	@Test
	public void showsOneNetworkAdNewForARealIdElseFromTheConfig() {
		AdUtils utils = adsFrom("domob,dm-cfg,off", "adwo,aw-cfg,off");

		utils.showDmAd(frame, null);
		assertEquals(1, frame.getChildCount());
		assertEquals("dm-cfg", ((DomobAdView) frame.getChildAt(0)).getText().toString());

		utils.showAwAd(frame, "$$$ADWO_PID$$$");
		assertEquals(1, frame.getChildCount());
		assertEquals("aw-cfg", ((AdwoAdView) frame.getChildAt(0)).getText().toString());

		utils.showDmAd(frame, "dm-new");
		assertEquals(1, frame.getChildCount());
		assertEquals("dm-new", ((DomobAdView) frame.getChildAt(0)).getText().toString());

		// With no such ad in the config, nothing is shown.
		utils = adsFrom(TXT);
		// frame still held the Domob view, yet it ends empty, so frame is cleared even when no ad
		// is found.
		utils.showAwAd(frame, null);
		assertEquals(0, frame.getChildCount());
	}

	@Test
	public void addAllMovesTheAdsOutOfTheirOldContainer() {
		AdUtils utils = adsFrom(TXT, "domob,dm-cfg,on");
		utils.showAds(frame);
		FrameLayout alone = new FrameLayout(activity);
		// showDmAd takes the Domob ad out of the flipper: the ads now sit in two containers.
		utils.showDmAd(alone, null);
		// The Domob ad is index 1 of getAds, and it is this very view that now sits alone in the
		// second container.
		assertSame(utils.getAds().get(1), alone.getChildAt(0));
		LinearLayout row = new LinearLayout(activity);
		row.addView(new TextView(activity));

		// addAll clears row, which removes its TextView, and then adds both ads in getAds order.
		// Each ad is taken out of its current parent first, so both old containers end empty.
		// Without that step, addView would throw, since the view already has a parent.
		utils.addAll(row);

		assertEquals(2, row.getChildCount());
		assertSame(utils.getAds().get(0), row.getChildAt(0));
		assertEquals(0, ((ViewFlipper) frame.getChildAt(0)).getChildCount());
		assertEquals(0, alone.getChildCount());
	}

	/**
	 * A click logs a "click" event with the device id and the URL. The event value is the device
	 * id, a yyyy-MM-dd HH:mm:ss time and the URL, joined by commas. The click then opens the URL
	 * in the stock browser.
	 */
	@Test
	public void clickReportsTheEventAndOpensTheStockBrowser() {
		setDeviceId("dev-1");
		AdUtils utils = adsFrom(TXT);

		utils.getAds().get(0).performClick();

		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Uri.parse("http://example.test/a"), browse.getData());
		assertEquals("com.android.browser", browse.getComponent().getPackageName());
		assertEquals("com.android.browser.BrowserActivity", browse.getComponent().getClassName());
		ShadowLog.LogItem report = ShadowLog.getLogsForTag("MobclickAgent").get(0);
		assertTrue(report.msg, report.msg.startsWith("click "));
		assertTrue(report.msg, report.msg.contains("did=dev-1"));
		assertTrue(report.msg, report.msg.contains("url=http://example.test/a"));
		assertTrue(report.msg, report.msg.matches(
				".*event=dev-1,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,http://example.test/a.*"));

		// With no stock browser, another browser opens the URL.
		shadowOf(activity.getApplication()).checkActivities(true);
		ComponentName other = new ComponentName("net.daldeto.browser", "net.daldeto.browser.Browse");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(other, web);

		utils.getAds().get(0).performClick();

		browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("http://example.test/a"), browse.getData());
		assertNull(browse.getComponent());
	}

	@Test
	public void loadsAnImageOrGivesNull() throws Exception {
		// Any URL Java can open works, here a file: URL. A string that is no URL and a file that
		// does not exist each give null rather than an exception.
		Drawable image = AdUtils.loadImageFromUrl(png(3, 2).toURI().toString());
		assertEquals(3, image.getIntrinsicWidth());
		assertEquals(2, image.getIntrinsicHeight());

		assertNull(AdUtils.loadImageFromUrl("not a url"));
		assertNull(AdUtils.loadImageFromUrl(new File(tmp.getRoot(), "none.png").toURI().toString()));
	}

	@Test
	public void keepsTheDeviceIdOnceItIsNotNull() {
		// getDeviceId asks TelephonyManager again while it has no id. Once it has a non-null id it
		// keeps that id, so dev-3 is never returned.
		AdUtils utils = adsFrom(TXT);
		setDeviceId(null);
		assertNull(utils.getDeviceId());

		setDeviceId("dev-2");
		assertEquals("dev-2", utils.getDeviceId());
		setDeviceId("dev-3");
		assertEquals("dev-2", utils.getDeviceId());
	}
}

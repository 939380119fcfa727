package cn.domob.android.ads;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for Domob's ad SDK view, which is not rebuilt here: a plain view that shows the
 * publisher id it was given.
 */
public class DomobAdView extends TextView {

	/**
	 * The size argument is ignored in this stub, unlike the Domob SDK, where it selects the banner
	 * size.
	 */
	public DomobAdView(Context context, String publisherId, String size) {
		super(context);
		setText(publisherId);
	}
}

/*
 * Fills the screen with one WebView and loads the address held in ronnie.AD_GIFT.
 */
package r.world.shell;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

// The "more apps" page.
public class GiftActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(ronnie.AD_GIFT);
	}
}

/*
 * Fills the screen with a platform web view that shows the bundled search tips page.
 */
package com.ralvelix.busservice;

import android.app.Activity;
import android.os.Bundle;

/** Shows the search tips page shipped in assets. */
public class WebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fully qualified because this class's own name hides the platform WebView.
        android.webkit.WebView page = new android.webkit.WebView(this);
        setContentView(page);
        page.loadUrl("file:///android_asset/search_tips.html");
    }
}

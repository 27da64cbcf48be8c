// Stand-in for WebViewOverlay (org.pcc.webviewOverlay, not served here): shows a page in a full-screen dialog holding a
// WebView, with an optional title and a Close button; links followed on the page open in the same WebView.
package org.pcc.webviewOverlay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class WebViewOverlay {

    private final Context context;

    public WebViewOverlay(Context context) {
        this.context = context;
    }

    /** @param headers extra HTTP request headers for the page, or null */
    public void loadWebViewOverlay(String url, HashMap<String, String> headers) {
        loadWebViewOverlay(url, headers, null);
    }

    public void loadWebViewOverlay(String url, HashMap<String, String> headers, String title) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar);

        LinearLayout bar = new LinearLayout(context);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        Button closeButton = new Button(context);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        bar.addView(closeButton);

        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient, links followed on the page load in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        if (headers != null) {
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(root);
        dialog.show();
    }
}

/*
 * Screen that shows a title and loads a URL taken from the intent extras key_title and key_url in
 * a WebView with JavaScript enabled. A preload dialog stays up until the page finishes loading,
 * and the close button, bound by ViewUtils injection, finishes the activity.
 */
package com.ixvira.ffhj.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.ffhj.R;

public class CommonWebViewActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.webview_title)
    private TextView textView;
    /**
     * Shown in onCreate and dismissed only in onPageFinished.
     */
    private PreloadDialog preloadDialog;
    @ViewInject(R.id.detail_webview)
    private WebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview_activity);
        ViewUtils.inject(this);

        preloadDialog = new PreloadDialog(this, true);
        preloadDialog.show();
        // mExtras must be non-null; launching without extras throws NullPointerException here.
        textView.setText(mExtras.getString("key_title"));
        WebSettings setting = webview.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(true);
        initEvents();
    }

    private void initEvents() {
        // Without key_url nothing loads, so the preload dialog is never dismissed.
        if( mExtras.containsKey( "key_url" ) ){
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView follow links itself instead of handing them
                    // to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Reveals the WebView and removes the dialog once loading completes.
                    webview.setVisibility( View.VISIBLE );
                    preloadDialog.dismiss();
                }
            });
            webview.loadUrl(mExtras.getString("key_url"));
        }
    }

    /**
     * Only the close button is bound, so any click that reaches this method finishes the activity.
     */
    @OnClick(R.id.close)
    public void onClick(View v) {
        this.finish();
    }
}

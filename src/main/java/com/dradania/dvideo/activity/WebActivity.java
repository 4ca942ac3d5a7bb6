/*
 * Shows a web page or an HTML string in a WebView under an optional title, all taken from the
 * intent extras "title", "url" and "content". If both url and content are present, loadUrl is
 * called first and loadData after it. The exit button closes the screen.
 */
package com.dradania.dvideo.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;

public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        String title = getIntent().getStringExtra("title");
        if(title != null) {
            ((TextView)findViewById(R.id.titleText)).setText(title);
        }

        WebView webView = (WebView) findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        // Applies to pages that do not declare their own text encoding.
        settings.setDefaultTextEncodingName("UTF-8");

        if(getIntent().hasExtra("url")){
            String url = getIntent().getStringExtra("url");
            if(url != null) {
                webView.loadUrl(url);
            }
        }

        if(getIntent().hasExtra("content")){
            String content = getIntent().getStringExtra("content");
            if(content != null) {
                // The MIME type carries the charset, and a null encoding argument makes the
                // WebView read the string as plain text, not base64.
                webView.loadData(content, "text/html; charset=UTF-8", null);
            }
        }

        findViewById(R.id.btn_Exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}

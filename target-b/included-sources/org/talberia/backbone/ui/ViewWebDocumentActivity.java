package org.talberia.backbone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import org.talberia.backbone.R;
import org.talberia.backbone.ui.views.LocalWebView;

/**
 * Shows a web document under a title: a file (by URL) or a piece of HTML.
 */
public class ViewWebDocumentActivity extends PinCodeActivity
{
    public static final String KEY_DOC_PATH    = "key_doc_path";
    public static final String KEY_DOC_CONTENT = "key_doc_content";
    public static final String KEY_TITLE       = "key_title";

    public static Intent newIntentForPath(Context context, String title, String docPath)
    {
        Intent intent = new Intent(context, ViewWebDocumentActivity.class);
        intent.putExtra(KEY_DOC_PATH, docPath);
        intent.putExtra(KEY_TITLE, title);
        return intent;
    }

    public static Intent newIntentForContent(Context context, String title, String content)
    {
        Intent intent = new Intent(context, ViewWebDocumentActivity.class);
        intent.putExtra(KEY_DOC_CONTENT, content);
        intent.putExtra(KEY_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rsb_activity_web_document);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getIntent().getStringExtra(KEY_TITLE));
        }

        LocalWebView webView = (LocalWebView) findViewById(R.id.rsb_web_view);
        String path = getIntent().getStringExtra(KEY_DOC_PATH);
        if (path != null)
        {
            webView.loadUrl(path);
        }
        else
        {
            webView.loadDataWithBaseURL(null, getIntent().getStringExtra(KEY_DOC_CONTENT), "text/html", "utf-8", null);
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }
}

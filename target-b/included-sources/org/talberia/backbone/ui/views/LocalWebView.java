package org.talberia.backbone.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Method;

import org.talberia.backbone.R;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.ui.ViewVideoActivity;
import org.talberia.backbone.ui.ViewWebDocumentActivity;
import org.talberia.backbone.utils.LogExt;

/**
 * WebView for bundled HTML that opens every clicked link itself, in a new activity or an external
 * app. It never navigates in place.
 */
public class LocalWebView extends WebView
{

    private static String SCHEMA_LOCAL_HTML = "file:///android_asset/";
    private LocalWebViewCallbacks callbacks;

    public LocalWebView(Context context)
    {
        super(context);
        init(context);
    }

    private void init(Context context)
    {
        // Turns off all caching.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        this.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                if (callbacks != null)
                {
                    callbacks.onPageDataLoaded();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                LogExt.i(this.getClass(), url);

                // The local prefix is rebuilt on every click from the current study id and
                // version. The field is static, so all instances share the last value.
                SCHEMA_LOCAL_HTML = "file:///" + context.getFilesDir().toString() + "/"
                        + ResourcePathManager.studyId + "/"
                        + ResourcePathManager.studyVersion + "/assets/";

                // Links under the study's asset folder are routed by file extension. All other
                // links are rewritten and handed to the system below.
                if (url.startsWith(SCHEMA_LOCAL_HTML))
                {
                    // Keeps only the last path segment. For example, ".../assets/intro.mp4" gives
                    // "intro.mp4".
                    String fileName = url.substring(url.lastIndexOf(File.separatorChar) + 1);
                    if (fileName.endsWith(".pdf"))
                    {
                        // A local .pdf link throws from inside the click callback instead of
                        // opening.
                        throw new UnsupportedOperationException("LocalWebView does not currently " +
                                "support viewing PDF files. Its suggested you generate HTML version" +
                                " of PDF for viewing");
                    }
                    else if (fileName.endsWith(".mp4"))
                    {
                        // Drops the extension, so "intro.mp4" becomes "intro". The video path is
                        // built from this base name.
                        String iconPath = fileName.substring(0, fileName.lastIndexOf("."));

                        String path = ResourcePathManager.getInstance()
                                .generatePath(3, iconPath, "");

                        Intent intent = ViewVideoActivity.newIntent(getContext(), path);

                        getContext().startActivity(intent);
                    }
                    else
                    {
                        Intent intent = ViewWebDocumentActivity.newIntentForPath(getContext(), null,
                                url);

                        getContext().startActivity(intent);
                    }
                }
                else
                {
                    // Allow file:// URIs to be handed to other apps
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (url.startsWith("file:///android_asset/html/") && !url.contains("undefined")) {
                        url = url.replace("file:///android_asset/html/", "");

                        if (!url.startsWith("www"))
                            url = "https://www." + url;

                        if (!url.startsWith("https"))
                            url = "https://" + url;
                    }

                    if (url.contains("http://")) {
                        url = url.replace("http://", "https://");
                    }

                    // Only existing file paths and links containing http, mailto or tel are
                    // opened. Anything else is silently ignored.
                    if (new File(url).exists() || url.contains("http") || url.contains("mailto") || url.contains("tel")) {
                        Intent tin = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(tin);
                    }
                }
                // Always true, so the WebView itself never loads the clicked URL.
                return true;
            }
        });

        // Default client that only forwards the page title. setCustomChromeClient replaces it.
        this.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                if (callbacks != null)
                {
                    callbacks.onTitleLoaded(view.getTitle());
                }
            }
        });

        // Touches are discarded while another window covers this view.
        this.setFilterTouchesWhenObscured(true);
    }

    public void setCallbacks(LocalWebViewCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    /**
     * A null activity keeps the default title-only client.
     */
    public void setCustomChromeClient(Activity activity)
    {
        if (activity != null)
            setWebChromeClient(new ChromeClient(activity));
    }

    public LocalWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public LocalWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public interface LocalWebViewCallbacks
    {
        void onPageDataLoaded();
        void onTitleLoaded(String title);
        void onShowCustomView();
        void onHideCustomView();
    }

    /**
     * Shows HTML5 full-screen video over the activity's decor view. It restores the saved UI
     * visibility and orientation when the video is hidden.
     */
    public class ChromeClient extends WebChromeClient
    {
        private View customView;
        private CustomViewCallback customViewCallback;
        private Activity activity;
        private int originalOrientation;
        private int originalSystemUiVisibility;

        ChromeClient(Activity activity)
        {
            this.activity = activity;
        }

        @Override
        public Bitmap getDefaultVideoPoster()
        {
            // A poster is only supplied while a custom view is showing.
            if (customView == null)
            {
                return null;
            }
            return BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.rsb_video_poster);
        }

        @Override
        public void onHideCustomView()
        {
            // Listeners are told before the view is removed and the window state is restored.
            if (callbacks != null)
            {
                callbacks.onHideCustomView();
            }
            ((FrameLayout) activity.getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            this.activity.getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
            this.activity.setRequestedOrientation(originalOrientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            if (callbacks != null)
            {
                callbacks.onTitleLoaded(view.getTitle());
            }
        }

        @Override
        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback)
        {
            // A second show request while one is active hides the current view instead of showing
            // the new one.
            if (this.customView != null)
            {
                onHideCustomView();
                return;
            }
            customView = paramView;
            customView.setBackgroundColor(getResources().getColor(R.color.rsb_black));
            // Saved before they are overridden below, so onHideCustomView can put them back.
            originalSystemUiVisibility = this.activity.getWindow().getDecorView().getSystemUiVisibility();
            originalOrientation = activity.getRequestedOrientation();
            customViewCallback = paramCustomViewCallback;
            ((FrameLayout) activity.getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(-1, -1));
            activity.getWindow().getDecorView().setSystemUiVisibility(3846);

            // Listeners are told only after the view is attached and the window state is changed.
            if (callbacks != null)
            {
                callbacks.onShowCustomView();
            }
        }
    }
}

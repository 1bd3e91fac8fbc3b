/*
 * Shows a study overview: a title set through Sydalio, and an HTML file rendered in a web view
 * added to the root layout. newInstance puts title and details into the arguments, and onCreate
 * reads them back. onCreateView resolves details to an absolute file path, reads the HTML and
 * loads it. Pages that contain the editor script start hidden; they become visible when the page
 * calls Android.showWebView, which WebViewBridge relays to the UI thread.
 */
package app.study;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.utils.Util;

import org.talberia.backbone.ui.views.LocalWebView;

public class StudyOverviewFragment extends Fragment {

    private String title;
    private String details;

    public static StudyOverviewFragment newInstance(String title, String details) {
        StudyOverviewFragment fragment = new StudyOverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("details", details);
        fragment.setArguments(bundle);
        return fragment;
    }
    private LocalWebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments()!=null) {
            title = getArguments().getString("title");
            details = getArguments().getString("details");
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_overview, container, false);
        View rootlayout = view.findViewById(R.id.rootView);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        // Without arguments, title stays null and String.valueOf shows the text "null".
        Sydalio.setText(tvTitle,String.valueOf(title));


        // The web view is built in code from the container's context, so this needs a non-null
        // container.
        webView = new LocalWebView(container.getContext());
        webView.setVisibility(View.INVISIBLE);
        String filePath = MainApp.storageComponents.getResourceProvider().generateAbsolutePath(getActivity(), 0, details);
        webView.setCustomChromeClient(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        // Exposes the bridge to page scripts as Android, so a hidden page can reveal itself by
        // calling Android.showWebView().
        webView.addJavascriptInterface(new WebViewBridge(inflater.getContext()), "Android");
        String htmlData = Util.readHtml(filePath);
        // Pages without the editor script are shown at once; others are shown by the script.
        if(!htmlData.contains("quillEditorCustomScript.js")){
            webView.setVisibility(View.VISIBLE);
        }
        webView.loadDataWithBaseURL("file:///android_asset/html/quillEditorCustomScript.js", htmlData, "text/html", "UTF-8", null);
        // Sydalio localizes the page only once the language has been confirmed.
        if(LanguageConfirmationActivity.isLanguageConfirmed()) {
            Sydalio.localizeWebView(webView);
        }

        ((LinearLayout)rootlayout).addView(webView);

        return view;
    }

    /**
     * JavaScript bridge that lets the loaded page make the web view visible.
     */
    public class WebViewBridge {
        Context context;

        WebViewBridge(Context c) {
            context = c;
        }

        /**
         * Uses the fragment's webView field, which onCreateView assigns before the page can call
         * the bridge.
         */
        private void makeWebViewVisible() {
            webView.setVisibility(View.VISIBLE);
        }

        @JavascriptInterface
        public void showWebView() {
            // JavaScript interface methods are invoked off the UI thread, so the visibility change
            // is posted to the UI thread.
            ThreadUtils.runOnUiThread(this::makeWebViewVisible);
        }
    }
}

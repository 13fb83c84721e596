/*
 * Hosts a WebView that shows either a URL or an HTML string. The factory methods set the content,
 * mode, base URL and optional title. onCreateView inflates the layout and keeps the WebView, which
 * onActivityCreated, called afterwards, restores from saved state, configures and loads. The back
 * key walks the WebView history while allowBackNavigation is true. The options menu puts the
 * action bar in standard mode and applies a non-empty title.
 */
package agenda.ui;

import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;

/**
 * Shows either a URL (isUrl) or inline HTML. Its fields are set by the factory methods, and kept in
 * the saved state for when the system rebuilds the screen.
 */
public class WebViewFragment extends Fragment {

    private WebView webView;
    private String content;
    /**
     * Public so the owner can stop the back key from navigating inside the page.
     */
    public boolean allowBackNavigation=true;
    private boolean isUrl=false;
    private String baseUrl;
    // An empty title leaves the action bar title unchanged
    private String title="";

    /**
     * The system rebuilds fragments through a no-argument constructor, which is why the values are
     * also kept in the saved state.
     */
    public WebViewFragment () {
        super();
    }

    /**
     * Leaves title as "", so the action bar title is not changed.
     */
    public static WebViewFragment newInstance(String content, boolean isUrl,String base) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.content=content;
        fragment.isUrl=isUrl;
        fragment.baseUrl=base;
        return fragment;
    }

    public static WebViewFragment newInstanceWithTitle(String content, boolean isUrl,String base,String title) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.content=content;
        fragment.isUrl=isUrl;
        fragment.title=title;
        fragment.baseUrl=base;

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilt by the system (rotation, process restore): the page comes from the saved state.
        if (savedInstanceState != null) {
            content = savedInstanceState.getString("content");
            isUrl = savedInstanceState.getBoolean("isUrl");
            baseUrl = savedInstanceState.getString("baseUrl");
            title = savedInstanceState.getString("title");
        }

        // The loading toast is shown only for URL loads, not for inline HTML.
        if (isUrl) Toast.makeText(getActivity(),getString(R.string.cargando),Toast.LENGTH_LONG).show();
        // JavaScript and DOM storage are on so that pages relying on scripts and local storage
        // work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden; that setter exists from
        // Honeycomb on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                boolean consumed = false;
                // Only key-down is handled; the matching key-up is not consumed.
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch(i) {
                        case KeyEvent.KEYCODE_BACK:
                            // With no history, or with back navigation off, the event is not
                            // consumed and the activity handles Back.
                            if(webView.canGoBack() && allowBackNavigation) {
                                webView.goBack();
                                consumed = true;
                            }
                            break;
                    }
                }
                return consumed;
            }
        });

        if (isUrl) {
            // With a WebViewClient set, links opened in the page load inside this WebView.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(content);
        }else{
            // An empty baseUrl means none. With a base, relative links in the HTML resolve against
            // it. Without one the HTML goes in base64, so that "%" and "#" in it are read as text.
            if (baseUrl.equals("")) webView.loadData(Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html;charset=utf-8", "base64");
            else webView.loadDataWithBaseURL(baseUrl,content,"text/html;charset=utf-8", "utf-8", null);
        }
        // Focus lets the WebView get the Back key events handled above.
        webView.requestFocus();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // An empty title keeps whatever title the action bar already shows.
        if (!title.equals("")) ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        ((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The four values that define the page are saved, so a rebuild reloads the same content.
        outState.putString("content", content);
        outState.putBoolean("isUrl", isUrl);
        outState.putString("baseUrl", baseUrl);
        outState.putString("title", title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_webview, null);
        // Kept in a field because onActivityCreated, which runs after this, configures and loads
        // it.
        webView = (WebView) v.findViewById(R.id.webView);
        return v;
    }
}

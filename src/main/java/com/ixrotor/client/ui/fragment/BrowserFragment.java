/*
 * Shows a web page in a WebView. newInstance does not build the fragment itself. It makes a join
 * point for its own signature with the url as argument and returns what LogAspect.around yields,
 * cast to BrowserFragment, so each call is logged with the url and its duration. aroundBody builds
 * the fragment and stores the url in its arguments, where onCreateView reads it.
 */
package com.ixrotor.client.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixrotor.client.aop.LogAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import app.web.bridge.BrowserOpenCall;

/**
 * 浏览器页面：在 WebView 中打开链接
 */
public final class BrowserFragment extends Fragment {

    public static final String INTENT_KEY_URL = "url";
    private static final Factory FACTORY = new Factory("BrowserFragment.java", BrowserFragment.class);
    /**
     * Static description of newInstance, shared by every join point it creates.
     */
    private static final JoinPoint.StaticPart NEW_INSTANCE = FACTORY.makeSJP(JoinPoint.METHOD_EXECUTION,
            FACTORY.makeMethodSig("9", "newInstance", BrowserFragment.class, "java.lang.String", "url", "",
                    "com.ixrotor.client.ui.fragment.BrowserFragment"), 40);

    public WebView webView;

    public static BrowserFragment newInstance(String url) {
        JoinPoint joinPoint = Factory.makeJP(NEW_INSTANCE, null, null, url);
        return (BrowserFragment) LogAspect.aspectOf().around(new BrowserOpenCall(new Object[]{url, joinPoint}).linkClosureAndJoinPoint(65536));
    }

    public static BrowserFragment aroundBody(String url, JoinPoint joinPoint) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_URL, url);
        // Kept in the arguments bundle, which the framework restores when it recreates the
        // fragment.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        // With a WebViewClient set, links open inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        // getArguments is null for a fragment created without arguments, so the fragment must come
        // from newInstance.
        webView.loadUrl(getArguments().getString(INTENT_KEY_URL));
        return webView;
    }
}

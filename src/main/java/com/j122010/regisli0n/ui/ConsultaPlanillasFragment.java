/*
 * Fragment that forces light mode and shows a fixed remote web page inside a WebView. Night mode
 * is switched off both when the fragment is created and again before its view is built. The page
 * loads with JavaScript on, cached content preferred over the network, and a plain WebViewClient
 * so links open in the same view instead of an outside browser.
 */
package com.j122010.regisli0n.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.j122010.regisli0n.R;

public class ConsultaPlanillasFragment extends Fragment {

    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        view = inflater.inflate(R.layout.fragment_consulta_planillas, container, false);

        WebView myWebView = view.findViewById(R.id.wbPlanillas);

        WebSettings webSettings = myWebView.getSettings();
        // LOAD_CACHE_ELSE_NETWORK uses cached copies even when they have expired, so the page goes
        // to the network only for content missing from the cache.
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new WebViewClient());

        myWebView.loadUrl("https://servicios.eeasa.com.ec/mieeasa/consultaValorPagar.eeasa");
        return view;
    }
}

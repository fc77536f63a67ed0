/*
 * Shows a day's text above a WebView that loads the address held in the txtDireccionTwitter string
 * resource. newInstance sets the text, the saved-state bundle keeps it under KEY_CONTENT when the
 * fragment is recreated, and onCreateView writes it into text1.
 */
package com.jalnolio.comedores;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Página del domingo: los comedores están cerrados, así que muestra el texto recibido y, debajo,
 * lo que se dice en Twitter sobre los comedores.
 */
public class FragmentTwitter extends SherlockFragment {
	private static String KEY_CONTENT = "fragmenttwitter:content";

	private String mContent;

	public static FragmentTwitter newInstance(String content) {
		FragmentTwitter fragment = new FragmentTwitter();
		// The text goes into a field, not the fragment arguments, so after the system recreates
		// the fragment it comes back only through onSaveInstanceState and onCreate.
		fragment.mContent = content;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.fragment_twitter, null);
		((TextView) myView.findViewById(R.id.text1)).setText(mContent);
		WebView webTwitter = (WebView) myView.findViewById(R.id.webTwitter);
		webTwitter.getSettings().setJavaScriptEnabled(true);
		// With its own WebViewClient the WebView follows links itself rather than handing them to
		// another app.
		webTwitter.setWebViewClient(new WebViewClient());
		webTwitter.loadUrl(getResources().getString(R.string.txtDireccionTwitter));
		return myView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
}

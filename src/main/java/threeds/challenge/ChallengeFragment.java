/*
 * Runs a 3-D Secure web flow in a retained fragment. From its arguments it loads a method URL into
 * a zero-sized WebView and a challenge URL into a full-size WebView, and adds both to the
 * fragment's RelativeLayout root. Outcomes go back through the parent fragment manager as a
 * fragment result under "async_result", with a PaymentError under "payment_error". That error is a
 * cancellation on back press, a load error when the challenge page fails, or null when the
 * challenge page navigates to a non-web URL. The WebViews are built in onViewCreated and torn down
 * in onDestroyView, so each view lifecycle gets fresh instances.
 */
package threeds.challenge;

import resources.Layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import errors.PaymentError;

public class ChallengeFragment extends Fragment {
	protected WebView methodWebView;
	protected WebView challengeWebView;
	/**
	 * Added in onAttach with the fragment as its lifecycle owner, and removed in onDestroyView.
	 */
	private OnBackPressedCallback backPressCallback;

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);

		// Enabled from the start, so a back press is handled here and reported as a cancellation
		// result.
		backPressCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				postResult(PaymentError.cancelled());
			}
		};

		requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressCallback);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Detaches both WebViews only if they are still inside a parent ViewGroup, then releases
		// them; onViewCreated makes new ones for a new view.
		removeMethodWebView();
		removeChallengeWebView();
		methodWebView.destroy();
		challengeWebView.destroy();

		// onAttach registers a new callback on each attach, so the old one is removed here.
		backPressCallback.remove();
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both URLs come from the fragment arguments. requireArguments throws if no arguments were
		// set, and a missing key yields null.
		String challengeUrl = requireArguments().getString("redirect_url");
		String methodUrl = requireArguments().getString("threeds_method_redirect_url");

		methodWebView = createMethodWebView();
		challengeWebView = createChallengeWebView();

		// Loading starts before the WebViews are added to the layout.
		loadMethodUrl(methodUrl);
		loadChallengeUrl(challengeUrl);

		addMethodWebView(view);
		addChallengeWebView(view);
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected WebView createChallengeWebView() {
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Both error overloads, legacy and request-based, post the same load error result.
				postResult(createLoadError());
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				postResult(createLoadError());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A non-web URL ends the web flow without an error.
				if (!url.startsWith("http") && !url.startsWith("https")) {
					postResult(null);

					return true;
				}

				return false;
			}
		});
		webView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		return webView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected WebView createMethodWebView() {
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Errors on the method page go only to the default handler, so a failed method
				// load does not post a result.
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}
		});
		// A zero-by-zero size keeps the method page out of sight while it still loads.
		webView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));

		return webView;
	}

	private void removeChallengeWebView() {
		// The instanceof check is also false for a null parent, so a view that was never added is
		// left alone.
		if (challengeWebView.getParent() instanceof ViewGroup) {
			((ViewGroup) challengeWebView.getParent()).removeView(challengeWebView);
		}
	}

	private void removeMethodWebView() {
		if (methodWebView.getParent() instanceof ViewGroup) {
			((ViewGroup) methodWebView.getParent()).removeView(methodWebView);
		}
	}

	private PaymentError createLoadError() {
		return PaymentError.withMessage("ThreeDS2 web flow page loading failed.");
	}

	private void loadChallengeUrl(String challengeUrl) {
		challengeWebView.loadUrl(challengeUrl);
	}

	/**
	 * Casts the fragment's root view to RelativeLayout, so any other root layout throws
	 * ClassCastException.
	 */
	private void addChallengeWebView(View contentView) {
		((RelativeLayout) contentView).addView(challengeWebView);
	}

	private void loadMethodUrl(String methodUrl) {
		methodWebView.loadUrl(methodUrl);
	}

	/**
	 * A null error still produces a bundle, with a null payment_error entry.
	 */
	private void postResult(PaymentError error) {
		Bundle result = new Bundle();
		result.putParcelable("payment_error", error);

		getParentFragmentManager().setFragmentResult("async_result", result);
	}

	private void addMethodWebView(View contentView) {
		((RelativeLayout) contentView).addView(methodWebView);
	}

	public ChallengeFragment() {
		super(Layouts.threeds_web_fragment);

		// Keeps the instance across configuration changes, while onViewCreated still runs for each
		// new view and makes fresh WebViews.
		setRetainInstance(true);
	}
}

/*
 * Shows a web page in a fragment that wraps a WebView, either overlaid on the engine activity's
 * parent frame layout or, when a fixed orientation is requested, inside its own
 * WebViewPopupActivity. Native code drives it through show, evaluateJavascript, setTitle, the page
 * and spinner toggles and close, each of which posts its UI work to the UI thread. Page events,
 * script messages, script results and the show and close notices go back to native on the GL
 * thread, tagged with the instance id. The constructor adds the popup to a static list shared by
 * all instances, which back handling reads. show stores the URL and data, then hosts the fragment;
 * onCreateView configures the WebView and loads the page.
 */
package com.sylarix.engine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WebViewPopup extends Fragment {
	/**
	 * Every popup created and not yet closed, oldest first. Back handling searches it
	 * and falls back to the last entry.
	 */
	private static List<WebViewPopup> _popupWindows = new ArrayList<>();

	/**
	 * Passed to every native callback and matched against the instance id extra of a popup
	 * activity.
	 */
	private final long mInstanceId;
	private String mCurrentURL = null;
	private byte[] mData = null;
	/**
	 * Name under which the page script reaches JavaScriptInterface; null or empty installs no
	 * bridge.
	 */
	private String mMessageControllerName = null;
	private WeakReference<FrameLayout> mHtmlLayout = null;
	/**
	 * Fixed size for the popup view, centered in its container; null makes the view fill the
	 * container.
	 */
	private Pair<Integer, Integer> mPageSize = null;
	private WebView mWebView = null;
	private View mMainView = null;
	private boolean mHandleHtmlUrls = false;
	private final WebViewWindow.LocalFile mLocalFile = new WebViewWindow.LocalFile();
	/**
	 * INVALID_ORIENTATION hosts the popup in the engine activity; any other value uses a separate
	 * WebViewPopupActivity.
	 */
	private int mOrientationsToSet = WebViewPopupActivity.INVALID_ORIENTATION;
	/**
	 * Set by showInternal's caller and cleared in close's UI runnable; close tears views down only
	 * while it is non-null.
	 */
	private LifeCycleActivity mActivity = null;
	/**
	 * Registered only in fixed-orientation mode; activities of other popups fail the id check and
	 * are ignored.
	 */
	private Application.ActivityLifecycleCallbacks mActivityCallback = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
			if (activity instanceof WebViewPopupActivity) {
				final WebViewPopupActivity webViewPopupActivity = (WebViewPopupActivity)activity;
				if (webViewPopupActivity.getWebViewPopupInstanceId() == mInstanceId) {
					// A popup closed before its activity came up finishes that activity unshown.
					if (!_popupWindows.contains(WebViewPopup.this)) {
						webViewPopupActivity.finish();
						Engine.getApplication().unregisterActivityLifecycleCallbacks(this);
						return;
					}
					mActivity = webViewPopupActivity;
					showInternal(mActivity);
				}
			}
		}

		@Override
		public void onActivityDestroyed(@NonNull Activity activity) {}

		@Override
		public void onActivityPaused(@NonNull Activity activity) {}

		@Override
		public void onActivityResumed(@NonNull Activity activity) {}

		@Override
		public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

		@Override
		public void onActivityStarted(@NonNull Activity activity) {}

		@Override
		public void onActivityStopped(@NonNull Activity activity) {}
	};

	public WebViewPopup(long instanceId_, long maxWidth, long maxHeight, int orientationsToSet) {
		mInstanceId = instanceId_;

		// For 800 by 600 the page is fixed at 800x600 and centered; a zero in either value leaves
		// it full size. The longs are cast to int.
		if (maxWidth != 0 && maxHeight != 0) {
			mPageSize = new Pair<>((int)maxWidth, (int)maxHeight);
		}
		mOrientationsToSet = orientationsToSet;

		// Listing happens at construction, so a popup can take back presses before show has hosted
		// it.
		_popupWindows.add(this);

		final String message = "WebViewPopup created with "
				+ (isOrientationFixed() ? "WebViewPopupActivity" : "EngineActivity") + " mode.";
		Logger.logDebug(message);
	}

	public boolean canGoBack() {
		// mWebView stays null until onCreateView runs with a URL, so this reports false before
		// then.
		return mWebView != null ? mWebView.canGoBack() : false;
	}

	public boolean goBack() {
		if (canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	public boolean isFocused() {
		return (mWebView != null && mWebView.isFocused());
	}

	/**
	 * The popup always leaves the list; its views are torn down only if it was shown. The native
	 * close notice is always posted to the GL thread, even if it never was.
	 */
	public void close() {
		_popupWindows.remove(this);
		if (mActivity != null) {
			final WebViewPopup popupWindow = this;

			Engine.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivity.getSupportFragmentManager().beginTransaction().remove(popupWindow).commit();

					if (isOrientationFixed()) {
						mActivity.finish();
						Engine.getApplication().unregisterActivityLifecycleCallbacks(mActivityCallback);
					} else {
						// The weak reference may already be cleared, in which case nothing is
						// removed.
						if (mHtmlLayout.get() != null) {
							Engine.getActivity().GetParentFramelayout().removeView(mHtmlLayout.get());
						}
					}

					mActivity = null;
				}
			});
		}

		Engine.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onCloseWebPage(mInstanceId);
			}
		});
	}

	/**
	 * callbackCode comes back unchanged with the result so native code can match the reply. With
	 * no WebView the script is dropped and no result is sent.
	 */
	public void evaluateJavascript(final long callbackCode, final String javascript) {
		Engine.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					// The result arrives on the UI thread and is forwarded to the GL thread.
					mWebView.evaluateJavascript(javascript, result -> {
						Engine.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								onEvaluateScriptResult(mInstanceId, callbackCode, result);
							}
						});
					});
				}
			}
		});
	}

	public void setTitle(final String title) {
		Engine.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mMainView != null) {
					final TextView textView = mMainView.findViewById(R.id.title_text);
					if (textView != null) {
						textView.setText(title);
					}
				}
			}
		});
	}

	public void showPage() {
		Engine.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null ) {
					mWebView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void hidePage() {
		Engine.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null ) {
					mWebView.setVisibility(View.GONE);
				}
			}
		});
	}

	public void showSpinner() {
		Engine.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mMainView != null) {
					final ProgressBar spinner = mMainView.findViewById(R.id.web_load_spinner);
					if (spinner != null) {
						spinner.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	public void hideSpinner() {
		Engine.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mMainView != null) {
					final ProgressBar spinner = mMainView.findViewById(R.id.web_load_spinner);
					if (spinner != null) {
						spinner.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here; the fragment manager attaches the returned view.
		final View view = inflater.inflate(R.layout.html_popup_layout, container, false);

		mMainView = view;
		if (mPageSize != null) {
			// mActivity is already set when the transaction commits, so it serves as the context.
			final RelativeLayout mainLay = new RelativeLayout(mActivity);
			mainLay.setGravity(Gravity.CENTER);
			mainLay.setLayoutParams(
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			mainLay.addView(view);

			view.setLayoutParams(
					new RelativeLayout.LayoutParams(mPageSize.first, mPageSize.second));

			mMainView = mainLay;
		}

		// Without a URL the WebView is left unconfigured and mWebView stays null, so page, script
		// and back-history calls do nothing.
		if (mCurrentURL != null) {
			mWebView = view.findViewById(R.id.webview);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
			mWebView.setVerticalScrollBarEnabled(false);

			mWebView.setWebViewClient(new WebViewClientDelegate());

			if (mMessageControllerName != null && !mMessageControllerName.isEmpty()) {
				mWebView.addJavascriptInterface(new JavaScriptInterface(), mMessageControllerName);
			}

			// The local file is registered before loadUrl so the very first request can be
			// intercepted.
			mLocalFile.set(mCurrentURL, mData);
			mWebView.loadUrl(mCurrentURL);
		}

		// The back button closes the whole popup rather than stepping back in history.
		view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		view.setFocusableInTouchMode(true);
		view.requestFocus();

		// Sent each time the view is created.
		Engine.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onShowWebPage(mInstanceId);
			}
		});

		// Returns the centered wrapper when a page size was set, else the inflated layout itself.
		return mMainView;
	}

	public void show(final String url, final String messageControllerName, final byte[] data) {
		Engine.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Stored on the UI thread before hosting, so onCreateView sees these values.
				mData = data;
				mMessageControllerName = messageControllerName;
				mCurrentURL = url;

				final EngineActivity engineActivity = Engine.getActivity();

				if (isOrientationFixed()) {
					// Registered before startActivity so the new activity's creation cannot be
					// missed.
					Engine.getApplication().registerActivityLifecycleCallbacks(mActivityCallback);
					final Intent intent = new Intent(engineActivity, WebViewPopupActivity.class);
					intent.putExtra(WebViewPopupActivity.ORIENTATION_ID, mOrientationsToSet);
					intent.putExtra(WebViewPopupActivity.WEBVIEWPOPUP_INSTANCE_ID, mInstanceId);
					engineActivity.startActivity(intent);
				} else {
					mActivity = engineActivity;
					showInternal(mActivity);
				}
			}
		});
	}

	private boolean isOrientationFixed() {
		return mOrientationsToSet != WebViewPopupActivity.INVALID_ORIENTATION;
	}

	/**
	 * A fresh container is given an id of its own so the fragment transaction targets it and no
	 * other popup's. Only a weak reference is kept, for removal in close.
	 */
	private void showInternal(@NonNull LifeCycleActivity activity) {
		final FrameLayout layout = new FrameLayout(activity);
		layout.setId(View.generateViewId());
		final ViewGroup.LayoutParams matchParentLayoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(matchParentLayoutParams);
		layout.setForegroundGravity(Gravity.CENTER);

		// With a fixed orientation the container becomes the popup activity's whole content;
		// otherwise it is overlaid on the engine's parent frame layout.
		if (isOrientationFixed()) {
			activity.setContentView(layout);
		} else {
			Engine.getActivity().GetParentFramelayout().addView(layout);
		}

		final FragmentManager fragmentManager = activity.getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(layout.getId(), this);
		fragmentTransaction.commit();
		mHtmlLayout = new WeakReference<>(layout);
	}
	/**
	 * Returns false only when no popup exists. Otherwise a popup goes back in its history, or
	 * closes if it has none. A popup whose WebView has focus is chosen first, else the newest.
	 * Example: two popups, none focused, newest has history, so the newest goes back.
	 */
	public static boolean onBackPressed() {
		Consumer<WebViewPopup> backPressedTask = (popup) -> {
			if (!popup.goBack()) {
				popup.close();
			}
		};

		if (_popupWindows.isEmpty()) {
			return false;
		}

		for (final WebViewPopup item : _popupWindows) {
			if (item.isFocused())
			{
				// Returning at once keeps close's removal from the list from disturbing the loop.
				backPressedTask.accept(item);
				return true;
			}
		}

		backPressedTask.accept(_popupWindows.get(_popupWindows.size() - 1));

		return true;
	}


	/**
	 * Each native callback is invoked from a GL-thread runnable with this popup's instance id.
	 */
	public static native void onPageLoadStarted(long instanceId, String url);
	public static native void onPageLoadFinished(long instanceId, String url);
	public static native void onError(long instanceId, String description);
	public static native void onShowWebPage(long instanceId);
	public static native void onCloseWebPage(long instanceId);
	public static native void onScriptMessage(long instanceId, String message);
	public static native void onEvaluateScriptResult(long instanceId, long callbackCode, String result);

	/**
	 * Forwards WebView load events and errors to native code on the GL thread and serves
	 * intercepted requests from mLocalFile.
	 */
	private class WebViewClientDelegate extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Engine.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onPageLoadStarted(mInstanceId, url);
				}
			});
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Engine.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onPageLoadFinished(mInstanceId, url);
				}
			});
		}

		private void reportError(String description) {
			Engine.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onError(mInstanceId, description);
				}
			});
		}

		/**
		 * Older error callback; only the description is reported.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			reportError(description);
		}

		/**
		 * Newer error callback used from API 23; it also reports only the description.
		 */
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			reportError(error.getDescription().toString());
		}


		@SuppressWarnings("deprecation")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Whatever mLocalFile returns is served in place of a network fetch; a null response
			// lets the WebView load normally.
			return mLocalFile.get(Uri.parse(url));
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return mLocalFile.get(request.getUrl());
		}
	}

	/**
	 * Page script calls postMessage on the object named by mMessageControllerName; the call
	 * arrives off the UI thread and is passed to native code on the GL thread.
	 */
	private class JavaScriptInterface {
		@JavascriptInterface
		public void postMessage(String message) {
			Engine.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onScriptMessage(mInstanceId, message);
				}
			});
		}
	}
}

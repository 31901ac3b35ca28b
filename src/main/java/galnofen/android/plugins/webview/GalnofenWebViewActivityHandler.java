/*
 * Drives one takeover view, identified by a webview id. When an API response arrives, it builds
 * either an image view fed by the download manager or a WebView, wraps it in a progress-bar
 * layout, and reports load, dismiss or failure to the takeover request's callback. The handler
 * registers on the callback center's system channel in its constructor and unregisters on dismiss,
 * failure or release. Every incoming event is filtered by webview id. Responsive configurations
 * report the load right away from onApiResponse; others report it once the image decodes or the
 * page passes 95% progress. Links with a special scheme prefix go to registered method handlers;
 * other non-web links are opened through an ACTION_VIEW intent.
 */
package galnofen.android.plugins.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import galnofen.android.GalnofenException;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.method.MethodRouter;
import galnofen.android.core.ui.GalnofenActivity;
import galnofen.android.core.ui.GalnofenActivityCallback;
import galnofen.android.core.ui.GalnofenActivityHandlerCallback;
import galnofen.android.core.ui.GalnofenActivityMetadata;
import galnofen.android.core.ui.ProgressbarLayout;
import galnofen.android.downloadManager.DownloadEntry;
import galnofen.android.downloadManager.DownloadManager;
import galnofen.android.downloadManager.callback.DownloadManagerCallback;
import galnofen.android.plugins.WebviewPlugin;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Acts as both the activity-handler callback and the plugin's WebViewCallback. Its references are
 * dropped either by clearRef on the UI thread or all at once by onGalnofenActivityRelease.
 */
public class GalnofenWebViewActivityHandler implements GalnofenActivityHandlerCallback, WebviewPlugin.WebViewCallback {
	static private Logger logger = new Logger(GalnofenWebViewActivityHandler.class);
	/**
	 * Image view that gets its picture through the DownloadManager and listens for download events
	 * on the system channel. It registers in loadImage and unregisters after completion, after
	 * pause, cancel or failure of its own file, or when loadImage throws. A click loads the link
	 * in a detached WebView and hands the first finished URL to handleLinkUrl.
	 */
	public static class GalnofenImageView extends ImageView implements DownloadManagerCallback {
		private Bitmap bitmap;
		private String imageUrl;
		private String link;
		private String fileName;
		private String checksum;
		private Activity activity;
		private JSONObject cargo;
		/**
		 * Set from the decoded bitmap and 0 until then; setStyle reads them to rescale the image
		 * for a new style size.
		 */
		private int imgWidth;
		private int imgHeight;
		private GalnofenWebViewActivityHandler galnofenWebViewActivityHandler;
		
		GalnofenImageView(Activity context, String fileName, String imageUrl, String link, String checksum, JSONObject cargo, GalnofenWebViewActivityHandler galnofenWebViewActivityHandler) {
			super(context);
			this.fileName = fileName;
			this.activity = context;
			this.imageUrl = imageUrl;
			this.link = link;
			this.cargo = cargo;
			this.checksum = checksum;
			this.galnofenWebViewActivityHandler = galnofenWebViewActivityHandler;
			setBackgroundColor(Color.WHITE);
			
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This WebView is never added to a layout; it only loads the link so that the
					// URL of the finished page can be passed on.
					WebView webView = new WebView(v.getContext());
					webView.getSettings().setJavaScriptEnabled(true);
					webView.setWebViewClient(new WebViewClient() {
						// Only the first onPageFinished is forwarded, so pages finishing later in
						// the same view do not trigger handleLinkUrl again. Passing false skips
						// the host check, because this page never loads inside the takeover view.
						boolean shouldHandle = true;

						public void onPageFinished(WebView view, String url) {
							if (shouldHandle) {
								shouldHandle = false;
								galnofenWebViewActivityHandler.handleLinkUrl(url, view, false);
							}
						}
					});
	
					webView.loadUrl(getLink());
				}
			});
		}
		
		/**
		 * Drops the handler and click-listener references when the view is collected.
		 */
		@Override
		protected void finalize() throws Throwable {
			galnofenWebViewActivityHandler = null;
			setOnClickListener(null);
			super.finalize();
		}
		
	    /**
	     * Scales the image down to fit the max box while keeping its aspect ratio, and never
	     * scales it up. Example: an 800x400 image in a 400x400 box gives widthRatio 0.5 and
	     * heightRatio 1.0, so ratio 0.5 and params 400x200. A 300x200 image in the same box stays
	     * 300x200. The int casts drop any fraction.
	     */
	    public ViewGroup.LayoutParams getImageLayoutParams(int imageWidth, int imageHeight, int layoutMaxwidth, int layoutMaxheight) {
	    	// maintain aspect ratio of image
	    	RelativeLayout.LayoutParams rllp = null;
	    	
	    	// fill the width or height to match the available space
			if (imageWidth > layoutMaxwidth || imageHeight > layoutMaxheight) {
				double widthRatio = (double) layoutMaxwidth / (double) imageWidth;
				double heightRatio = (double) layoutMaxheight / (double) imageHeight;
				double ratio = Math.min(widthRatio, heightRatio);
				rllp = new RelativeLayout.LayoutParams((int) (imageWidth * ratio),
						(int) (imageHeight * ratio));
			} else {
				rllp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
			}

			return rllp;
		}

	    public int getImgHeight() {
			return imgHeight;
		}
	    
	    public int getImgWidth() {
			return imgWidth;
		}
	    
	    public String getLink() {
			return link;
		}

	    /**
	     * Only the first entry the query returns for this file name is considered. Any exception
	     * closes the activity, fails the takeover and unregisters this view.
	     */
	    public void loadImage() {
	        try {
		        DownloadManager downloadManager = galnofenWebViewActivityHandler.getGalnofenServices().getDownloadManager();
		        List<DownloadEntry> downloadEntries = galnofenWebViewActivityHandler.getGalnofenServices().getDownloadManager().query(fileName);
		        // Registration happens before any download, cancel or resume call, so the events
		        // those calls trigger reach this view.
		        galnofenWebViewActivityHandler.getGalnofenServices().getCallbackCenter().addCallbackToSystemChannel(this);

				if (downloadEntries.isEmpty()) {
	                downloadManager.download(fileName, imageUrl, checksum, cargo);

				} else {
					DownloadEntry downloadEntry = downloadEntries.get(0);
					
					switch (downloadEntry.getStatus()) {
						case DOWNLOADED:
							// A downloaded file is reused only if it is not expired, its checksum
							// matches (when a checksum is given) and its URL is unchanged.
							// Otherwise the entry is cancelled and downloaded again. A null
							// checksum skips the checksum test.
							if (downloadEntry.isExpired() 
									|| (checksum != null && !downloadEntry.getChecksum().equals(checksum))
									|| !downloadEntry.getUrl().equals(imageUrl)) {
								downloadManager.cancel(fileName);
								downloadManager.download(fileName, imageUrl, checksum, cargo);
							} else {
	                            // do not re-download image that has already downloaded
								onDownloadComplete(downloadEntry);
							}
							
							break;
						// A cancelled entry is simply downloaded again.
						case CANCELED:
	                        downloadManager.download(fileName, imageUrl, checksum, cargo);
	                        break;
						// A paused entry goes through the same validity test as a downloaded one,
						// but a valid entry is resumed instead of reused.
						case PAUSED:
							if (downloadEntry.isExpired() 
									|| (checksum != null && !downloadEntry.getChecksum().equals(checksum))
									|| !downloadEntry.getUrl().equals(imageUrl)) {
				                downloadManager.cancel(fileName);
								downloadManager.download(fileName, imageUrl, checksum, cargo);
							} else {
			                    downloadManager.resume(fileName);
							}
							break;
		                // For other statuses the view does nothing here and waits for the download
		                // manager's callbacks.
		                default:
			                break;
					}
				}
			} catch (Exception ex) {
				galnofenWebViewActivityHandler.getCallback().onRequestClose(galnofenWebViewActivityHandler.getWebviewId());
				galnofenWebViewActivityHandler.onTakeoverFail(new GalnofenException(ex));
				galnofenWebViewActivityHandler.getGalnofenServices().getCallbackCenter().removeCallbackOnSystemChannel(this);
			}		
		}

		@Override
		public void onDownloadStart(DownloadEntry downloadEntry) {
			// Nothing to do
		}
	
		@Override
		public void onDownloadProgressChange(DownloadEntry downloadEntry, int progressPercentage) {
			// Nothing to do
		}
	
		@Override
		public void onDownloadComplete(final DownloadEntry downloadEntry) {
			// Events for other files are ignored, since the callback center can deliver events
			// about any download.
			if (downloadEntry != null && downloadEntry.getFileName().equals(fileName)) {
				// Decoding and all view changes run on the activity's UI thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							BitmapFactory.Options o = new BitmapFactory.Options();
				        	// inPurgeable asks the platform to allow reclaiming the bitmap's pixel
				        	// memory; newer Android releases ignore this option.
				        	o.inPurgeable = true;
				
				        	bitmap = BitmapFactory.decodeFile(downloadEntry.getFile().getPath(), o);
				            if (bitmap != null) {
				            	// The decoded size is kept so a later setStyle call can recompute
				            	// the layout from it.
				            	imgHeight = bitmap.getHeight();
				            	imgWidth = bitmap.getWidth();

				            	setImageBitmap(bitmap);
				            	
				            	// resize image
				            	GalnofenWebViewStyle galnofenWebViewStyle = galnofenWebViewActivityHandler.getGalnofenWebViewConfiguration().getGalnofenWebViewStyle();
				    			// Sizes the layout to fit the style's width and height through
				    			// getImageLayoutParams.
				    			galnofenWebViewActivityHandler.getGalnofenLayout().setViewLayoutParams(getImageLayoutParams(bitmap.getWidth(), bitmap.getHeight(), galnofenWebViewStyle.getWidth(), galnofenWebViewStyle.getHeight()));
				            	galnofenWebViewActivityHandler.getProgressbarLayout().hideProgressbar();
				            	// Only non-responsive takeovers report the load here, passing
				            	// true. Responsive ones already reported it from onApiResponse.
				            	if (!galnofenWebViewActivityHandler.getGalnofenWebViewConfiguration().isResponsive())
					            	galnofenWebViewActivityHandler.onTakeoverLoad(true, galnofenWebViewActivityHandler.getGalnofenLayout(), galnofenWebViewActivityHandler.getTakeoverRequest(), galnofenWebViewActivityHandler.getGalnofenActivityMetadata());
				            } else {
				                // An undecodable file yields a null bitmap, which the catch below
				                // turns into a takeover failure.
				                throw new GalnofenException("file decode failed, url: " + imageUrl);
				            }
						} catch (Throwable th) {
							galnofenWebViewActivityHandler.onTakeoverFail(new GalnofenException(th));
						} finally {
							// Unregisters whether decoding succeeded or failed, so this view gets
							// no further download events.
							galnofenWebViewActivityHandler.getGalnofenServices().getCallbackCenter().removeCallbackOnSystemChannel(GalnofenImageView.this);
						}
					}
				});
			}
		}
	
		@Override
		public void onDownloadPause(DownloadEntry downloadEntry) {
			// A pause of this file is treated as a failure: the activity is asked to close, the
			// takeover fails and the view unregisters.
			if (downloadEntry != null && downloadEntry.getFileName().equals(fileName)) {
				galnofenWebViewActivityHandler.getCallback().onRequestClose(galnofenWebViewActivityHandler.getWebviewId());
				galnofenWebViewActivityHandler.onTakeoverFail(new GalnofenException("download paused"));
				galnofenWebViewActivityHandler.getGalnofenServices().getCallbackCenter().removeCallbackOnSystemChannel(this);
			}
		}
	
		@Override
		public void onDownloadCancel(DownloadEntry downloadEntry) {
			// A cancel is handled the same way as a pause, with its own failure message.
			if (downloadEntry != null && downloadEntry.getFileName().equals(fileName)) {
				galnofenWebViewActivityHandler.getCallback().onRequestClose(galnofenWebViewActivityHandler.getWebviewId());
				galnofenWebViewActivityHandler.onTakeoverFail(new GalnofenException("download canceled"));
				galnofenWebViewActivityHandler.getGalnofenServices().getCallbackCenter().removeCallbackOnSystemChannel(this);
			}
		}
	
		@Override
		public void onDownloadFail(DownloadEntry downloadEntry, Exception exception) {
			if (downloadEntry != null && downloadEntry.getFileName().equals(fileName)) {
				// Responsive takeovers have already reported their load from onApiResponse, so a
				// failed image dismisses them; others fail the takeover with the download
				// exception.
				galnofenWebViewActivityHandler.getCallback().onRequestClose(galnofenWebViewActivityHandler.getWebviewId());
				// only responsive load will trigger onTakeoverLoad without image
				// argument
				if (galnofenWebViewActivityHandler.getGalnofenWebViewConfiguration().isResponsive()) {
					galnofenWebViewActivityHandler.onTakeoverDismiss();
				} else {
					galnofenWebViewActivityHandler.onTakeoverFail(new GalnofenException(exception));
				}
				galnofenWebViewActivityHandler.getGalnofenServices().getCallbackCenter().removeCallbackOnSystemChannel(this);
			}
		}
	}

	/**
	 * One instance is created per handler and shared by every WebView from createWebView, so its
	 * reported flag lets the load be reported at most once per handler.
	 */
	public class GalnofenWebChromeClient extends WebChromeClient {
		private boolean reported = false;

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
			// only cancel dialog
			result.cancel();

			// Cancelling the result and returning true means no dialog is shown, and the page sees
			// the alert as dismissed.
			return true;
		}

		public void onProgressChanged(WebView view, int newProgress) {
			// Progress above 95 counts as loaded. Example: at 96 the progress bar is hidden and
			// the load reported; a later 100 is ignored because reported is already true.
			if (newProgress > 95 && !reported) {
				reported = true;
				try {
					progressbarLayout.hideProgressbar();

					if (!galnofenWebViewConfiguration.isResponsive()) {
						onTakeoverLoad(true, getGalnofenLayout(), getTakeoverRequest(), getGalnofenActivityMetadata());
					}
				} catch (Exception ex) {
					// Failures, such as getTakeoverRequest throwing after the request was
					// collected, are only logged.
					logger.d(ex);
				}
			}
		}
	}
	
	public class GalnofenWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// For requests whose plugin is this fixed name, http and https URLs load in the same
			// view and any other scheme goes to the system through ACTION_VIEW. The method always
			// returns true, so the WebView never navigates on its own.
			if ((takeoverRequestRef != null)
					&& (takeoverRequestRef.get() != null)
					&& "trialpay".equals(takeoverRequestRef.get().getPlugin())) {
				if(url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				} else {

					// Drops this five-character prefix and parses the rest as the intent URI.
					if (url.startsWith("tpbow")) {
						// trial pay, remove scheme if start with "tpbow"
						url = url.substring(5); 
					}
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(intent);
				}
				
				return true;
			} else {
				// For other plugins, URLs starting with http (which covers https) or about are
				// left to the WebView by returning false. The test ignores case. Any other scheme
				// goes to handleLinkUrl with the host check on.
				if (!(url.toLowerCase().startsWith("http")|| url.toLowerCase().startsWith("about"))) {
					return handleLinkUrl(url, view, true);
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Any viewType other than this value is handled as a web view in onApiResponse.
	 */
	private static String VIEW_TYPE_IMAGE = "image";
	private static String VIEW_TYPE_WEB = "web";

	private Activity activity;

	/**
	 * Held weakly; getTakeoverRequest throws once the request has been collected.
	 */
	private WeakReference<TakeoverRequest> takeoverRequestRef;

	private GalnofenContext galnofenContext;
	private GalnofenServices galnofenServices;
	private GalnofenWebViewConfiguration galnofenWebViewConfiguration;
	private GalnofenWebViewClient galnofenWebViewClient;
	private GalnofenWebChromeClient galnofenWebChromeClient;
	/**
	 * Null until onApiResponse builds the view; onApiResponse replaces it and clearRef resets it.
	 */
	private ProgressbarLayout progressbarLayout;
	/**
	 * Every incoming callback event is compared with this id, and events for other ids are
	 * ignored.
	 */
	private String webviewId;

	private GalnofenActivityMetadata galnofenActivityMetadata;
	private GalnofenLayout galnofenLayout;

	/**
	 * The activity comes from the takeover event. Registration on the system channel happens last,
	 * so events can arrive as soon as the constructor returns.
	 */
	public GalnofenWebViewActivityHandler(TakeoverRequest takeoverRequest, GalnofenWebViewConfiguration galnofenWebViewConfiguration, String webviewId, GalnofenContext context, GalnofenServices services, GalnofenActivityMetadata galnofenActivityMetadata, GalnofenLayout galnofenLayout) {
		activity = takeoverRequest.getTakeoverEvent().getActivity();
		
		this.galnofenWebViewConfiguration = galnofenWebViewConfiguration;
		this.webviewId = webviewId;
		galnofenServices = services;
		galnofenContext = context;

		galnofenWebChromeClient = new GalnofenWebChromeClient();
		galnofenWebViewClient = new GalnofenWebViewClient();

		this.takeoverRequestRef = new WeakReference<TakeoverRequest>(takeoverRequest);
		this.galnofenActivityMetadata = galnofenActivityMetadata;
		this.galnofenLayout = galnofenLayout;

        galnofenServices.getCallbackCenter().addCallbackToSystemChannel(this);
	}

	private GalnofenActivityMetadata getGalnofenActivityMetadata() throws GalnofenException {
		return this.galnofenActivityMetadata;
	}
	
	private GalnofenLayout getGalnofenLayout() throws GalnofenException {
		return this.galnofenLayout;
	}
	
	/**
	 * Callers catch the GalnofenException and log it or fail the takeover.
	 */
	private TakeoverRequest getTakeoverRequest() throws GalnofenException {
		if (takeoverRequestRef.get() == null) {
			throw new GalnofenException("getTakeoverRequest");
		}
		
		return takeoverRequestRef.get();
	}
	
	private boolean handleLinkUrl(String uri, WebView view, boolean shouldCheckDomainLink) {
        // handle link
        if (uri.startsWith("galnofen+hmi")) {
			boolean shouldProcess = true;
 
			if (shouldCheckDomainLink) {
				String host = Uri.parse(view.getUrl()).getHost();
				shouldProcess = host.endsWith(".alpha-host.example") || host.equals("alpha-host.example")
								|| host.endsWith(".beta-host.example") || host.equals("beta-host.example")
								|| host.endsWith(".gamma-host.example") || host.equals("gamma-host.example")
								|| host.endsWith(".delta-host.example") || host.equals("delta-host.example")
								|| host.endsWith(".epsilon-host.example") || host.equals("epsilon-host.example");
			}
			
			shouldProcess = shouldProcess && galnofenWebViewConfiguration.isUseMethodInvocation(); 
			if (shouldProcess) {
				return MethodRouter.routeHmi(webviewId, Uri.parse(uri), galnofenServices.getMethodHandlerRegistry());
			}
			
            return true;
        } else {
 			// Any other scheme is opened only if some activity can handle the intent. The activity
 			// is then asked to close, and the takeover is dismissed when the built-in view is
 			// shown, whether or not an activity was started. The method always returns true.
 			try {
 				Intent intent = new Intent(Intent.ACTION_VIEW);
 				// FLAG_ACTIVITY_NO_HISTORY keeps the launched activity out of the history stack
 				// once the user leaves it.
 				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
 				intent.setData(Uri.parse(uri));
 		
 				// only start when an activity can handle the intent
 				if (galnofenContext.getContext().getPackageManager().queryIntentActivities(intent, 0).size() >= 1) {
 					activity.startActivity(intent);
 				}
 					
				getCallback().onRequestClose(webviewId);
				if (getTakeoverRequest().getTakeoverResponse().isShowBuiltInView()) {
					onTakeoverDismiss();
				}
 			} catch (Exception ex) {
 				logger.d(ex);
 			}
			return true;
        }
	}
	
	/**
	 * The request is read before clearRef runs, because clearRef later nulls the reference. If
	 * getTakeoverRequest throws, the exception is only logged, and both the callback and clearRef
	 * are skipped.
	 */
	private void onTakeoverDismiss() {
		try {
			GalnofenActivity.removeGalnofenActivityMetadata(webviewId);
			galnofenServices.getCallbackCenter().removeCallbackOnSystemChannel(this);

			getTakeoverRequest().getCallback().onTakeoverDismiss(getTakeoverRequest().getTakeoverEvent());
			clearRef();
		} catch (Exception ex) {
			logger.d(ex);
		}
	}
	
	/**
	 * Same cleanup order as onTakeoverDismiss, but it reports a failure carrying the given
	 * exception.
	 */
	private void onTakeoverFail(GalnofenException exception) {
		try {
			GalnofenActivity.removeGalnofenActivityMetadata(webviewId);
			galnofenServices.getCallbackCenter().removeCallbackOnSystemChannel(this);

			getTakeoverRequest().getCallback().onTakeoverFail(getTakeoverRequest().getTakeoverEvent(), exception);
			clearRef();
		} catch (Exception ex) {
			logger.d(ex);
		}
	}

	/**
	 * Posts the cleanup to the UI thread, so the fields stay set until the runnable runs. Once it
	 * has run, activity is null and later calls do nothing. The progress layout is detached from
	 * its parent before its children are removed.
	 */
	public void clearRef() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (galnofenActivityMetadata != null) {
							galnofenActivityMetadata.setView(null);
						}
						
						if (galnofenLayout != null) {
							galnofenLayout.removeView(progressbarLayout);
						}
						
						if (progressbarLayout != null) {
							progressbarLayout.removeAllViews();
						}
						
						progressbarLayout = null;
						galnofenActivityMetadata = null;
						galnofenLayout = null;
						takeoverRequestRef.clear();
						takeoverRequestRef = null;
						activity = null;
					} catch (Exception ex) {
						logger.d(ex);
					}
				}
			});
		}
	}
	
	/**
	 * For the fixed plugin name, it enables a wide viewport and overview mode. Other pages use the
	 * default cache mode, hide the scrollbars and get a touch listener that follows the style's
	 * scrollable flag. JavaScript and both shared clients are set in every case.
	 */
	public WebView createWebView(Context context, GalnofenWebViewConfiguration galnofenWebViewConfiguration) {
		WebView webview = new WebView(context);
		
		if(takeoverRequestRef.get() != null && "trialpay".equals(takeoverRequestRef.get().getPlugin())) {
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		} else {
			webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webview.setHorizontalScrollBarEnabled(false);
			webview.setVerticalScrollBarEnabled(false);
			webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			

			if (galnofenWebViewConfiguration.getGalnofenWebViewStyle().isScrollable()) {
				webview.setOnTouchListener(new View.OnTouchListener() {
				    // Returning false leaves every touch, scrolling included, to the WebView.
				    public boolean onTouch(View v, MotionEvent me) {
				        return false;
				    }
				});
			} else {
				webview.setOnTouchListener(new View.OnTouchListener() {
				    public boolean onTouch(View v, MotionEvent me) {
				    	
				    	// eat the move event
				        return me.getAction() ==  MotionEvent.ACTION_MOVE;
				    }
				});
			}
		}
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(galnofenWebChromeClient);
		webview.setWebViewClient(galnofenWebViewClient);
		
		return webview;
	}

	/**
	 * Looks up the activity callback on the system channel; it is used to ask the activity to
	 * close for this webview id.
	 */
	public GalnofenActivityCallback getCallback() {
		return galnofenServices.getCallbackCenter().getCallbackOnSystemChannel(GalnofenActivityCallback.class);
	}

	public GalnofenServices getGalnofenServices() {
		return galnofenServices;
	}

	public GalnofenWebViewConfiguration getGalnofenWebViewConfiguration() {
		return galnofenWebViewConfiguration;
	}
	
	public ProgressbarLayout getProgressbarLayout() {
		return progressbarLayout;
	}
	
	public String getWebviewId() {
		return webviewId;
	}

	
	/**
	 * The failReason argument is not passed into the exception; only the api value is.
	 */
	@Override
	public void onApiFailed(String webviewId, Api api, String failReason) {
		if (webviewId.equals(this.webviewId)) {
			onTakeoverFail(new GalnofenException("failed to load webview with api method: " + api));
		}
	}

	/**
	 * The imageUrl argument carries the URL in both image and web modes, so a null one is
	 * rejected. The style from the response is merged before any view is built, so the views and
	 * layouts see the merged values.
	 */
	@Override
	public void onApiResponse(String webviewId, String fileName, String imageUrl, JSONObject cargo, JSONObject muwebStyle, JSONObject url, String viewType, String link, String checksum, boolean useMethodInvocation) {
		if (webviewId.equals(this.webviewId)) {
			try {
				if (imageUrl == null) {
					throw new GalnofenException("both url and baseUrl are null");
				}
				
				galnofenWebViewConfiguration.getGalnofenWebViewStyle().mergeConfig(muwebStyle);
				// A one-way switch: a response can turn method invocation on but never off.
				if (!galnofenWebViewConfiguration.isUseMethodInvocation() && useMethodInvocation) {
					// this is a one time switch, if already being set to true, leave it there
					galnofenWebViewConfiguration.setUseMethodInvocation(true);
				}
				
				if (VIEW_TYPE_IMAGE.equals(viewType)) {
					// In image mode, the view is placed in the layout and the layout in the
					// metadata before loadImage, so a completion reported during loadImage finds
					// them ready.
					GalnofenImageView galnofenImageView = new GalnofenImageView(activity, fileName, imageUrl, link, checksum, cargo, this);
					progressbarLayout = new ProgressbarLayout(activity, galnofenImageView);
					getGalnofenLayout().setView(progressbarLayout);
					getGalnofenActivityMetadata().setView(getGalnofenLayout());

					galnofenImageView.loadImage();
				} else {
					Uri.parse(imageUrl).getHost();

					// In web mode, the URL starts loading before the WebView is wrapped. The
					// metadata view is set later, in onTakeoverLoad, when the built-in view is
					// shown.
					WebView webView = createWebView(activity, galnofenWebViewConfiguration);
					webView.loadUrl(imageUrl);

					progressbarLayout = new ProgressbarLayout(activity, webView);
					getGalnofenLayout().setView(progressbarLayout);
				}

				// responsive views report the takeover load right away
				if (galnofenWebViewConfiguration.isResponsive()) {
					// Passing false makes onTakeoverLoad act only for responsive configurations.
					onTakeoverLoad(false, getGalnofenLayout(), getTakeoverRequest(), getGalnofenActivityMetadata());
				}
			} catch (Exception ex) {
				onTakeoverFail(new GalnofenException(ex));
			}
		}
	}

	@Override
	public void onMethod(String webviewId, String method, JSONObject params) {
		if (webviewId.equals(this.webviewId)) {
			// Dismiss only acts when the built-in view is shown; with a custom view, the host's
			// dismiss runnable handles cleanup.
			if ("dismiss".equals(method)) {
				try {
					if (getTakeoverRequest().getTakeoverResponse().isShowBuiltInView()) {
						getCallback().onRequestClose(webviewId);
						onTakeoverDismiss();
					}
				} catch (GalnofenException ex) {
					logger.d(ex);
				}
			} else if ("setStyle".equals(method)) {
				// update style, handle width and height only at this point
				galnofenWebViewConfiguration.getGalnofenWebViewStyle().mergeConfig(params);

				// for image, we need to somehow get the bitmap for it to recalculate and maintain aspect ratio.
				// if we don't set the width and height we cannot resize it
				GalnofenImageView galnofenImageView = null;
				// If several children are image views, the last one found is used.
				for (int i = 0; i < getProgressbarLayout().getChildCount(); i++) {
					if (getProgressbarLayout().getChildAt(i) instanceof GalnofenImageView) {
						galnofenImageView = (GalnofenImageView) getProgressbarLayout().getChildAt(i);
					}
				}

				if (galnofenImageView != null) {
					// Recomputes the fitted size from the stored bitmap size and the new style
					// bounds, then writes it back into the style. Example: a 400x400 style with an
					// 800x400 image becomes 400x200.
					ViewGroup.LayoutParams lps = galnofenImageView.getImageLayoutParams(galnofenImageView.getImgWidth(), galnofenImageView.getImgHeight(), galnofenWebViewConfiguration.getGalnofenWebViewStyle().getWidth(), galnofenWebViewConfiguration.getGalnofenWebViewStyle().getHeight());
					
					galnofenWebViewConfiguration.getGalnofenWebViewStyle().setHeight(lps.height);
					galnofenWebViewConfiguration.getGalnofenWebViewStyle().setWidth(lps.width);
				}

				try {
					// The layout is refreshed only when the built-in view is shown.
					if (getTakeoverRequest().getTakeoverResponse().isShowBuiltInView()) {
						getGalnofenLayout().update();
					}
				} catch (GalnofenException ex) {
					logger.d(ex);
				}
			}
		}
	}

	@Override
	public void onGalnofenActivityBackPressed(String webviewId) {
		// Asks the activity to close before notifying the takeover callback of the dismiss.
		if (webviewId.equals(this.webviewId)) {
			getCallback().onRequestClose(webviewId);
			onTakeoverDismiss();
		}
	}
	
	@Override
	public void onGalnofenActivityFail(String webviewId, Exception e) {
		if (webviewId.equals(this.webviewId)) {
			onTakeoverFail(new GalnofenException(e));
		}
	}

	/**
	 * Releases every reference at once, clears any custom view on the response and unregisters.
	 * After this, most fields are null, so the handler is not meant to receive further calls.
	 */
	@Override
	public void onGalnofenActivityRelease(String webviewId) {
		if (webviewId.equals(this.webviewId)) {
			galnofenWebViewConfiguration = null;
			galnofenWebViewClient = null;
			galnofenWebChromeClient = null;
			galnofenContext = null;

			if (takeoverRequestRef.get() != null) {
				takeoverRequestRef.get().getTakeoverResponse().setCustomView(null);
			}
			takeoverRequestRef.clear();
			takeoverRequestRef = null;
			
			galnofenActivityMetadata.setView(null);
			galnofenActivityMetadata = null;

			galnofenLayout.setView(null);
			galnofenLayout = null;

            galnofenServices.getCallbackCenter().removeCallbackOnSystemChannel(this);
			
			galnofenServices = null;
		}
	}

	// argument is to eliminate the duplicate trailing logic after image and before webview load
	public void onTakeoverLoad(boolean shouldIncludeImageProcess, GalnofenLayout galnofenLayout, final TakeoverRequest takeoverRequest, GalnofenActivityMetadata galnofenActivityMetadata) {
		if (galnofenWebViewConfiguration.isResponsive() && !shouldIncludeImageProcess || !galnofenWebViewConfiguration.isResponsive() && shouldIncludeImageProcess) {
			// Detached first, since a view can have only one parent and the host may attach the
			// custom view elsewhere.
			galnofenLayout.removeView(progressbarLayout);

			takeoverRequest.getTakeoverResponse().setCustomView(progressbarLayout);
			takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
			if (takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
				takeoverRequest.getTakeoverResponse().setCustomView(null);
				galnofenLayout.setView(progressbarLayout);
				galnofenActivityMetadata.setView(galnofenLayout);
				galnofenActivityMetadata.startActivity(activity);
			} else {
				// Runs the same cleanup as onTakeoverDismiss when the host dismisses its custom
				// view, but without notifying the takeover callback.
				takeoverRequest.getTakeoverResponse().setOnCustomViewDismissRunnable(new Runnable() {
					public void run() {
						try {
							GalnofenActivity.removeGalnofenActivityMetadata(webviewId);
							galnofenServices.getCallbackCenter().removeCallbackOnSystemChannel(GalnofenWebViewActivityHandler.this);
							clearRef();
						} catch (Exception ex) {
							logger.d(ex);
						}
					}
				});
			}
		}
	}

	public void setProgressbarLayout(ProgressbarLayout progressbarLayout) {
		this.progressbarLayout = progressbarLayout;
	}
}

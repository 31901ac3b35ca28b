/*
 * Forwards the "dismiss" call made from a web view to the WebviewPlugin's WebViewCallback on the
 * system channel, passing the web view id and parameters unchanged. Event, push and server
 * invocations are accepted and ignored.
 */
package galnofen.android.plugins.webview;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.method.MethodHandler;
import galnofen.android.plugins.WebviewPlugin;

import org.json.JSONObject;

public class DismissMethodHandler implements MethodHandler{

    private GalnofenServices galnofenServices;

    public DismissMethodHandler(GalnofenServices galnofenServices){
        this.galnofenServices = galnofenServices;
    }

    @Override
    public String getMethod() {
        return "dismiss";
    }

    @Override
    public void handleEventInvoke(String srcId, JSONObject params) {

    }

    @Override
    public void handlePushInvoke(JSONObject params) {

    }

    @Override
    public void handleServerInvoke(JSONObject params) {

    }

    @Override
    public void handleWebInvoke(JSONObject params, String webViewId) {
        //Call the WebviewPlugin.
        WebviewPlugin.WebViewCallback callback = galnofenServices.getCallbackCenter().getCallbackOnSystemChannel(WebviewPlugin.WebViewCallback.class);
        callback.onMethod(webViewId, getMethod(), params);
    }
}

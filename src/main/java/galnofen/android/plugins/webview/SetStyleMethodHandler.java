/*
 * Routes the "setStyle" call made from a web view to the WebviewPlugin's WebViewCallback on the
 * system channel, with the web view id and parameters as received. The event, push and server
 * entry points do nothing.
 */
package galnofen.android.plugins.webview;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.method.MethodHandler;
import galnofen.android.plugins.WebviewPlugin;

import org.json.JSONObject;

public class SetStyleMethodHandler implements MethodHandler{

    private GalnofenServices galnofenServices;

    public SetStyleMethodHandler(GalnofenServices galnofenServices){
        this.galnofenServices = galnofenServices;
    }

    @Override
    public String getMethod() {
        return "setStyle";
    }

    @Override
    public void handleEventInvoke(String srcId, JSONObject params) {
        //nothing
    }

    @Override
    public void handlePushInvoke(JSONObject params) {
        //nothing
    }

    @Override
    public void handleServerInvoke(JSONObject params) {
        //nothing
    }

    @Override
    public void handleWebInvoke(JSONObject params, String webViewId) {
        // The style change itself is made by the callback. This handler only passes along the same
        // method name that getMethod returns, and looks the callback up again on each call.
        WebviewPlugin.WebViewCallback callback = galnofenServices.getCallbackCenter().getCallbackOnSystemChannel(WebviewPlugin.WebViewCallback.class);
        callback.onMethod(webViewId, getMethod(), params);
    }

}

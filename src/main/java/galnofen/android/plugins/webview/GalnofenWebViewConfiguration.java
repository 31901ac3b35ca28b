package galnofen.android.plugins.webview;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import galnofen.android.util.StringInterpolation;

import org.json.JSONObject;

/**
 * Class which stores and merge a json configuration into a cleaner format
 *
 */
public class GalnofenWebViewConfiguration{

    /**The HTTP METHOD to use.*/
    private String method;

    /**The HTTP HEADER used to request the webView.*/
    private JSONObject httpHeader;

    /**The HTTP PAYLOAD used to request the webView.*/
    private String httpPayload;

    /**
     * The url of the webView.
     */
    private String baseUrl;

    /**
     * The params of the webView,  json object
     */
    private JSONObject apiParams;

    /**
     * Object containing the open in external browser configuration
     */
    private JSONObject openInExternalBrowser;


    /**
     * Style configuration read from the "style" key
     */
    private GalnofenWebViewStyle galnofenWebViewStyle;

    /**
     * Indicate whether the WebView is responsive and it's size will be resized when the configuration changes.
     */
    private boolean responsive;

    /**
     * Indicate whether this url that was called use any method other than POST and GET
     */
    private boolean useMethodInvocation;



    /**
     * The StringInterpolation service used to substitute tokens.
     */
    private StringInterpolation urlStringInterpolation;

    /****************************************************************************************************************
     *  Constructor
     ***************************************************************************************************************/

    public GalnofenWebViewConfiguration(JSONObject takeoverConfig){
        // Defaults: the method is GET, and the header and api params are empty objects, so neither
        // getter returns null. baseUrl can be null, and httpPayload is "" when absent.
        method = takeoverConfig.optString("method", "GET");
        httpHeader = takeoverConfig.optJSONObject("httpHeader");
        if (httpHeader == null){
            httpHeader = new JSONObject();
        }
        httpPayload = takeoverConfig.optString("httpPayload");
        baseUrl = takeoverConfig.optString("baseUrl", null);
        apiParams = takeoverConfig.optJSONObject("apiParams");
        responsive = takeoverConfig.optBoolean("responsive", true);

        if (apiParams == null){
            apiParams = new JSONObject();
        }

        //initiate the openInExternalBrowser configuration.
        openInExternalBrowser = new JSONObject();
        // Accepts either {enabled, activityHistory} or a bare boolean. Any other type leaves the
        // object empty, and the getters then fall back to enabled=false and activityHistory=true.
        Object externalBrowserObject = takeoverConfig.opt("openInExternalBrowser");
        try{
            if(externalBrowserObject instanceof JSONObject){
                openInExternalBrowser.put("enabled",((JSONObject)externalBrowserObject).optBoolean("enabled", false));
                openInExternalBrowser.put("activityHistory",((JSONObject)externalBrowserObject).optBoolean("activityHistory", true));
            }
            else if(externalBrowserObject instanceof Boolean){
                openInExternalBrowser.put("enabled",((Boolean)externalBrowserObject).booleanValue());
            }
        }
        catch(Exception ex){
            //do nothing
        }

        JSONObject styleConfig = takeoverConfig.optJSONObject("style");
        // A missing "style" value is passed on as null. The style class then applies its defaults.
        galnofenWebViewStyle = new GalnofenWebViewStyle(styleConfig);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /****************************************************************************************************************
     *  Getters & Setters
     *****************************************************************************************************************/

    /**
     * Get the api params
     *
     * @return the api params
     */
    public JSONObject getApiParams() {
        return apiParams;
    }

    /**
     * Get the base url
     * @return the base url
     */
    public String getBaseUrl(){
        return baseUrl;
    }

    /**
     * Get the http header
     */
    public JSONObject getHttpHeader(){
        return httpHeader;
    }

    /**
     * Get an interpolated version of the Header with the properly substituted values.
     */
    public Map<String, String> getHttpHeaderInterpolated(){

        Map<String, String> map = new HashMap<String, String>();

        if (httpHeader != null){
            Iterator<String> it = httpHeader.keys();
            while(it.hasNext()){
                String key = it.next();
                String value = httpHeader.optString(key);

                map.put(key, urlStringInterpolation != null ? urlStringInterpolation.interpolateString(value) : value);
            }
        }

        return map;
    }

    /**
     * Get the http payload.
     */
    public String getHttpPayload(){
        return httpPayload;
    }

    /**
     * Without an interpolation service, this returns the raw payload.
     */
    public String getHttpPayloadInterpolated(){
        return urlStringInterpolation != null ? urlStringInterpolation.interpolateString(httpPayload) : httpPayload;
    }

    /**
     * @return the HTTP method
     */
    public String getMethod(){
        return method;
    }

    /**
     * Get the style configuration
     *
     * @return configuration
     */
    public GalnofenWebViewStyle getGalnofenWebViewStyle() {
        return galnofenWebViewStyle;
    }

    /**
     *@return the open in external browser configuration
     */
    public JSONObject getOpenInExternalBrowser(){
        return openInExternalBrowser;
    }

    /**
     * Returns the interpolated url
     */
    public String getUrl(){
        // Can return null when baseUrl was not configured and no interpolation is set.
        return urlStringInterpolation != null ? urlStringInterpolation.interpolateString(baseUrl) : baseUrl;
    }

    /**
     * Returns the StringInterpolation used to substitute tokens.
     */
    public StringInterpolation getUrlStringInterpolation(){
        return urlStringInterpolation;
    }

    /**
     *@return the activityHistory property
     */
    public boolean hasActivityHistory(){
        return openInExternalBrowser.optBoolean("activityHistory", true);
    }

    /**
     *@return the open in external browser flag
     */
    public boolean isOpenInExternalBrowser(){
        return openInExternalBrowser.optBoolean("enabled", false);
    }

    /**
     * @return true if responsive.
     */
    public boolean isResponsive(){
        return responsive;
    }

    /**
     *@return true if useMethodInvocation is true;
     */
    public boolean isUseMethodInvocation(){
        return useMethodInvocation;
    }


    /**
     * Sets the responsive layout of the WebView object.
     */
    public void setResponsive(boolean responsive){
        this.responsive = responsive;
    }


    /**
     *@param urlStringInterpolation the StringInterpolation used to substitute tokens
     */
    public void setUrlStringInterpolation(StringInterpolation urlStringInterpolation){
        this.urlStringInterpolation = urlStringInterpolation;
    }

    /**
     * @param useMethodInvocation If this webview Object was called by calling a method.
     */
    public void setUseMethodInvocation(boolean useMethodInvocation){
        this.useMethodInvocation = useMethodInvocation;
    }


    /**
     * Returns true if api call method is not POST or GET.
     */
    public boolean shouldUseApiMethod(){
         // Any method other than exact, case-sensitive "POST" or "GET" counts as an API method,
         // for example "post".
         return (method != null && !("POST".equals(method)) && !("GET".equals(method)));
    }


    /**
     * Returns true if apicall method is either POST or GET
     */
    public boolean shouldUseNativeHttpMethod(){
        // Exactly the complement of shouldUseApiMethod, because method is never null when it comes
        // from the constructor.
        return (method != null && (("POST".equals(method)) || ("GET".equals(method))));
    }

}

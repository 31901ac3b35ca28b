package galnofen.android.plugins.webview;

import android.graphics.Color;

import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Configuration class for GalnofenWebView Output Style
 *
 */
public class GalnofenWebViewStyle {

    /**
     * Key String for Margin: {@value #MARGIN_KEY}
     */
    private static final String MARGIN_KEY = "margin";

    /**
     * Key String for Animation: {@value #ANIMATION_KEY}
     */
    private static final String ANIMATION_KEY = "animation";

    /**
     * Key String for Theme: {@value #THEME_KEY}
     */
    private static final String THEME_KEY = "theme";

    /**
     * Key String for Width: {@value #WIDTH_KEY}
     */
    private static final String WIDTH_KEY = "width";

    /**
     * Key String for Height: {@value #HEIGHT_KEY}
     */
    private static final String HEIGHT_KEY = "height";

    /**
     * Key String for scrollable: {@value #SCROLLABLE_KEY}
     */
    private static final String SCROLLABLE_KEY = "scrollable";

    /**
     * Key String for title: {@value #TITLE_KEY}
     */
    private static final String TITLE_KEY = "title";

    /**
     * Key String for style: {@value #STYLE_KEY}
     */
    private static final String STYLE_KEY = "style";

    /**
     * Key String for corner radius: {@value #CORNERRADII_KEY}
     */
    private static final String CORNERRADII_KEY = "cornerRadius";

    /**
     * Key String for border color: {@value #BORDERCOLOR_KEY}
     */
    private static final String BORDERCOLOR_KEY = "borderColor";

    /**
     * Key String for border width: {@value #BORDERWIDTH_KEY}
     */
    private static final String BORDERWIDTH_KEY = "borderWidth";

    /**
     * Defaults used when the style config has no matching key. Theme and animation are Android
     * style resource ids.
     */
    private static final int DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;

    private static final int DEFAULT_ANIMATION = android.R.style.Animation_Translucent;

    private static final int DEFAULT_BORDER_COLOR = Color.WHITE;

    private static final float DEFAULT_BORDER_RADII = 0f;


    private Logger logger;

    private int margin;


    private int animation;

    private int theme;

    /**
     * Set the allowScroll
     *
     * @param scrollable the allowScroll
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    private boolean scrollable;

    private double cornerRadius;

    private int borderColor;

    private int borderWidth;

    private int width;

    private int height;


    /**
     * Sets the width of the WebViewWrapper
     *
     * @param width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Sets the height of the WebViewWrapper.
     *
     * @param height
     */
    public void setHeight(int height) {
        this.height = height;
    }


    /**
     * Main Constructor
     *
     * @param styleConfig configuration used to represent the style (e.g., custom, fullscreen, transparent etc)
     */
    public GalnofenWebViewStyle(JSONObject styleConfig){
        // Defaults: margin 0, scrollable, square corners. borderColor, borderWidth, width and
        // height are left at Java's zero defaults, so the color is 0 until "borderColor" is
        // present.
        logger = new Logger(getClass());
        margin = 0;
        animation = DEFAULT_ANIMATION;
        theme = DEFAULT_THEME;
        scrollable = true;
        cornerRadius = DEFAULT_BORDER_RADII;


        // Merging an empty object changes nothing, so both branches leave the defaults in place.
        if (styleConfig != null){
            mergeConfig(styleConfig);
        }
        else{
            mergeConfig(new JSONObject());
        }
    }

    /**
     * Method that returns the animation for the content
     *
     * @return the animation
     */
    public int getAnimation() {
        return animation;
    }

    /**
     * @return the border color
     */
    public int getBorderColor(){
        return borderColor;
    }

    /**
     * @return the border width
     */
    public int getBorderWidth(){
        return borderWidth;
    }

    /**
     * @return the corner radius
     */
    public double getCornerRadius(){
        return cornerRadius;
    }

    /**
     * Get the height
     *
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get the margin
     *
     * @return the margin
     */
    public int getMargin() {
        return margin;
    }


    /**
     * Get the theme
     *
     * @return the theme
     */
    public int getTheme() {
        return theme;
    }


    /**
     * Get the width
     *
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Check if the webview is scrollable
     *
     * @return true scrollable
     */
    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * Overrides the style values with those present in the given config.
     * @param config the style config
     */
    public void mergeConfig(JSONObject config){

        //if the config isn't null, we need to override the values from the config if present.
        if (config != null){

            if (config.has(MARGIN_KEY)){
                margin = config.optInt(MARGIN_KEY);
                if(margin < 0){
                    margin = 0;
                }
            }

            if (config.has(BORDERWIDTH_KEY)){
                borderWidth = config.optInt(BORDERWIDTH_KEY);
                if(borderWidth < 0){
                    borderWidth = 0;
                }
            }

            if (config.has(WIDTH_KEY)){
                width = config.optInt(WIDTH_KEY);
                if(width < 0){
                    width = 0;
                }
            }
            if(config.has(HEIGHT_KEY)){
                height = config.optInt(HEIGHT_KEY);
                if(height < 0){
                    height = 0;
                }
            }

            if (config.has(SCROLLABLE_KEY)){
                this.scrollable = config.optBoolean(SCROLLABLE_KEY);
            }

            // Theme and animation are taken as raw resource ids without checks.
            if (config.has(THEME_KEY)){
                theme = config.optInt(THEME_KEY);
            }

            if (config.has(CORNERRADII_KEY)){
                cornerRadius = config.optDouble(CORNERRADII_KEY);
            }

            if (config.has(ANIMATION_KEY)){
                animation = config.optInt(ANIMATION_KEY);
            }

            if (config.has(BORDERCOLOR_KEY)){
                //get the String
                String borderColorString = config.optString(BORDERCOLOR_KEY);

                if (borderColorString == null){
                    borderColor = DEFAULT_BORDER_COLOR;
                }
                else{

                    //Insert '#' if none present
                    if (borderColorString.length() == 6 || borderColorString.length() == 8 ){
                        borderColorString = '#'+borderColorString;
                    }

                    //Move the alpha from #RRGGBBAA to the front: #AARRGGBB
                    if(borderColorString.length() == 9 && borderColorString.startsWith("#")){
                        borderColorString = "#"+borderColorString.substring(7,9)+borderColorString.substring(1,7);
                    }
                    try{
                        borderColor = Color.parseColor(borderColorString);
                    }
                    catch(Exception ex){
                        logger.d(ex);
                        borderColor = DEFAULT_BORDER_COLOR;
                    }
                }
            }

        }
    }

}

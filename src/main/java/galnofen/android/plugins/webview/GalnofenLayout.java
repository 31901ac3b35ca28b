package galnofen.android.plugins.webview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import galnofen.android.GalnofenException;

/**
 * ViewGroup used for showing the WebView. This class is strongly tied to {@link GalnofenWebViewConfiguration}
 * which is passed to the constructor.
 */
public class GalnofenLayout extends RelativeLayout {

    /**
     * The current contained View
     */
    private View customView;

    /**
     * The title according to the current view
     */
    private String title;

    /**
     * The configuration the layout is drawn from
     */
    private GalnofenWebViewConfiguration galnofenWebViewConfiguration;

    /**
     * ViewGroup which implements the border
     */
    private LinearLayout bgLinearLayout;

    /**
     * LayoutParams which define the rectangle size for the border background
     */
    private LayoutParams bgLayoutParams;

    /**
     * LayoutParams for the content view.
     */
    private LayoutParams contentViewLayoutParams;


    /**
     * The configuration's style is read, and possibly rewritten, by update(). Passing the same
     * configuration elsewhere means it sees the fitted size.
     */
    public GalnofenLayout(Context context, GalnofenWebViewConfiguration config)
            throws GalnofenException {
        super(context);
        this.galnofenWebViewConfiguration = config;
        // This LayoutParams object is created and then discarded. contentViewLayoutParams is set
        // by update() below.
        new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        update();
    }

    public int getScreenHeight(){
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth(){
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * Get the title
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * The layout is recomputed before the superclass handles the change, so the fit uses the new
     * screen dimensions.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        update();
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Only a view that is a child of this layout is removed. Removing the content view clears
     * customView.
     */
    @Override
    public void removeView(View view) {
        if (view != null) {
            if (indexOfChild(view) != -1) {
                removeViewAt(indexOfChild(view));
                if (view == customView) {
                    customView = null;
                }
            }
        }
    }

    /**
     * Set the title
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set a view. If view's parent is null, it will be added.
     *
     * @param view the view
     */
    public void setView(View view) {
        // A view that already has a parent is ignored. Index 0 keeps the content below the border
        // layout, which update() adds at the end.
        if (view.getParent() == null) {
            customView = view;
            addView(customView,0, contentViewLayoutParams);
            update();
        }

    }


    /**
     * Update the Layout of the view, based on {@link ViewGroup.LayoutParams}
     *
     */
    public void setViewLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // A null value leaves the style untouched. Setting 0 for either dimension disables the
        // fit-and-center path, so the style margin is used instead.
        if(layoutParams != null){
            galnofenWebViewConfiguration.getGalnofenWebViewStyle().setHeight(layoutParams.height);
            galnofenWebViewConfiguration.getGalnofenWebViewStyle().setWidth(layoutParams.width);
            update();
        }
    }

    public void unStyle(){
        removeView(bgLinearLayout);
    }

    /**
     * Update & Change the output style
     */
    public void update() {

        //Fixed for Kindle Fire.
        int topOffset = 0;
        // On this model the frame and content are shifted up by 10 pixels.
        if(Build.MODEL.equals("Kindle Fire")){
            topOffset = -10;
        }

        int marginVertical = galnofenWebViewConfiguration.getGalnofenWebViewStyle().getMargin();
        int marginHorizontal = galnofenWebViewConfiguration.getGalnofenWebViewStyle().getMargin();

        int borderWidth = galnofenWebViewConfiguration.getGalnofenWebViewStyle().getBorderWidth();
        float borderWidthF = borderWidth;
        float borderRadiiF = (float)galnofenWebViewConfiguration.getGalnofenWebViewStyle().getCornerRadius();
        // The outer radius grows by the border width so the inner and outer curves stay parallel.
        // For example, radius 8 with border 2 gives an outer radius of 10. A radius of 0 keeps
        // square corners.
        float backgroundRadiiF = borderRadiiF + borderWidth;
        if (borderRadiiF == 0){
            backgroundRadiiF = 0;
        }

        if(bgLinearLayout == null){
            bgLinearLayout = new LinearLayout(getContext());
            bgLinearLayout.setOrientation(LinearLayout.VERTICAL);
        }

        /* Fits a configured width & height into the screen and centers it. */
        if(galnofenWebViewConfiguration.getGalnofenWebViewStyle().getHeight() != 0
                && galnofenWebViewConfiguration.getGalnofenWebViewStyle().getWidth() != 0){

            // The size is scaled only when one dimension reaches the screen size. The aspect ratio
            // is kept, and the axis that overflows more is clamped to the screen minus both
            // borders. For example, on a 1000x800 screen with a 1200x600 size and border 10, the
            // width becomes 980 and the height becomes int(980*0.5)=490.
            if(galnofenWebViewConfiguration.getGalnofenWebViewStyle().getHeight() >= getScreenHeight()
                    || galnofenWebViewConfiguration.getGalnofenWebViewStyle().getWidth() >= getScreenWidth()){

                int originalHeight = galnofenWebViewConfiguration.getGalnofenWebViewStyle().getHeight();
                int originalWidth = galnofenWebViewConfiguration.getGalnofenWebViewStyle().getWidth();

                //Prioritize the overflow based on their overflow proportion. We want to make the overflowing area smaller.
                //Check If ratio of width overflow is greater than ratio of height overflow
                if( ((double)(originalWidth + borderWidth * 2) / getScreenWidth())
                        > (double)(originalHeight + borderWidth * 2) / getScreenHeight()){
                    //Width Prioritized
                    galnofenWebViewConfiguration.getGalnofenWebViewStyle().setWidth(getScreenWidth() - (borderWidth * 2));
                    // This overwrites the stored style, so later calls start from the already
                    // fitted size.
                    galnofenWebViewConfiguration.getGalnofenWebViewStyle().setHeight((int)((getScreenWidth() - (borderWidth * 2)) * ((double)originalHeight/originalWidth)));
                } else {
                    //Height Prioritized
                    galnofenWebViewConfiguration.getGalnofenWebViewStyle().setHeight(getScreenHeight() - (borderWidth * 2));
                    galnofenWebViewConfiguration.getGalnofenWebViewStyle().setWidth((int)((getScreenHeight() - (borderWidth * 2)) * ((double)originalWidth/originalHeight)));
                }
            }
            // These margins center the content, and they replace the configured margin in both
            // directions.
            marginVertical = (getScreenHeight() - galnofenWebViewConfiguration.getGalnofenWebViewStyle().getHeight())/2;
            marginHorizontal = (getScreenWidth() - galnofenWebViewConfiguration.getGalnofenWebViewStyle().getWidth())/2;
        }

        //set the layout to it's parent, same dimension.
        bgLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The border frame sits borderWidth outside the content on every side, so the drawn ring
        // is exactly borderWidth thick.
        bgLayoutParams.setMargins(marginHorizontal - borderWidth, marginVertical - borderWidth + topOffset,
                marginHorizontal - borderWidth, marginVertical - borderWidth + topOffset);


        //create the outerR array from the given value
        float[] outerR = new float[] { backgroundRadiiF, backgroundRadiiF, backgroundRadiiF, backgroundRadiiF,
                backgroundRadiiF, backgroundRadiiF, backgroundRadiiF, backgroundRadiiF };

        RectF inset = new RectF(borderWidthF, borderWidthF, borderWidthF, borderWidthF);

        float[] innerRadii = new float[] { borderRadiiF, borderRadiiF, borderRadiiF, borderRadiiF, borderRadiiF, borderRadiiF, borderRadiiF, borderRadiiF };

        //have the ShapeDrawable with rounded corner and border color
        RoundRectShape rr = new RoundRectShape(outerR, inset, innerRadii);
        ShapeDrawable bg = new ShapeDrawable(rr);
        bg.getPaint().setColor(galnofenWebViewConfiguration.getGalnofenWebViewStyle().getBorderColor());
        bgLinearLayout.setBackgroundDrawable(bg);
        bgLinearLayout.setLayoutParams(bgLayoutParams);

        //set the content view layout params to sit inside the border
        contentViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentViewLayoutParams.setMargins(marginHorizontal, marginVertical + topOffset, marginHorizontal, marginVertical + topOffset);
        if(customView != null){
            customView.setLayoutParams(contentViewLayoutParams);
        }

        // The border layout is attached only once. Later updates just replace its params and
        // background.
        if(bgLinearLayout.getParent() != this){
            addView(bgLinearLayout, getChildCount());
        }
    }

}

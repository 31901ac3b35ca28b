/*
 * Builds the offer-history screen as a vertical stack of a top bar, a history list and a bottom
 * bar, and fills the list from the shared HistoryManager. downloadHistory clears the held history
 * and starts a fetch; refresh either waits on a download already running or shows what is held at
 * once. Fetches report through onHistoryDonwloadComplete, which fills the list or marks the load
 * as failed. release tears down and nulls the children, and the public methods that touch them
 * check for null first.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nativex.advertiser.NetworkConnectionManager;
import com.nativex.common.Log;
import com.nativex.monetization.business.GetOfferHistoryResponseData;
import com.nativex.monetization.interfaces.IHistoryList;
import com.nativex.monetization.listeners.ResponseListener;
import com.nativex.monetization.manager.DialogManager;
import com.nativex.monetization.manager.HistoryManager;
import com.nativex.monetization.manager.ItemManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class HistoryLayout extends LinearLayout
{
    public static final int ID_TOPBAR                                       = 2342;
    public static final int ID_TABLE                                        = 1321;
    public static final int ID_BOTTOMBAR                                    = 5454;

    private OfferwallTopBar topBar                                          = null;
    private ViewGroup tableView                                             = null;
    /**
     * table and tableView point to the same HistoryList: table for its list operations, tableView
     * for adding it as a child and setting its layout params.
     */
    private IHistoryList table                                              = null;
    private OfferwallBottomBar bottomBar                                    = null;

    /**
     * init passes both of these to ScreenDependendSize.setScreensizes with the device screen size
     * before setupLayouts reads their size fields.
     */
    private ScreenDependendSize topbarHeight                                = new ScreenDependendSize(40,40,40,40);
    private ScreenDependendSize bottomBarHeight                             = new ScreenDependendSize(25,35,40,40);

    public HistoryLayout(Context context, DeviceScreenSize screenSize)
    {
        super(context);

        // The order matters: init sets the bar heights that setupLayouts reads, and setupLayouts
        // and setupViews use the views that createViews builds.
        init(screenSize);
        createViews(context, screenSize);
        setupLayouts();
        setupViews();
    }

    private void createViews(Context context, DeviceScreenSize screenSize)
    {
        topBar = new OfferwallTopBar(context, screenSize);

        HistoryList historyList = new HistoryList(context);
        table = historyList;
        tableView = historyList;

        bottomBar = new OfferwallBottomBar(context, screenSize);

        topBar.setId(ID_TOPBAR);
        tableView.setId(ID_TABLE);
        bottomBar.setId(ID_BOTTOMBAR);

        // Adding order is the top-to-bottom order in the vertical layout.
        this.addView(topBar);
        this.addView(tableView);
        this.addView(bottomBar);
    }

    private void init(DeviceScreenSize screenSize)
    {
        ScreenDependendSize.setScreensizes(screenSize,
                topbarHeight,
                bottomBarHeight
        );
    }

    private void setupLayouts()
    {
        // The three weights below add up to this sum (0.1 + 99.8 + 0.1), so the list gets nearly
        // all the space the weights share out, while the bars stay close to their fixed heights.
        this.setWeightSum(100);
        this.setOrientation(LinearLayout.VERTICAL);

        //set the top bar layout
        LinearLayout.LayoutParams topbarLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                topbarHeight.size, 0.1f);

        topBar.setLayoutParams(topbarLayout);

        //set the history list layout
        LinearLayout.LayoutParams tableLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                99.8f);

        tableView.setLayoutParams(tableLayout);

        //set the bottom bar layout
        LinearLayout.LayoutParams bottombarLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                bottomBarHeight.size, 0.1f);

        bottomBar.setLayoutParams(bottombarLayout);
    }

    private void setupViews()
    {
        topBar.setHistorySelected();

        ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_HISTORYLIST_BACKGROUND);

        // Load-more fetches through getHistory, the same path downloadHistory uses, but without
        // clearing what is already held.
        table.setOnLoadMore(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getHistory();
            }
        });
    }

    public void downloadHistory()
    {
        try
        {
            // Clearing first means the fetch starts from an empty history.
            HistoryManager.getInstance().clear();

            // The progress shown here is hidden either by getHistory when offline or by
            // onHistoryDonwloadComplete when a fetch ends.
            if(table != null)table.showProgress(true);

            getHistory();

        }catch(Exception ex)
        {
            Log.d("HistoryLayout: Unexpected exception caught in downloadHistory().");
            ex.printStackTrace();
        }
    }

    public void loadHistory(ItemManager<GetOfferHistoryResponseData> historyManager)
    {
        try
        {
            if(table != null)
            {
                table.loadHistory(historyManager);
            }
        }catch(Exception ex)
        {
            Log.d("HistoryLayout: Unexpected exception caught in loadHistory().");
            ex.printStackTrace();
        }
    }

    public void refresh()
    {
        // If a download is already running, attach the listener to get its result instead of
        // starting another; otherwise show what HistoryManager already holds.
        if(HistoryManager.isDownloading())
        {
            HistoryManager.setOnHistoryDownloadComplete(onHistoryDonwloadComplete);

            if(table != null)table.showProgress(true);
        }else
        {
            loadHistory(HistoryManager.getInstance());
        }
    }

    public void release()
    {
        try
        {
            // Each child is released and then nulled; table and tableView are nulled together
            // because they are the same object.
            if(topBar != null)
            {
                topBar.release();
                topBar = null;
            }

            if(table != null)
            {
                table.release();
                table = null;
                tableView = null;
            }

            if(bottomBar != null)
            {
                bottomBar.release();
                bottomBar = null;
            }

            // Removing the children last detaches them from this layout after each has been
            // released.
            this.removeAllViews();
        }catch(Exception ex)
        {
            Log.d("HistoryLayout: Unexpected exception caught in release().");
            ex.printStackTrace();
        }
    }

    public void setOnRewardClick(final OnClickListener listener)
    {
        if(topBar != null)
        {
            topBar.setRewardsListener(listener);
        }
    }

    public void setOnCloseClick(final OnClickListener listener)
    {
        if(topBar != null)
        {
            topBar.setCloseListener(listener);
        }
    }

    public void setOnLoadMore(OnClickListener listener)
    {
        if(table != null)
        {
            table.setOnLoadMore(listener);
        }
    }

    /**
     * Completion callback shared by refresh and getHistory: it hides the progress first, then on
     * success redraws from HistoryManager and on failure tells the list the load failed.
     */
    ResponseListener onHistoryDonwloadComplete = new ResponseListener()
    {
        @Override
        public void onComplete(boolean successfull)
        {
            try
            {
                if(table != null)table.showProgress(false);

                if(successfull)
                {
                    loadHistory(HistoryManager.getInstance());
                }
                else
                {
                    if(table != null)table.loadMoreFailed();
                }
            }catch(Exception ex)
            {
                Log.e("HistoryLayout: Unexpected exception caught in onHistoryDownloadComplete listener",ex);
            }
        }
    };

    private void getHistory()
    {
        try
        {
            //make sure we have a connection...
            if(!NetworkConnectionManager.getInstance().isConnected())
            {
                // Offline means no callback will come to hide the progress, so it is hidden here
                // before the no-connection dialog opens.
                if(table != null)table.showProgress(false);

                DialogManager.getInstance().showNoNetrowkConnectivityDialog(this.getContext());
            }
            else
            {
                // A fetch already in flight is joined by attaching the listener instead of
                // starting a second download.
                if(HistoryManager.isDownloading())
                {
                    HistoryManager.setOnHistoryDownloadComplete(onHistoryDonwloadComplete);
                }
                else
                {
                    HistoryManager.downloadHistory(this.getContext(), onHistoryDonwloadComplete);
                }
            }
        }catch(Exception ex)
        {
            Log.d("HistoryLayout: Unexpected exception caught in getHistory().");
            ex.printStackTrace();
        }
    }
}

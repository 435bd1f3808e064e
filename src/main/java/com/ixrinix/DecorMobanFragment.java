/*
 * Shows the theme home page: two grids of themes (the "diy" and "best" lists), each under a header
 * row with a count, and, outside English mode, an auto-advancing pager of album banners with an
 * icon indicator. onCreateView builds the views and adapters and then calls initGetData.
 * initGetData sends up to three network requests whose callbacks fill the shared lists, notify the
 * adapters and set per-request done flags. verifyGetInfoComplete waits for all three flags before
 * stamping the pull-to-refresh label and ending the refresh. A Handler runnable turns the pager
 * one page every three seconds, and touch and lifecycle callbacks pause and resume it.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.miraria.control.LoopViewPager;
import com.miraria.lib.viewpagerindicator.IconPageIndicator;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.SystemInfo;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class DecorMobanFragment extends BaseFragment {

    /**
     * Adapters over themeDiyInfos and themeBaseInfos, created in onCreateView and notified by the
     * request callbacks after those lists are refilled.
     */
    DecorCenter.ThemeItemAdapter diyAdapter;
    DecorCenter.ThemeItemAdapter baseAdapter;

    /**
     * Replaced by a new instance each time the album request succeeds; while it is null, the loop
     * runnable stops instead of paging.
     */
    DecorCenter.AlbumPagerAdapter hotPagerAdapter;
    DecorCenter.AlbumItemAdapter albumAdapter;

    GridView diyGridView;
    GridView baseGridView;

    int scrollY;

    /**
     * Style read from SystemInfo at the start of each load and sent in both theme list URLs.
     */
    private String style;

    LoopViewPager hotViewPager;

    IconPageIndicator iconPageIndicator;

    CutItem cutDiy;
    CutItem cutBase;

    PullToRefreshScrollView mPullRefreshScrollView;

    /**
     * Shared by the adapters and the request callbacks, so the grids show whatever the last
     * successful parse put here.
     */
    ArrayList<DecorCenter.DecorThemeInfo> themeDiyInfos = new ArrayList<>();
    ArrayList<DecorCenter.DecorThemeInfo> themeBaseInfos = new ArrayList<>();

    ArrayList<DecorCenter.DecorAlbumInfo> albumInfos = new ArrayList<>();

    /**
     * Per-request completion flags, cleared together by initGetData and set in each request's
     * onStop; verifyGetInfoComplete needs all three.
     */
    boolean isGetDiyThemeInfo = false;
    boolean isGetBaseThemeInfo = false;
    boolean isGetAlbumInfo = false;

    /**
     * Passes the manager on to BaseFragment; the no-argument constructor below is the one the
     * framework calls when it recreates a fragment.
     */
    public DecorMobanFragment(FragmentManager fm) {
        super(fm);
    }

    public DecorMobanFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            // If inflation throws, the method returns null at once and none of the setup below
            // runs.
            v = inflater.inflate(R.layout.fos_decor_moban, null);
        } catch (Exception e) {
            return v;
        }
        initAQuery(v);

        cutDiy = new CutItem(v.findViewById(R.id.cut0), R.string.decor_theme_diy);

        diyGridView = (GridView) v.findViewById(R.id.griddiy);
        baseGridView = (GridView) v.findViewById(R.id.gridbase);

        // Both grids use the same column count, derived from themeWidth, and the same value is
        // sent in the theme list URLs.
        diyGridView.setNumColumns(getColumn(themeWidth));
        baseGridView.setNumColumns(getColumn(themeWidth));

        cutBase = new CutItem(v.findViewById(R.id.cut1), R.string.decor_theme_base);

        hotViewPager = (LoopViewPager) v.findViewById(R.id.moban_viewpager);
        iconPageIndicator = (IconPageIndicator) v.findViewById(R.id.moban_indicator);

        // In English mode the album pager is hidden and never loaded, so the first header gets top
        // padding in its place.
        if (Setting.IsEnglish) {
            hotViewPager.setVisibility(View.GONE);
            iconPageIndicator.setVisibility(View.GONE);
            cutDiy.view.setPadding(0, 32, 0, 0);
        } else {
            hotViewPager.setVisibility(View.VISIBLE);
            iconPageIndicator.setVisibility(View.VISIBLE);
            hotViewPager.setBoundaryCaching(true); //设置左右常驻

            ViewGroup.LayoutParams lp = hotViewPager.getLayoutParams();
            // The pager height is the album height plus two content paddings and two item
            // paddings; with 8 px and 4 px dimensions that adds 16 + 8 = 24 px.
            int paddingContent = (mResources.getDimensionPixelSize(R.dimen.decor_content_padding) * 2 +
                    mResources.getDimensionPixelSize(R.dimen.decor_item_padding) * 2);
            lp.width = hotAlbumWidth;
            lp.height = hotAlbumHeight + paddingContent;

            hotViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Auto-advance pauses while a finger is down and restarts on release;
                    // returning false lets the pager still handle the swipe itself.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        stopLoop();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        startLoop();
                    }
                    return false;
                }
            });
        }

        diyAdapter = new DecorCenter.ThemeItemAdapter(mContext, themeDiyInfos, themeWidth, themeHeight);
        baseAdapter = new DecorCenter.ThemeItemAdapter(mContext, themeBaseInfos, themeWidth, themeHeight);

        // A transparent selector removes the pressed highlight on grid cells.
        diyGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        baseGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        diyGridView.setAdapter(diyAdapter);
        baseGridView.setAdapter(baseAdapter);

        diyGridView.setFocusable(false);
        baseGridView.setFocusable(false);

        mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A manual pull reloads with isUserCache false, so goNetWork receives true for its
                // inverted flag.
                initGetData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        // The first load passes isUserCache true, so goNetWork receives false for that inverted
        // flag.
        initGetData(true);
        return v;
    }

    /**
     * Starts a full reload: it clears the three done flags and halts paging, then sends the diy
     * and best theme requests and, outside English mode, the album request. Results arrive only
     * through the callbacks.
     */
    public void initGetData(boolean isUserCache) {
        isGetDiyThemeInfo = false;
        isGetBaseThemeInfo = false;
        isGetAlbumInfo = false;
        stopLoop();

        style = SystemInfo.getCurrentStyle();
        NetworkUtils.goNetWork(getActivity(),
                DecorCenter.DectorTool.getThemeListURL("diy", null, null, -1, getColumn(themeWidth), style, Setting.getUserInfo(mContext).getmUserName()),
                null, XmlDom.class, !isUserCache, true, new NetworkUtils.NetworkResult<XmlDom>() {

                    @Override
                    public void onStart(String uri) {
                    }

                    @Override
                    public void onStop(String uri) {
                        // The flag is set in onStop, not onSuccess, so completion is tied to this
                        // callback and not to a successful parse.
                        isGetDiyThemeInfo = true;
                        verifyGetInfoComplete();
                    }

                    @Override
                    public void onSuccess(XmlDom t, String uri) {
                        if (t != null) {
                            // parserThemeList clears themeDiyInfos before filling it, so a refresh
                            // replaces the earlier entries.
                            String count = DecorCenter.DectorTool.parserThemeList(t, themeDiyInfos);
                            // A null count leaves the header text as it was.
                            if (count != null)
                                cutDiy.setCount(count);
                            diyAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(NetworkUtils.NetworkFialEnum failEnum, String strInfo, String uri) {

                    }
                });

        NetworkUtils.goNetWork(getActivity(),
                DecorCenter.DectorTool.getThemeListURL("best", null, null, -1, getColumn(themeWidth), style, Setting.getUserInfo(mContext).getmUserName()),
                null, XmlDom.class, !isUserCache, true, new NetworkUtils.NetworkResult<XmlDom>() {

                    @Override
                    public void onStart(String uri) {
                    }

                    @Override
                    public void onStop(String uri) {
                        isGetBaseThemeInfo = true;
                        verifyGetInfoComplete();
                    }

                    @Override
                    public void onSuccess(XmlDom t, String uri) {
                        if (t != null) {
                            // Same flow as the diy request, writing into themeBaseInfos and the
                            // second header.
                            String count = DecorCenter.DectorTool.parserThemeList(t, themeBaseInfos);
                            if (count != null)
                                cutBase.setCount(count);
                            baseAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(NetworkUtils.NetworkFialEnum failEnum, String strInfo, String uri) {

                    }
                });

        // Marked done up front so that in English mode, where no album request is sent,
        // verifyGetInfoComplete waits only for the two theme requests.
        isGetAlbumInfo = true;
        if (!Setting.IsEnglish) {
            isGetAlbumInfo = false;
            // The album request passes DecorSearch.HOME_SUBJECT_CONT, which is 3.
            NetworkUtils.goNetWork(getActivity(), DecorCenter.DectorTool.getThemeAlbumListURL(null, 0, DecorSearch.HOME_SUBJECT_CONT), null, XmlDom.class, !isUserCache, true, new NetworkUtils.NetworkResult<XmlDom>() {

                @Override
                public void onStart(String uri) {
                }

                @Override
                public void onStop(String uri) {
                    isGetAlbumInfo = true;
                    verifyGetInfoComplete();
                }

                @Override
                public void onSuccess(XmlDom t, String uri) {
                    if (t != null) {
                        ArrayList<DecorCenter.DecorAlbumInfo> albumInfos = new ArrayList<>();
                        DecorCenter.DectorTool.parserAlbumList(t, albumInfos, null);

                        // A new adapter is built on every success and the indicator is rebound to
                        // the pager; paging then restarts after initGetData stopped it.
                        hotPagerAdapter = new DecorCenter.AlbumPagerAdapter(mContext, albumInfos, hotAlbumWidth, hotAlbumHeight);
                        hotViewPager.setAdapter(hotPagerAdapter);
                        iconPageIndicator.setViewPager(hotViewPager);
                        startLoop();
                    }
                }

                @Override
                public void onFail(NetworkUtils.NetworkFialEnum failEnum, String strInfo, String uri) {
                }
            });
        }
    }

    void verifyGetInfoComplete() {
        // Calls made before all three flags are set do nothing, so the label update and
        // onRefreshComplete come from the call that finds every flag true.
        if (isGetDiyThemeInfo && isGetBaseThemeInfo && isGetAlbumInfo) {
            // The label shows the current date and time in abbreviated form.
            String label = DateUtils.formatDateTime(mContext,
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            mPullRefreshScrollView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                    mResources.getString(R.string.decor_last_update) + " " + label);
            mPullRefreshScrollView.onRefreshComplete();
        }
    }

    Handler loopHandler = new Handler();

    /**
     * Moves the pager forward one item and re-posts itself through startLoop, giving one page turn
     * every three seconds until stopLoop removes it.
     */
    Runnable loopRunnable = new Runnable() {

        @Override
        public void run() {
            // With no album adapter there is nothing to page, so the runnable cancels itself
            // instead of re-posting.
            if (hotPagerAdapter == null) {
                stopLoop();
            } else {
                int cur = hotViewPager.getCurrentItem();
                hotViewPager.setCurrentItem(cur+1);
                startLoop();
            }
        }
    };

    void startLoop() {
        // Removing first keeps at most one pending runnable, so repeated calls restart the
        // three-second delay instead of stacking extra page turns.
        loopHandler.removeCallbacks(loopRunnable);
        loopHandler.postDelayed(loopRunnable, 3 * 1000);
    }

    void stopLoop() {
        loopHandler.removeCallbacks(loopRunnable);
    }

    /**
     * Paging follows both the platform lifecycle and BaseFragment's own pause and resume hooks,
     * and runs only between a resume and the next pause.
     */
    @Override
    public void onPause() {
        stopLoop();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Started even before albums load; if the adapter is still null, the first run just stops
        // the loop.
        startLoop();
        super.onResume();
    }

    @Override
    void onFragmentResume() {
        startLoop();
        super.onFragmentResume();
    }

    @Override
    void onFragmentPause() {
        stopLoop();
        super.onFragmentPause();
    }

    /**
     * Wraps a section header view that holds a title and a count label.
     */
    public class CutItem {
        View view;
        TextView title;
        TextView countView;

        public CutItem(View view, int titleRes) {
            this.view = view;
            title = (TextView) view.findViewById(R.id.cut_title);
            countView = (TextView) view.findViewById(R.id.cut_count);

            // A titleRes of 0 or less leaves the layout's title text unchanged.
            if (titleRes > 0)
                title.setText(titleRes);
        }

        public void setCount(String countStr) {
            // The count string fills the placeholder of the decor_theme_count resource; a count of
            // "42" is inserted as that argument.
            countView.setText(mResources.getString(R.string.decor_theme_count, countStr));
        }
    }
}

/*
 * Runs the decoration center: a ViewPager of six fragment pages driven by a bottom tab bar, with a
 * title bar whose side buttons and title belong to the page being shown. Launch extras pick the
 * first page, an optional action and a style. Each page change runs through onPageSelected, which
 * slides the tab indicator, updates currentIndex and previousIndex, then calls updateTabs, which
 * pauses the page left and resumes the page shown. The static part serves the pages: DectorTool
 * builds server URLs under Setting.WebRoot and parses XML replies into the small info holders, and
 * the adapters bind those holders to grids, pagers and popups and send clicks to search, detail,
 * wallpaper and font screens. buyTheme and addFriends post requests to the server and report the
 * outcome with toasts.
 */
package com.ixrinix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.miraria.R;
import com.ixrinix.controller.Execute;
import com.miraria.control.CommonDialog;
import com.miraria.data.UserInfo;
import com.miraria.lib.viewpagerindicator.IconPagerAdapter;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.StringUtil;
import com.miraria.mobiletool.SystemInfo;
import com.miraria.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecorCenter extends FragmentActivity implements View.OnClickListener
{
    private View bottomBar;// 底部导航栏
    private ViewPager pager;
    /**
     * previousIndex is the page just left and currentIndex the page shown. onPageSelected copies
     * currentIndex into previousIndex before it takes the new position, and updateTabs then pauses
     * the fragment at previousIndex and resumes the one at currentIndex.
     */
    private int previousIndex = 0;
    ImageView tabIndicator;
    Resources resources;
    TextView titleView;
    /**
     * Page titles indexed by page number, so the array needs an entry for every page the pager can
     * show.
     */
    String [] titles;
    Bitmap commentIcon;
    ImageView titleLeft;
    ImageView titleRight;
    /**
     * Width of one bottom tab in pixels: the screen width split evenly across the tabs. The
     * indicator is this wide and moves in steps of this size.
     */
    int tabWidth;
    int currentIndex = 0;
    LinearLayout bottomContent;
    LinearLayout centerLayout;
    Context context;
    /**
     * One holder per bottom tab, in page order. Its size is also the page count that
     * TabPagerAdapter reports.
     */
    private ArrayList<AppItemHolder> tabItems = new ArrayList<DecorCenter.AppItemHolder>();
    ImageView noneView;
    TabPagerAdapter pagerAdapter;
    boolean unused = false;
    View progressView;
    /**
     * Launch action, taken from DECORCENTER_ACTION or from the middle part of Para. getAction
     * clears it on the first read.
     */
    String action;
    /** Style part of the "Para" extra: "windows", "android" or "null". */
    String style;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fos_decor_main);
        Intent intent = getIntent();
        if(intent != null){
            // Para is parsed after DECORCENTER_WHICH, so a page number in Para overrides the
            // extra. previousIndex then copies the final page, so the first updateTabs pauses and
            // resumes that same page.
            currentIndex = intent.getIntExtra("DECORCENTER_WHICH", 0);
            action = intent.getStringExtra("DECORCENTER_ACTION");
            String para = intent.getStringExtra("Para");
            if(para != null){
                parsePara(para);
            }
            previousIndex = currentIndex;
        }
        // Setting is initialised only while int10 is still 0. The call comes before Setting values
        // such as ScreenWidth are read further down.
        if (Setting.int10 == 0) {
            Setting.InitSettingPara(this);
        }
        
        context = getApplicationContext();
        resources = getResources();
        progressView = findViewById(R.id.progress);
        noneView = (ImageView) findViewById(R.id.none);
        pager = (ViewPager) findViewById(R.id.tabpager);
        
        titles = resources.getStringArray(R.array.decor_main_titles);
        titleView = (TextView) findViewById(R.id.title);
        titleLeft = (ImageView) findViewById(R.id.title_left);
        titleRight = (ImageView) findViewById(R.id.title_right);
        commentIcon = Setting.readBitMap(context, R.drawable.fos_dc_comment);
        bottomBar = findViewById(R.id.main_bottom);
        bottomContent = (LinearLayout) findViewById(R.id.main_bottom_content);
        centerLayout = (LinearLayout)findViewById(R.id.center_linearlayout);
        // The center layout stays hidden.
        centerLayout.setVisibility(View.GONE);
        
        //底部栏
        tabIndicator = (ImageView)findViewById(R.id.img_tab_now);
        String [] tabTitles = resources.getStringArray(R.array.decor_main_tabs);
        int iconSize = resources.getDimensionPixelSize(R.dimen.decor_icon_size);
        // Each tab gets equal weight in the bottom bar (width 0, weight 1). Its icon is forced
        // square at decor_icon_size, and its click listener carries its index, which is also its
        // page number. Icons load from the names fos_dc_tabs0, fos_dc_tabs1 and so on, each with
        // an "_p" variant for the selected state. The label is white when normal and yellow when
        // selected.
        for(int i=0; i<tabTitles.length; i++){
            View view = LayoutInflater.from(context).inflate(R.layout.fos_common_icon_item, null);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            param.gravity=Gravity.CENTER_HORIZONTAL;
            AppItemHolder tabItem = new AppItemHolder(getApplicationContext(), view,"fos_dc_tabs" + i,tabTitles[i]);
            ViewGroup.LayoutParams layoutParams = tabItem.iconView.getLayoutParams();
            layoutParams.height = iconSize;
            layoutParams.width = iconSize;
            tabItem.setTextColors(Color.WHITE, Color.YELLOW);
            tabItem.iconView.setLayoutParams(layoutParams);
            view.setOnClickListener(new TabClickListener(i));
            tabItems.add(tabItem);
            bottomContent.addView(view, param);
        }
        
        // The tab array must not be empty, because the width is divided by its size. With
        // ScreenWidth 720 and six tabs, each tab and the indicator are 120 pixels wide; integer
        // division drops any remainder.
        tabWidth = Setting.ScreenWidth/tabItems.size();
        ViewGroup.LayoutParams param =  tabIndicator.getLayoutParams();
        param.width = tabWidth;
        tabIndicator.setLayoutParams(param);
        // The listener is attached before setCurrentItem below, so a jump to the launch page
        // reaches onPageSelected as well.
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new TabPagerAdapter(fragmentManager);
        pager.setAdapter(pagerAdapter);
        showPager();
        
        titleLeft.setOnClickListener(new TitleClickListener(true));
        titleRight.setOnClickListener(new TitleClickListener(false));
        // The jump to the launch page happens before updateTabs and updateTitle, so both read the
        // final currentIndex. The explicit calls also cover a launch on page 0, where the current
        // page does not change and no page-selected event is raised.
        pager.setCurrentItem(currentIndex);
        updateTabs();
        updateTitle();
        // Registered here and unregistered in onDestroy, so the pair spans the activity's whole
        // life.
        registerReceiver(loginReceiver, new IntentFilter("login"));
        // The guide pages are shown once, on the first start; FlashWindow sets hasShowedFlashWindow.
        if (!Setting.hasShowedFlashWindow) {
            startActivity(new Intent(this, FlashWindow.class));
        }
    }
    
    /**
     * A "login" broadcast rebuilds the center so that page 5 becomes the logged-in task page. When
     * that page is up, DecorTaskFragmentUnLogined does the same itself, on page 5.
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            // An attached task page handles the login itself. Otherwise the activity closes and
            // reopens on the same page, which builds a new TabPagerAdapter that picks the task
            // fragment for the new login state.
            if(!pagerAdapter.taskFragment.isAdded()){
                finish();
                go_DecorCenter(DecorCenter.this, currentIndex);
            }
        }
    };
    
    /**
     * "Para" comes from com.miraria.control.DecorCenter as which_style or which_action_style, and
     * from NotifyService as style_FragmentName, which opens that fragment in DecorMineMainActivity
     * over the task page.
     */
    void parsePara(String para){
        // Traces: "3_windows" gives page 3 and style windows; "2_favor:album_android" gives page
        // 2, action favor:album and style android; "3" sets only the page. Parts between the
        // second and the last are ignored, and an action cannot itself contain an underscore.
        String[] paras = para.split("_");
        try{
            currentIndex = Integer.parseInt(paras[0]);
            if(paras.length > 2){
                action = paras[1];
            }
            if(paras.length > 1){
                style = paras[paras.length - 1];
            }
        }catch(NumberFormatException e){
            if(paras.length > 1){
                style = paras[0];
                currentIndex = 5;
                Intent intent = new Intent(this, DecorMineMainActivity.class);
                intent.putExtra("fragment", paras[1]);
                intent.putExtra("username", Setting.getUserInfo(this).mUserName);
                startActivity(intent);
            }
        }
    }
    
    /**
     * Windows style when the launch named it, otherwise the style of the decoration center.
     */
    public boolean isWindowsStyle(){
        // The string "null" counts as no style, as in Para "2_null". In that case the decoration
        // center's own setting decides.
        if(style == null || style.equals("null")){
            return SystemInfo.isWindowsStyleToDecorCenter();
        }
        return style.equals("windows");
    }
    
    /**
     * The launch action, handed out once (DecorThemeFragment opens its album tab on "favor:album").
     */
    public String getAction(){
        // A second call returns null.
        String result = action;
        action = null;
        return result;
    }
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{  
        
        @Override  
        public void onPageScrollStateChanged(int arg0)  
        {  
        }  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2)  
        {  
        }  
        @Override  
        public void onPageSelected(int position)  
        {  
            // Both offsets are computed before currentIndex changes. With tabWidth 120, a move
            // from page 2 to page 4 slides the indicator from 240 to 480 pixels, and fillAfter
            // keeps it at 480 after the 150 ms run.
            int toX = tabWidth * position;
            int fromX = tabWidth * currentIndex;
            Animation animation = new TranslateAnimation(fromX, toX, 0f, 0f);
            previousIndex = currentIndex;
            currentIndex = position;
            // Page 1 hides the bottom bar, and the indicator inside it, so no slide is started for
            // it.
            if(position == 1){
                // 样式DIY页隐藏底部栏
                updateTabs();
                updateTitle();
                setTabContentVisibility(View.GONE);
            }else{
                updateTabs();
                updateTitle();
                setTabContentVisibility(View.VISIBLE);
                animation.setFillAfter(true);
                animation.setDuration(150);
                tabIndicator.startAnimation(animation);
            }
        }  
    }
    
    /**
     * Sizes two previews side by side. The width is the screen minus decor_padding on both sides,
     * halved, and the height is that width times about 5/3. With ScreenWidth 720 and padding 20
     * this gives (720-40)/2 = 340 wide and (int)(340*1.6666666) = 566 high.
     */
    public static int[] getPreviewSize(Context context){
        int horizontal = context.getResources().getDimensionPixelSize(R.dimen.decor_padding)*2;
        int width = (Setting.ScreenWidth-horizontal)/2;
        int height = (int) (width*1.6666666f);
        
        return new int[]{width, height};
    }
    
    void updateTabs(){
        // The selected state follows currentIndex only; every other tab goes back to its normal
        // icon and colour.
        for(int i=0; i<tabItems.size(); i++){
            AppItemHolder holder = tabItems.get(i);
            if(i == currentIndex){
                holder.setSelected(true);
            }else{
                holder.setSelected(false);
            }
        }
        
        // The pause hook runs before the resume hook. When both indices are the same, the same fragment gets
        // both calls in that order.
        Fragment fragment = pagerAdapter.getItem(previousIndex);
        // The pause hook runs only on a fragment that is already attached. The title buttons below
        // are set even for a page that is not yet attached. A resource id of 0 or less hides a
        // button but keeps its space (INVISIBLE), so the title does not shift.
        if(fragment != null && fragment instanceof BaseFragment && fragment.isAdded()){
            ((BaseFragment)fragment).onFragmentPause();
        }
        
        fragment = pagerAdapter.getItem(currentIndex);
        if(fragment != null && fragment instanceof BaseFragment){
            BaseFragment bFragment = (BaseFragment) fragment;
            int left = bFragment.getTitleLeftResources();
            if(left>0){
                titleLeft.setImageResource(left);
                titleLeft.setVisibility(View.VISIBLE);
            }else{
                titleLeft.setVisibility(View.INVISIBLE);
            }
            
            int right = bFragment.getTitleRightResources();
            if(right>0){
                titleRight.setImageResource(right);
                titleRight.setVisibility(View.VISIBLE);
            }else{
                titleRight.setVisibility(View.INVISIBLE);
            }
            if(bFragment.isAdded()){
                bFragment.onFragmentResume();
            }
        }
    }
    
    void updateTitle(){
        // titles must have an entry at currentIndex.
        titleView.setText(titles[currentIndex]);
    }

    @Override
    public void onClick(View v)
    {
        
    }
    
    /**
     * Hides the progress and empty views and shows the pager. onCreate calls it once, before the
     * first page is picked.
     */
    void showPager(){
        progressView.setVisibility(View.GONE);
        noneView.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
    }
    
    /**
     * Clears AQuery's bitmap cache and unregisters the login receiver before the superclass tears
     * down the activity.
     */
    @Override
    protected void onDestroy(){
        BitmapAjaxCallback.clearCache();
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed(){
        // Back goes to the current page first. The exit dialog asks only when that page's
        // backPressed returns false. On a page that is not a BaseFragment, back has no effect.
        Fragment fragment = pagerAdapter.getItem(currentIndex);
        if(fragment != null && fragment instanceof BaseFragment){
            if(!((BaseFragment)fragment).backPressed()){
                new CommonDialog(this).setTitle(Setting.GetText(this, "Tips"))
                .setMessage(getString(R.string.decor_exit))
                .setPositiveButton(Setting.GetText(this, "Confirm"), new ExitConfirmListener())
                .setNegativeButton(Setting.GetText(this, "Cancel"), new ExitCancelListener()).show();
            }
        }
    }
    
    /**
     * Opens the decoration center on page which, without an action.
     */
    public static void go_DecorCenter(Context context, int which){
    	go_DecorCenter(context, which, null);
    }
    
    /**
     * Starts DecorCenter on page which. action reaches the pages as DECORCENTER_ACTION and
     * through getAction().
     */
    public static void go_DecorCenter(Context context, int which, String action){
    	Intent intent = new Intent();
        intent.putExtra("DECORCENTER_WHICH", which);
        intent.putExtra("DECORCENTER_ACTION", action);
        intent.setClass(context, DecorCenter.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as a service or the application context.
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    
    /**
     * Page order: 0 DecorMobanFragment, 1 StyleDiy, 2 DecorThemeFragment, 3
     * DecorWallpaperFragment, 4 DecorFontFragment, 5 the task page. The fragments are built once
     * here, and getItem returns the same instances. updateTabs, onBackPressed, changeTitleIcon and
     * the title listeners use them to reach the page the pager shows.
     */
    class TabPagerAdapter extends FragmentPagerAdapter{

        DecorMobanFragment mobanFragment;
        DecorThemeFragment themeFragment;
        DecorWallpaperFragment wallpaperFragment;
        StyleDiy styleFragment;
        DecorFontFragment fontFragment;
        BaseFragment taskFragment;
        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
            mobanFragment = new DecorMobanFragment(fm);
            themeFragment = new DecorThemeFragment(fm);
            wallpaperFragment = new DecorWallpaperFragment(fm);
            styleFragment = new StyleDiy(fm);
            fontFragment = new DecorFontFragment(fm);
            // The task page follows the login state; the "login" broadcast reopens the center on it.
            taskFragment = Setting.isLogined(DecorCenter.this)
                    ? new DecorTaskInfoFragment(Setting.getUserInfo(DecorCenter.this))
                    : new DecorTaskFragmentUnLogined(fm);
            
        }

        @Override
        public Fragment getItem(int position)
        {
            // Positions outside 0 to 5 give null. The callers here check for null or use
            // instanceof before using the result.
            if(position == 0){
                return mobanFragment;
            }else if(position == 1){
                return styleFragment;
            }else if(position == 2){
                return themeFragment;
            }else if(position == 3){
                return wallpaperFragment;
            }else if(position == 4){
                return fontFragment;
            }else if(position == 5){
                return taskFragment;
            }
            return null;
        }

        @Override
        public int getCount()
        {
            // The page count follows the tab count, so each tab has one page.
            return tabItems.size();
        }
    }
    
    public class TabClickListener implements View.OnClickListener{
        private int index = 0;
        
        public TabClickListener(int index){
            this.index = index;
        }
        
        @Override
        public void onClick(View v){
            // The only click ignored is a click on tab 0 while page 0 is showing. Every other
            // click moves the pager, and the move updates tabs and title through onPageSelected.
            if(index != 0 || currentIndex != index){
                pager.setCurrentItem(index);
            }
        }
    }
    
    /**
     * Builds a popup grid of theme types from decor_theme_types. The array may hold at most ten
     * entries, one per icon. Each type gets id 259 plus its index, so the third type gets 261.
     * Each type also carries the category passed in, for the search its click starts.
     */
    public static PopupWindow getThemeStyleSelect(Context context, String category){
        View popwindow = LayoutInflater.from(context).inflate(R.layout.fos_decor_style_select, null);
        GridView gridBase = (GridView) popwindow.findViewById(R.id.gridbase);
        
        ArrayList<StyleInfo> infos = new ArrayList<DecorCenter.StyleInfo>();
        String[] titles = context.getResources().getStringArray(R.array.decor_theme_types);
        int [] drawables = new int[]{R.drawable.fos_dc_fl01,R.drawable.fos_dc_fl02,
                R.drawable.fos_dc_fl03,R.drawable.fos_dc_fl04,R.drawable.fos_dc_fl05,
                R.drawable.fos_dc_fl06,R.drawable.fos_dc_fl07,R.drawable.fos_dc_fl08,
                R.drawable.fos_dc_fl09,R.drawable.fos_dc_fl10};
        
        for(int i=0; i<titles.length; i++){
            StyleInfo info = new StyleInfo();
            info.iconRes = drawables[i];
            info.id = 259+i;
            info.title = titles[i];
            info.category = category;
            infos.add(info);
        }
        
        // On older platform versions, outside touches dismiss a PopupWindow only when it has a
        // background, hence the empty BitmapDrawable alongside the focusable and outside-touchable
        // flags.
        PopupWindow popWindow = new PopupWindow(popwindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        
        StyleAdapter styleAdapter = new StyleAdapter(context, infos);
        styleAdapter.setPopupWindow(popWindow);
        // The grid has two rows: ten types give five columns, and an odd count rounds the column
        // count down.
        gridBase.setNumColumns(titles.length/2);
        gridBase.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridBase.setAdapter(styleAdapter);
        return popWindow;
    }
    
    /**
     * Wallpaper types come from decor_wallpaper_types, at most twelve entries for the twelve
     * icons. Each key is a letter by position followed by the title: the first type gets "a" plus
     * its title, the third gets "c" plus its title. The key goes to the wallpaper album on click.
     */
    public static PopupWindow getWallpaperStyleSelect(Context context){
        View popwindow = LayoutInflater.from(context).inflate(R.layout.fos_decor_style_select, null);
        GridView gridBase = (GridView) popwindow.findViewById(R.id.gridbase);
        
        ArrayList<StyleInfo> infos = new ArrayList<DecorCenter.StyleInfo>();
        String[] titles = context.getResources().getStringArray(R.array.decor_wallpaper_types);
        int [] drawables = new int[]{R.drawable.fos_dc_fl04,R.drawable.fos_dc_fl05,
                R.drawable.fos_dc_fl03,R.drawable.fos_dc_fl01,R.drawable.fos_dc_fl12,
                R.drawable.fos_dc_fl02,R.drawable.fos_dc_fl10,R.drawable.fos_dc_fl11,
                R.drawable.fos_dc_fl13,R.drawable.fos_dc_fl14,R.drawable.fos_dc_fl06,
                R.drawable.fos_dc_fl08};
        
        for(int i=0; i<titles.length; i++){
            StyleInfo info = new StyleInfo();
            info.iconRes = drawables[i];
            info.title = titles[i];
            info.key = ((char)('a'+i)) + titles[i];
            infos.add(info);
        }
        
        PopupWindow popWindow = new PopupWindow(popwindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        
        WallpaperTypeAdapter styleAdapter = new WallpaperTypeAdapter(context, infos);
        styleAdapter.setPopupWindow(popWindow);
        gridBase.setNumColumns(titles.length/2);
        gridBase.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridBase.setAdapter(styleAdapter);
        return popWindow;
    }

    /**
     * Holds the whole text of a Functions reply, as parserFunction reads it.
     */
    public static class DecorFunctionInfo{
       String result;
    }
    
    /**
     * One comment from GetCommentList, filled by parseCommentList.
     */
    public static class DecorReviewInfo{
       String nickName;
       String date;
       String content;
       String id;
    }
    
    /**
     * One entry of a type popup. Theme types use id and category, wallpaper types use key, and
     * both show title and iconRes.
     */
    public static class StyleInfo{
        String title;
        String key;
        String category;
        int iconRes;
        int id;
     }
    
    /**
     * A subject from an album list. A non-null dir marks a wallpaper subject. style is the
     * category given to parserAlbumList, not a field of the reply.
     */
    public static class DecorAlbumInfo{
        String imgUrl;
        String title;
        String content;
        String dir;
        String key;
        String style;
    }
    
    /**
     * A theme list entry. It is reused for fonts, where only title and imageUrl are set.
     */
    public static class DecorThemeInfo{
        String imageUrl;
        String title;
        String packageName;
        String id;
        String resource;
    }
    
    /**
     * Filled by parserDetailList, where some fields take other reply names: cue from content, ding
     * from Attention, headerUrl from FilePath. modou is the price in coins that buyTheme compares
     * with the balance.
     */
    public static class DecorDetailInfo{
       String id;
       String title;
       String cue;
       String ding;
       String keyword;
       String nickName;
       String userName;
       String downloadNum;
       String fileSize;
       String publishDate;
       String packageName;
       String resource;
       String headerUrl;
       String status;
       int isFavorites;
       int modou;

    }
    
    /**
     * What buyTheme needs from a theme detail.
     */
    public static class PayInfo{
       String id;
       String packageName;
       String resource;
       String status;
       int modou;
       
       /**
        * The fields are copied at construction. When buyTheme sets status to "buy", only this
        * PayInfo changes, not the detail it came from.
        */
       public PayInfo(DecorDetailInfo detail){
           id = detail.id;
           packageName = detail.packageName;
           resource = detail.resource;
           status = detail.status;
           modou = detail.modou;
       }
    }
    
    /**
     * sImageUrl is the small image shown in grids and oImageUrl the full one. parserWallpaperList
     * builds both.
     */
    public static class DecorWallpaperInfo{
       public String parentDirName;
       public String dirName;
       public String photoName;
       public String downloadNum;
       public String sImageUrl;
       public String oImageUrl;
    }
    
    /**
     * Static helpers that inflate item layouts, build server URLs under Setting.WebRoot and parse
     * XML replies into the holders above.
     */
    public static class DectorTool{
    
        public static LinearLayout inflateAlbumItem(Context context){
            return (LinearLayout)LayoutInflater.from(context).inflate(R.layout.fos_decor_item_album, null);
        }
        
        /**
         * Album item with R.id.album_bottom hidden; AlbumPagerAdapter uses this form.
         */
        public static LinearLayout inflateAlbumItemNoBottom(Context context){
            LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.fos_decor_item_album, null);
            layout.findViewById(R.id.album_bottom).setVisibility(View.GONE);
            return layout;
        }
        
        public static LinearLayout createThemeView(Context context){
            return (LinearLayout)LayoutInflater.from(context).inflate(R.layout.fos_decor_item_theme, null);
        }
        
        public static LinearLayout createWallpaperView(Context context){
            return (LinearLayout)LayoutInflater.from(context).inflate(R.layout.fos_decor_item_wallpaper, null);
        }
        
        public static ViewGroup inflateIconItem(Context context){
            return (ViewGroup)LayoutInflater.from(context).inflate(R.layout.fos_common_icon_item_s, null);
        }
        
        /**
         * Argument names differ from query names: style is sent as type, type as color, keyword as
         * key and category as style. Null strings and negative numbers are left out. For example,
         * only page 0 and pageSize 20 give WebRoot + "tools/GetThemeList.aspx?page=0&pagesize=20".
         */
        public static String getThemeListURL(String style, String type, String keyword, int page, int pageSize, String category, String userName){
            ArrayList<String> params = new ArrayList<String>();
            if(style != null){
                params.add("type="+Setting.UrlEncode(style));
            }
            if(type != null){
                params.add("color="+Setting.UrlEncode(type));
            }
            if(keyword != null){
                params.add("key="+Setting.UrlEncode(keyword));
            }
            if(page >= 0){
                params.add("page="+page);
            }
            if(pageSize >= 0){
                params.add("pagesize="+pageSize);
            }
            
            if(category != null){
                params.add("style="+Setting.UrlEncode(category));
            }
            if(userName != null){
                params.add("UserName="+Setting.UrlEncode(userName));
            }
            
            StringBuffer result = new StringBuffer();
            result.append(Setting.WebRoot+"tools/GetThemeList.aspx");
            // The first kept parameter gets "?" and each later one "&". Any subset of parameters
            // therefore forms a valid query, and none at all leaves the bare path.
            for(int i=0; i<params.size(); i++){
                String s = params.get(i);
                if(i == 0){
                    result.append("?"+s);
                }else{
                    result.append("&"+s);
                }
            }
            return result.toString();
        }
        
        /**
         * The category is sent as style, then page and pagesize follow; null or negative values
         * are skipped.
         */
        public static String getThemeAlbumListURL(String category, int page, int pageSize){
            ArrayList<String> params = new ArrayList<String>();
            if(category != null){
                params.add("style="+Setting.UrlEncode(category));
            }
            if(page >= 0){
                params.add("page="+page);
            }
            if(pageSize >= 0){
                params.add("pagesize="+pageSize);
            }
            
            StringBuffer result = new StringBuffer();
            result.append(Setting.WebRoot+"tools/GetThemeSubjectList.aspx");
            for(int i=0; i<params.size(); i++){
                String s = params.get(i);
                if(i == 0){
                    result.append("?"+s);
                }else{
                    result.append("&"+s);
                }
            }
            return result.toString();
        }
        
        /**
         * For example, page 2 with pageSize -1 gives WebRoot +
         * "tools/GetWallPaperSubjectList.aspx?page=2".
         */
        public static String getWallpaperAlbumListURL(int page, int pageSize){
            ArrayList<String> params = new ArrayList<String>();
            if(page >= 0){
                params.add("page="+page);
            }
            if(pageSize >= 0){
                params.add("pagesize="+pageSize);
            }
            
            StringBuffer result = new StringBuffer();
            result.append(Setting.WebRoot+"tools/GetWallPaperSubjectList.aspx");
            for(int i=0; i<params.size(); i++){
                String s = params.get(i);
                if(i == 0){
                    result.append("?"+s);
                }else{
                    result.append("&"+s);
                }
            }
            return result.toString();
        }
        
        /**
         * Only the page size is sent. A negative value gives the bare path.
         */
        public static String getKeywordListURL(int pageSize){
            ArrayList<String> params = new ArrayList<String>();
            if(pageSize >= 0){
                params.add("pagesize="+pageSize);
            }
            
            StringBuffer result = new StringBuffer();
            result.append(Setting.WebRoot+"tools/GetKeywordList.aspx");
            for(int i=0; i<params.size(); i++){
                String s = params.get(i);
                if(i == 0){
                    result.append("?"+s);
                }else{
                    result.append("&"+s);
                }
            }
            return result.toString();
        }
        
        /**
         * The category is sent encoded as type, ahead of page and pagesize.
         */
        public static String getWallpaperListURL(String category, int page, int pageSize){
            ArrayList<String> params = new ArrayList<String>();
            if(category != null){
                params.add("type="+Setting.UrlEncode(category));
            }
            if(page >= 0){
                params.add("page="+page);
            }
            if(pageSize >= 0){
                params.add("pagesize="+pageSize);
            }
            
            StringBuffer result = new StringBuffer();
            result.append(Setting.WebRoot+"tools/GetWallpaperList.aspx");
            for(int i=0; i<params.size(); i++){
                String s = params.get(i);
                if(i == 0){
                    result.append("?"+s);
                }else{
                    result.append("&"+s);
                }
            }
            return result.toString();
        }
        
        /**
         * Images of one wallpaper subject dir; null or negative values are left out.
         */
        public static String getGetWallPaperSubjectImageListURL(String dir, int page, int pageSize){
            ArrayList<String> params = new ArrayList<String>();
            if(dir != null){
                params.add("dir="+Setting.UrlEncode(dir));
            }
            if(page >= 0){
                params.add("page="+page);
            }
            if(pageSize >= 0){
                params.add("pagesize="+pageSize);
            }
            
            StringBuffer result = new StringBuffer();
            result.append(Setting.WebRoot+"tools/GetWallPaperSubjectImageList.aspx");
            for(int i=0; i<params.size(); i++){
                result.append((i == 0 ? "?" : "&")+params.get(i));
            }
            return result.toString();
        }
        
        /**
         * For package p this gives WebRoot + "ThemeFile/p/Thumb/s_01.jpg". The package name is
         * appended without encoding, and parserThemeList uses this URL for list thumbnails.
         */
        public static String themeSmallThumbUrl(String packageName){
            StringBuilder result = new StringBuilder();
            result.append(Setting.WebRoot+"ThemeFile/");
            result.append(packageName);
            result.append("/Thumb/s_01.jpg");
            return result.toString();
        }
        
        /**
         * The preview images 01.jpg and 03.jpg sit in the same Thumb folder as the small
         * thumbnail.
         */
        public static String getPreviewImageURL(String packageName){
            StringBuilder result = new StringBuilder();
            result.append(Setting.WebRoot+"ThemeFile/");
            result.append(packageName);
            result.append("/Thumb/01.jpg");
            return result.toString();
        }
        
        public static String getPreviewImage1URL(String packageName){
            StringBuilder result = new StringBuilder();
            result.append(Setting.WebRoot+"ThemeFile/");
            result.append(packageName);
            result.append("/Thumb/03.jpg");
            return result.toString();
        }
        
        /**
         * The path is Resource/dir/parentDir/small/hh_photoName.jpg, so ("A", "B", "p") gives
         * WebRoot + "Resource/A/B/small/hh_p.jpg". parserWallpaperList passes its parent dir name
         * as dir and its dir name as parentDir.
         */
        public static String resourceSmallUrl(String dir, String parentDir, String photoName){
            StringBuilder result = new StringBuilder();
            result.append(Setting.WebRoot+"Resource/");
            result.append(dir);
            result.append("/");
            result.append(parentDir);
            result.append("/small/hh_");
            result.append(photoName);
            result.append(".jpg");
            return result.toString();
        }
        
        /**
         * Same path as resourceSmallUrl without the small/hh_ part, giving the full image.
         */
        public static String resourceUrl(String dir, String parentDir, String photoName){
            StringBuilder result = new StringBuilder();
            result.append(Setting.WebRoot+"Resource/");
            result.append(dir);
            result.append("/");
            result.append(parentDir);
            result.append("/");
            result.append(photoName);
            result.append(".jpg");
            return result.toString();
        }
        
        /**
         * Subject wallpapers live under Resource/WallPaperSubject/dir, with the small copy in
         * small/ and prefixed hh_.
         */
        public static String wallpaperSubjectSmallUrl(String dir, String photoName){
            StringBuilder result = new StringBuilder();
            result.append(Setting.WebRoot+"Resource/WallPaperSubject/");
            result.append(dir);
            result.append("/small/hh_");
            result.append(photoName);
            result.append(".jpg");
            return result.toString();
        }
        
        public static String wallpaperSubjectUrl(String dir, String photoName){
            StringBuilder result = new StringBuilder();
            result.append(Setting.WebRoot+"Resource/WallPaperSubject/");
            result.append(dir);
            result.append("/");
            result.append(photoName);
            result.append(".jpg");
            return result.toString();
        }
        
        /**
         * The subject's preview.png. Album adapters fall back to it when an album has no imgUrl.
         */
        public static String getWallpaperAlbumURL(String dir){
            StringBuilder result = new StringBuilder();
            result.append(Setting.WebRoot+"Resource/WallPaperSubject/");
            result.append(dir);
            result.append("/preview.png");
            return result.toString();
        }
        
        /**
         * Sends only page and pagesize, each left out when negative.
         */
        public static String getFontListURL(int page, int pageSize){
            ArrayList<String> params = new ArrayList<String>();
            if(page >= 0){
                params.add("page="+page);
            }
            if(pageSize >= 0){
                params.add("pagesize="+pageSize);
            }
            
            StringBuffer result = new StringBuffer();
            result.append(Setting.WebRoot+"tools/GetFontList.aspx");
            for(int i=0; i<params.size(); i++){
                String s = params.get(i);
                if(i == 0){
                    result.append("?"+s);
                }else{
                    result.append("&"+s);
                }
            }
            return result.toString();
        }
        
        /**
         * The caller encodes the name; parserFontList passes it through Setting.UrlEncode.
         */
        public static String fontPreviewUrl(String fontName){
            StringBuilder result = new StringBuilder();
            result.append(Setting.WebRoot+"Resource/Fonts/");
            result.append(fontName);
            result.append(".jpg");
            return result.toString();
        }
        
        /**
         * The id is appended without encoding.
         */
        public static String getDetailURL(String id, Context context){
            ArrayList<String> params = new ArrayList<String>();
            if(id != null){
                params.add("id="+id);
            }
            // The user gives the favourite and bought state of the theme.
            String userName = Setting.getUserInfo(context).mUserName;
            if(userName != null){
                params.add("UserName="+Setting.UrlEncode(userName));
            }
            
            StringBuffer result = new StringBuffer();
            result.append(Setting.WebRoot+"tools/GetThemeDetail.aspx");
            for(int i=0; i<params.size(); i++){
                String s = params.get(i);
                if(i == 0){
                    result.append("?"+s);
                }else{
                    result.append("&"+s);
                }
            }
            return result.toString();
        }
        
        /**
         * The id goes in unencoded, as in getDetailURL.
         */
        public static String getReviewURL(String id, int page, int pageSize){
            ArrayList<String> params = new ArrayList<String>();
            if(id != null){
                params.add("id="+id);
            }
            if(page >= 0){
                params.add("page="+page);
            }
            if(pageSize >= 0){
                params.add("pagesize="+pageSize);
            }
            
            StringBuffer result = new StringBuffer();
            result.append(Setting.WebRoot+"tools/GetCommentList.aspx");
            for(int i=0; i<params.size(); i++){
                String s = params.get(i);
                if(i == 0){
                    result.append("?"+s);
                }else{
                    result.append("&"+s);
                }
            }
            return result.toString();
        }
        
        /**
         * Values are appended as given, without encoding; null ones are left out. The parameters
         * keep the order function, para1, para2, para3, para4.
         */
        public static String getFunctionsURL(String function, String para1, String para2, String para3, String para4){
            ArrayList<String> params = new ArrayList<String>();
            if(function != null){
                params.add("function="+function);
            }
            if(para1 != null){
                params.add("para1="+para1);
            }
            if(para2 != null){
                params.add("para2="+para2);
            }
            if(para3 != null){
                params.add("para3="+para3);
            }
            if(para4 != null){
                params.add("para4="+para4);
            }
            
            StringBuffer result = new StringBuffer();
            result.append(Setting.WebRoot+"tools/Functions.aspx");
            for(int i=0; i<params.size(); i++){
                String s = params.get(i);
                if(i == 0){
                    result.append("?"+s);
                }else{
                    result.append("&"+s);
                }
            }
            return result.toString();
        }
        
        /**
         * Same fields as getFunctionsURL, less para4, as a map for a request body. Null values are
         * left out rather than stored.
         */
        public static Map<String, Object> getFunctionsParams(String function, String para1, String para2, String para3){
            // A HashMap, so the parameter order is not kept.
            Map<String, Object> params = new HashMap<String, Object>();
            if(function != null){
                params.put("function", function);
            }
            if(para1 != null){
                params.put("para1", para1);
            }
            if(para2 != null){
                params.put("para2", para2);
            }
            if(para3 != null){
                params.put("para3", para3);
            }
            return params;
        }
        
        /**
         * Clears the caller's list and refills it in place, so an adapter holding the same list
         * sees the new entries. Returns the reply's count text as a string.
         */
        public static String parserThemeList(XmlDom dom, ArrayList<DecorThemeInfo> list){
            String count = dom.text("count");
            List<XmlDom> nodes = dom.tags("theme");
            list.clear();
            for(XmlDom node : nodes){
                DecorThemeInfo info = new DecorThemeInfo();
                info.title = node.text("title");
                info.packageName = node.text("package");
                info.id = node.text("id");
                info.imageUrl = themeSmallThumbUrl(info.packageName);
                info.resource = node.text("resource");
                list.add(info);
            }
            return count;
        }
        
        /**
         * Each subject's style is the category passed in. AlbumClickListener later reads it to
         * decide whether to search.
         */
        public static void parserAlbumList(XmlDom dom, ArrayList<DecorAlbumInfo> list, String category){
            List<XmlDom> nodes = dom.tags("subject");
            list.clear();
            for(XmlDom node : nodes){
                try{
                    DecorAlbumInfo info = new DecorAlbumInfo();
                    info.title = node.text("title");
                    info.content = node.text("content");
                    info.imgUrl = node.text("imgurl");
                    info.dir = node.text("dir");
                    info.key = node.text("key");
                    info.style = category;
                    list.add(info);
                }catch(NumberFormatException e){
                }
            }
        }
        
        /**
         * Keeps only the title text of each keyword.
         */
        public static void parserKeywordList(XmlDom dom, ArrayList<String> list){
            List<XmlDom> nodes = dom.tags("keyword");
            list.clear();
            for(XmlDom node : nodes){
                try{
                    list.add(node.text("title"));
                }catch(NumberFormatException e){
                }
            }
        }
        
        /**
         * Fills the given holder in place from the root's child elements. IsFavorites and Modou
         * are turned into ints with StringUtil.toInt.
         */
        public static void parserDetailList(XmlDom dom, DecorDetailInfo info){
            info.title = dom.text("title");
            info.cue = dom.text("content");
            info.packageName = dom.text("package");
            info.id = dom.text("id");
            info.nickName = dom.text("NickName");
            info.userName = dom.text("UserName");
            info.keyword = dom.text("Keyword");
            info.downloadNum = dom.text("DownloadNum");
            info.ding = dom.text("Attention");
            info.publishDate = dom.text("PublishDate");
            info.fileSize = dom.text("FileSize");
            info.resource = dom.text("resource");
            info.headerUrl = dom.text("FilePath");
            info.status = dom.text("Status");
            info.isFavorites = StringUtil.toInt(dom.text("IsFavorites"));
            info.modou = StringUtil.toInt(dom.text("Modou"));
        }
        
        /**
         * Takes the whole text of the reply root. buyTheme reads it as the coins left.
         */
        public static void parserFunction(XmlDom dom, DecorFunctionInfo info){
            info.result = dom.text();
        }
        
        /**
         * Returns the count text and refills the list in place, like parserThemeList.
         */
        public static String parseCommentList(XmlDom dom, ArrayList<DecorReviewInfo> list){
            String count = dom.text("count");
            List<XmlDom> nodes = dom.tags("comment");
            list.clear();
            for(XmlDom node : nodes){
                try{
                    DecorReviewInfo info = new DecorReviewInfo();
                    info.id = node.text("id");
                    info.nickName = node.text("NickName");
                    info.date = node.text("CommentDate");
                    info.content = node.text("ContentText");
                    list.add(info);
                }catch(NumberFormatException e){
                }
            }
            return count;
        }
        
        /**
         * Given values override the reply. With dirName given, images come from the subject path:
         * dirName "S" and photo "p" give Resource/WallPaperSubject/S/small/hh_p.jpg. Otherwise
         * DirName comes from each node, and ParentDirName too unless parentDir is given.
         */
        public static String parserWallpaperList(XmlDom dom, ArrayList<DecorWallpaperInfo> list, String parentDir, String dirName){
            String count = dom.text("count");
            List<XmlDom> nodes = dom.tags("wallpaper");
            list.clear();
            for(XmlDom node : nodes){
                DecorWallpaperInfo info = new DecorWallpaperInfo();
                if(parentDir == null){
                    info.parentDirName = node.text("ParentDirName");
                }else{
                    info.parentDirName = parentDir;
                }
                info.photoName = node.text("PhotoName");
                if(dirName == null){
                    info.dirName = node.text("DirName");
                    info.sImageUrl = resourceSmallUrl(info.parentDirName, info.dirName, info.photoName);
                    info.oImageUrl = resourceUrl(info.parentDirName, info.dirName, info.photoName);
                }else{
                    // 专题壁纸使用专题目录
                    info.dirName = dirName;
                    info.sImageUrl = wallpaperSubjectSmallUrl(info.dirName, info.photoName);
                    info.oImageUrl = wallpaperSubjectUrl(info.dirName, info.photoName);
                }
                info.downloadNum = node.text("DownloadNum");
                list.add(info);
            }
            return count;
        }
        
        /**
         * title holds the font name and imageUrl its preview path built from the encoded name; the
         * other fields stay null.
         */
        public static String parserFontList(XmlDom dom, ArrayList<DecorThemeInfo> list){
            String count = dom.text("count");
            List<XmlDom> nodes = dom.tags("font");
            list.clear();
            for(XmlDom node : nodes){
                DecorThemeInfo info = new DecorThemeInfo();
                info.title = node.text("FontName");
                info.imageUrl = fontPreviewUrl(Setting.UrlEncode(info.title));
                list.add(info);
            }
            return count;
        }
    }
   
    /**
     * One bottom tab: the icon, label and mask views of an inflated item, plus its normal and
     * selected icon bitmaps and text colours.
     */
    public static class AppItemHolder{
        
        int normalColor;
        int selectedColor;
        Context context;
        View rootView;
        Resources resources;
        ImageView iconView;
        TextView labelView;
        ImageView maskView;
        Bitmap normalIcon;
        Bitmap selectedIcon;
        
        public AppItemHolder(Context context, View view,
                String key, String label)
        {
            this.context = context;
            this.rootView = view;
            resources = context.getResources();
            iconView = (ImageView) view.findViewById(R.id.appitem_icon);
            labelView = (TextView) view
                    .findViewById(R.id.appitem_text);
            maskView = (ImageView) view.findViewById(R.id.appitem_mask);
            // A key loads the normal icon from key and the selected icon from key + "_p", for
            // example "fos_dc_tabs2" and "fos_dc_tabs2_p". A null key leaves both bitmaps null.
            if(key != null){
                normalIcon = Setting.readBitMap(context, key);
                selectedIcon = Setting.readBitMap(context, key + "_p");
                iconView.setImageBitmap(normalIcon);
            }
            if(label != null){
                labelView.setText(label);
            }
        }
        
        /**
         * Must run before setSelected. Until then both colours are 0, which is fully transparent
         * text.
         */
        public void setTextColors(int normalColor, int selectedColor){
            this.normalColor = normalColor;
            this.selectedColor = selectedColor;
        }

        public void setSelected(boolean selected)
        {
            if(selected){
                iconView.setImageBitmap(selectedIcon);
                labelView.setTextColor(selectedColor);
            }else{
                iconView.setImageBitmap(normalIcon);
                labelView.setTextColor(normalColor);
            }
        }
    }

    /**
     * Same icon refresh as updateTabs but without the page hooks, for pages that change their
     * buttons while they are showing.
     */
    public void changeTitleIcon() {
		// pagerAdapter is null until onCreate has set it, so an earlier call does nothing.
		if (pagerAdapter != null) {
			Fragment fragment = pagerAdapter
					.getItem(currentIndex);
			if (fragment != null && fragment instanceof BaseFragment) {
				BaseFragment bFragment = (BaseFragment) fragment;
				int left = bFragment.getTitleLeftResources();
				if (left > 0) {
					titleLeft.setImageResource(left);
					titleLeft.setVisibility(View.VISIBLE);
				} else {
					titleLeft.setVisibility(View.INVISIBLE);
				}

				int right = bFragment.getTitleRightResources();
				if (right > 0) {
					titleRight.setImageResource(right);
					titleRight.setVisibility(View.VISIBLE);
				} else {
					titleRight.setVisibility(View.INVISIBLE);
				}
			}

		}
	}
    
    /**
     * Hides or shows the whole bottom bar, tab indicator included.
     */
    public void setTabContentVisibility(int visibility){
        bottomBar.setVisibility(visibility);
    }
    
    /**
     * Moves to a page from code, then refreshes the title buttons and brings the bottom bar back
     * if the DIY page had hidden it (the DIY page itself keeps it hidden).
     */
    public void setSelection(int index){
        pager.setCurrentItem(index);
        changeTitleIcon();
        if(index != 1 && bottomBar.getVisibility() != View.VISIBLE){
            setTabContentVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * Shows album subjects as swipeable pages with the bottom text hidden. getIconResId gives the
     * page indicator the same dot for every page.
     */
    public static class AlbumPagerAdapter extends PagerAdapter implements IconPagerAdapter{

        Context context;
        ArrayList<DecorAlbumInfo> items;
        int itemWidth;
        int itemHeight;
        int padding;
        public AlbumPagerAdapter(Context context, final ArrayList<DecorAlbumInfo> subjectData,
                int thumbWidth, int thumbHeight)
        {
            super();
            this.context = context;
            items = subjectData;
            itemWidth = thumbWidth;
            itemHeight = thumbHeight;
            
            int paddingContent = context.getResources().getDimensionPixelSize(R.dimen.decor_content_padding);
            int paddingItem = context.getResources().getDimensionPixelSize(R.dimen.decor_item_padding);
            // Padding on both sides from content and item: content padding 10 and item padding 5
            // give 30, so a 340-wide item shows a 310-wide image.
            padding = paddingContent*2+paddingItem*2;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the page view itself, so an identity check is enough here.
            return view == object;
        }
        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            LinearLayout layout = DectorTool.inflateAlbumItemNoBottom(context);
            View albumLayout = layout.findViewById(R.id.album_layout);
            ViewGroup.LayoutParams param = albumLayout.getLayoutParams();
            param.width = itemWidth;
            albumLayout.setLayoutParams(param);
            View albumImage = layout.findViewById(R.id.album_image);
            param = albumImage.getLayoutParams();
            param.height = itemHeight;
            param.width = itemWidth - padding;
            albumImage.setLayoutParams(param);
            AQuery query = new AQuery(layout);
            DecorAlbumInfo subjectInfo = items.get(position);
            // AQuery skips the memory cache, uses the file cache and scales the image to
            // itemWidth. NoneImageCallback swaps in the placeholder on failure. An album without
            // imgUrl falls back to the preview.png of its dir.
            query.id(R.id.album_image).image(subjectInfo.imgUrl != null ? subjectInfo.imgUrl : DectorTool.getWallpaperAlbumURL(subjectInfo.dir), false, true, itemWidth, 0, new NoneImageCallback());
            layout.setOnClickListener(new AlbumClickListener(context, subjectInfo));
            ((ViewPager)container).addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public void finishUpdate(View arg0)
        {
            
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1)
        {
            
        }

        @Override
        public Parcelable saveState()
        {
            
            return null;
        }

        @Override
        public void startUpdate(View arg0)
        {
            
        }

        @Override
        public int getIconResId(int index)
        {
            return R.drawable.fos_common_indicator;
        }
        
    }
    
    /**
     * Grid or list cells for albums, each with image, title and description.
     */
    public static class AlbumItemAdapter extends BaseAdapter{

        ArrayList<DecorAlbumInfo> items;
        Context context;
        int itemWidth;
        int itemHeight;
        int padding;
        
        public AlbumItemAdapter(Context context, final ArrayList<DecorAlbumInfo> subjectData,
                int thumbWidth, int thumbHeight)
        {
            super();
            this.context = context;
            items = subjectData;
            itemWidth = thumbWidth;
            itemHeight = thumbHeight;
            
            int paddingContent = context.getResources().getDimensionPixelSize(R.dimen.decor_content_padding);
            int paddingItem = context.getResources().getDimensionPixelSize(R.dimen.decor_item_padding);
            padding = paddingContent*2+paddingItem*2;
        }

        @Override
        public int getCount()
        {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i)
        {
            
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            // Sizes are set only when a view is first inflated, because a recycled view keeps
            // them. Text, image and click target are bound again on every call, so a recycled view
            // shows its new position.
            if(view == null){
                view = DectorTool.inflateAlbumItem(context);
                View albumLayout = view.findViewById(R.id.album_layout);
                ViewGroup.LayoutParams param = albumLayout.getLayoutParams();
                param.width = itemWidth;
                albumLayout.setLayoutParams(param);
                View albumImage = view.findViewById(R.id.album_image);
                param = albumImage.getLayoutParams();
                param.height = itemHeight;
                param.width = itemWidth - padding;
                albumImage.setLayoutParams(param);
            }
            AQuery query = new AQuery(view);
            DecorAlbumInfo subjectInfo = items.get(position);
            query.id(R.id.album_title).text(subjectInfo.title);
            query.id(R.id.album_cue).text(subjectInfo.content);
            String url = (subjectInfo.imgUrl != null ? subjectInfo.imgUrl : DectorTool.getWallpaperAlbumURL(subjectInfo.dir));
            query.id(R.id.album_image).image(url, false, true, itemWidth, 0, new NoneImageCallback());
            view.setClickable(true);
            view.setOnClickListener(new AlbumClickListener(context, subjectInfo));
            return view;
        }

    }
    
    /**
     * Grid cells for themes; a click opens the theme's detail page.
     */
    public static class ThemeItemAdapter extends BaseAdapter{

        Context context;
        ArrayList<DecorThemeInfo> items;
        int itemWidth;
        int itemHeight;
        
        public ThemeItemAdapter(Context context, ArrayList<DecorThemeInfo> themeData,
                int thumbWidth, int thumbHeight)
        {
            this.context = context;
            items = themeData;
            itemWidth = thumbWidth;
            itemHeight = thumbHeight;
        }

        @Override
        public int getCount()
        {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            if(view == null){
                LinearLayout layout = DectorTool.createThemeView(context);
                view = layout;
                View themeImage = layout.findViewById(R.id.theme_image);
                ViewGroup.LayoutParams param = themeImage.getLayoutParams();
                param.height = itemHeight;
                themeImage.setLayoutParams(param);
                // The cell takes itemWidth as a fixed width in the grid, and its image takes
                // itemHeight as a fixed height.
                layout.setLayoutParams(new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            AQuery query = new AQuery(view);
            DecorThemeInfo themeInfo = items.get(position);
            query.id(R.id.theme_image).image(themeInfo.imageUrl, false, true, itemWidth, 0, new NoneImageCallback());
            query.id(R.id.theme_name).text(themeInfo.title);
            view.setClickable(true);
            // The cell and its R.id.bottom strip both get a listener for the same theme, and both
            // open DecorDetail.
            view.setOnClickListener(new ThemeClickListener(this, themeInfo));
            query.id(R.id.bottom).clickable(true).clicked(new ThemeClickListener(this, themeInfo));
            return view;
        }
    }
    
    /**
     * Same layout as ThemeItemAdapter, reused for fonts. imageUrl holds the font preview and title
     * holds the font name.
     */
    public static class FontItemAdapter extends BaseAdapter{

        Context context;
        ArrayList<DecorThemeInfo> items;
        int itemWidth;
        int itemHeight;
        
        public FontItemAdapter(Context context, ArrayList<DecorThemeInfo> fontData,
                int thumbWidth, int thumbHeight)
        {
            this.context = context;
            items = fontData;
            itemWidth = thumbWidth;
            itemHeight = thumbHeight;
        }

        @Override
        public int getCount()
        {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            if(view == null){
                LinearLayout layout = DectorTool.createThemeView(context);
                view = layout;
                View themeImage = layout.findViewById(R.id.theme_image);
                ViewGroup.LayoutParams param = themeImage.getLayoutParams();
                param.height = itemHeight;
                themeImage.setLayoutParams(param);
                layout.setLayoutParams(new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            AQuery query = new AQuery(view);
            DecorThemeInfo fontInfo = items.get(position);
            query.id(R.id.theme_image).image(fontInfo.imageUrl, false, true, itemWidth, 0, new NoneImageCallback());
            query.id(R.id.theme_name).text(fontInfo.title);
            view.setClickable(true);
            view.setOnClickListener(new FontClickListener(this, fontInfo));
            // The cell and its bottom strip both start the same font download.
            query.id(R.id.bottom).clickable(true).clicked(new FontClickListener(this, fontInfo));
            return view;
        }
    }
    
    /**
     * Theme type cells for the popup. setPopupWindow must be called before any click, because
     * StyleClickListener dismisses that popup.
     */
    public static class StyleAdapter extends BaseAdapter{

        PopupWindow popupWindow;
        Context context;
        ArrayList<StyleInfo> items;
        
        public StyleAdapter(Context context, ArrayList<StyleInfo> infos)
        {
            this.context = context;
            items = infos;
        }

        @Override
        public int getCount()
        {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }
        
        public void setPopupWindow(PopupWindow popupWindow){
            this.popupWindow = popupWindow;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            if(view == null){
                ViewGroup group = DectorTool.inflateIconItem(context);
                view = group;
                group.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            AQuery query = new AQuery(view);
            StyleInfo info = items.get(position);
            // The icon is read by resource id through Setting.readBitMap each time a cell is
            // bound.
            query.id(R.id.appitem_icon).image(Setting.readBitMap(context, info.iconRes));
            query.id(R.id.appitem_text).text(info.title);
            view.setClickable(true);
            view.setOnClickListener(new StyleClickListener(this, info));
            return view;
        }
    }
    
    /**
     * Grid adapter for wallpaper thumbnails. It loads sImageUrl, and the click listener receives
     * the full DecorWallpaperInfo.
     */
    public static class WallpaperItemAdapter extends BaseAdapter{

        Context context;
        ArrayList<DecorWallpaperInfo> items;
        int itemWidth;
        int itemHeight;
        
        public WallpaperItemAdapter(Context context, ArrayList<DecorWallpaperInfo> wallpaperData,
                int thumbWidth, int thumbHeight)
        {
            this.context = context;
            items = wallpaperData;
            itemWidth = thumbWidth;
            itemHeight = thumbHeight;
        }

        @Override
        public int getCount()
        {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            if(view == null){
                LinearLayout layout = DectorTool.createWallpaperView(context);
                view = layout;
                View image = layout.findViewById(R.id.image);
                ViewGroup.LayoutParams param = image.getLayoutParams();
                param.height = itemHeight;
                image.setLayoutParams(param);
                layout.setLayoutParams(new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            AQuery query = new AQuery(view);
            DecorWallpaperInfo info = items.get(position);
            query.id(R.id.image).image(info.sImageUrl, false, true, itemWidth, 0, new NoneImageCallback());
            view.setClickable(true);
            view.setOnClickListener(new WallpaperClickListener(this, info));
            return view;
        }
    }
    
    /**
     * Wallpaper type cells for the popup. As with StyleAdapter, setPopupWindow must be called
     * before a click.
     */
    public static class WallpaperTypeAdapter extends BaseAdapter{

        PopupWindow popupWindow;
        Context context;
        ArrayList<StyleInfo> items;
        
        public WallpaperTypeAdapter(Context context, ArrayList<StyleInfo> infos)
        {
            this.context = context;
            items = infos;
        }

        @Override
        public int getCount()
        {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }
        
        public void setPopupWindow(PopupWindow popupWindow){
            this.popupWindow = popupWindow;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            if(view == null){
                ViewGroup group = DectorTool.inflateIconItem(context);
                view = group;
                group.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            AQuery query = new AQuery(view);
            StyleInfo info = items.get(position);
            query.id(R.id.appitem_icon).image(Setting.readBitMap(context, info.iconRes));
            query.id(R.id.appitem_text).text(info.title);
            view.setClickable(true);
            view.setOnClickListener(new WallpaperTypeClickListener(this, info));
            return view;
        }
    }
    
    /**
     * Title button clicks go to the current page.
     */
    class TitleClickListener implements View.OnClickListener{
        /**
         * true calls titleLeftOnClick on the current page and false calls titleRightOnClick.
         */
        boolean left;
        
        TitleClickListener(boolean left){
            this.left = left;
        }
        
        @Override
        public void onClick(View v){
            Fragment fragment = pagerAdapter.getItem(currentIndex);
            // instanceof is false for null, so on a page with no fragment a click does nothing.
            if(fragment instanceof BaseFragment){
                if(left){
                    ((BaseFragment)fragment).titleLeftOnClick();
                }else{
                    ((BaseFragment)fragment).titleRightOnClick();
                }
            }
        }
    }
    
    class ExitConfirmListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which){
            // Dismisses the dialog, then finishes the activity.
            dialog.dismiss();
            finish();
        }
    }
    
    /**
     * Only closes the dialog. showChargeDialog also uses it for its single button.
     */
    static class ExitCancelListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which){
            dialog.cancel();
        }
    }
    
    /**
     * Shows the "no image" placeholder when an image does not load.
     */
    static class NoneImageCallback extends BitmapAjaxCallback{
        @Override
        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
            super.callback(url, iv, bm, status);
            // super runs first so that a loaded image is set. It is then replaced when the status
            // code is not 200 or no bitmap came back; a null status with a bitmap keeps the image.
            if((status != null && status.getCode() != 200) || bm == null){
                iv.setImageResource(R.drawable.fos_dc_none);
            }
        }
    }
    
    /**
     * An album without dir searches themes by its key; one with a dir opens that wallpaper subject.
     */
    static class AlbumClickListener implements View.OnClickListener{
        Context context;
        DecorAlbumInfo info;
        
        AlbumClickListener(Context context, DecorAlbumInfo info){
            this.context = context;
            this.info = info;
        }
        
        @Override
        public void onClick(View v){
            if(info.dir == null){
                // Only styles null, windows and android start a search by key. An album with no
                // dir and any other style does nothing on click.
                if(info.style == null || info.style.equals("windows") || info.style.equals("android")){
                    DecorSearch.go_Search(context, info.style, null, info.key, null);
                }
            }else{
                // Opens the subject with no key, the album title, "WallPaperSubject" and its dir.
                DecorWallpaperAlbum.go_WallpaperAlbum(context, null, info.title, "WallPaperSubject", info.dir);
            }
        }
    }
    
    static class ThemeClickListener implements View.OnClickListener{
        ThemeItemAdapter adapter;
        DecorThemeInfo info;
        
        ThemeClickListener(ThemeItemAdapter adapter, DecorThemeInfo info){
            this.adapter = adapter;
            this.info = info;
        }
        
        @Override
        public void onClick(View v){
            // Opens DecorDetail with the theme's id and package name.
            DecorDetail.go_Detail(adapter.context, info.id, info.packageName);
        }
    }
    
    /**
     * Downloads the font (asking first) and applies it; it then shows in the local font list.
     */
    static class FontClickListener implements View.OnClickListener{
        FontItemAdapter adapter;
        DecorThemeInfo info;
        
        FontClickListener(FontItemAdapter adapter, DecorThemeInfo info){
            this.adapter = adapter;
            this.info = info;
        }
        
        @Override
        public void onClick(View v){
            Execute.SetFont(adapter.context, info.title, info.imageUrl);
        }
    }
    
    static class WallpaperClickListener implements View.OnClickListener{
        WallpaperItemAdapter adapter;
        DecorWallpaperInfo info;
        
        WallpaperClickListener(WallpaperItemAdapter adapter, DecorWallpaperInfo info){
            this.adapter = adapter;
            this.info = info;
        }
        
        @Override
        public void onClick(View v){
            // The whole info, small and full URLs included, goes to the detail screen.
            DecorWallpaperDetail.go_WallpaperDetail(adapter.context, info);
        }
    }
    
    /**
     * A theme type searches themes of that type ("title:id", as DecorSearch reads it).
     */
    static class StyleClickListener implements View.OnClickListener{
        StyleAdapter adapter;
        StyleInfo info;
        
        StyleClickListener(StyleAdapter adapter, StyleInfo info){
            this.adapter = adapter;
            this.info = info;
        }
        
        @Override
        public void onClick(View v){
            // The popup closes first. The search gets the category and a type such as
            // "<title>:261", with no keyword.
            adapter.popupWindow.dismiss();
            DecorSearch.go_Search(adapter.context, info.category, info.title + ":" + info.id, null, null);
        }
    }
    
    static class WallpaperTypeClickListener implements View.OnClickListener{
        WallpaperTypeAdapter adapter;
        StyleInfo info;
        
        WallpaperTypeClickListener(WallpaperTypeAdapter adapter, StyleInfo info){
            this.adapter = adapter;
            this.info = info;
        }
        
        @Override
        public void onClick(View v){
            // The popup closes first. The album gets the type's key and title, for example "c"
            // plus the third title, and no subject dir.
            adapter.popupWindow.dismiss();
            DecorWallpaperAlbum.go_WallpaperAlbum(adapter.context, info.key, info.title, null, null);
        }
    }
    
    /**
     * Sends a friend request from the logged-in user to userName; onAdded, when given, runs once
     * the server has added the friend.
     */
    public static void addFriends(final Context context, String userName, final Runnable onAdded){
        // When no user is logged in, a toast is shown and no request is sent.
        if(!Setting.isLogined(context)){
            ToastUtils.showToast(R.string.ex_task_need_login);
            return;
        }
        String self = Setting.getUserInfo(context).mUserName;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserName", self);
        params.put("FriendName", userName);
        // The fingerprint is built from the sender's name followed by the friend's name.
        params.put("FingerPrint", UserInfo.getFingerPrint(self + userName));
        final String what = context.getString(R.string.new_task_app_addfriend1);
        NetworkUtils.goNetWork(context, CommonConfig.sURLAddFriends, params, XmlDom.class, true, false, new NetworkUtils.NetworkResult<XmlDom>(){
            @Override
            public void onStart(String url){
            }
            
            @Override
            public void onStop(String url){
            }
            
            @Override
            public void onSuccess(XmlDom data, String url){
                // Success needs the reply's success element to read "1", and onAdded runs after
                // the success toast. Any other reply, or a failed request, shows the unknown-error
                // toast with the same action text.
                if(data != null && "1".equals(data.text("success"))){
                    ToastUtils.showToast(context.getString(R.string.ctr_success, what));
                    if(onAdded != null) onAdded.run();
                }else{
                    ToastUtils.showToast(context.getString(R.string.ctr_error_unknow, what));
                }
            }
            
            @Override
            public void onFail(NetworkUtils.NetworkFialEnum e, String message, String url){
                ToastUtils.showToast(context.getString(R.string.ctr_error_unknow, what));
            }
        });
    }
    
    /**
     * A free or already bought theme is installed at once. Otherwise the price is paid in coins
     * (Functions BuyTheme, whose result is the coins left, or empty/negative when not paid), then
     * the theme is installed. Too few coins opens the top-up.
     */
    public static void buyTheme(final Activity activity, final PayInfo payInfo){
        // A price of 0 or less, or a status of "buy", installs at once without a login check. The
        // install argument is "package|resource", so a null resource gives "p|" for package p.
        if(payInfo.modou <= 0 || "buy".equals(payInfo.status)){
            Execute.InstallTheme(activity, payInfo.packageName + "|" + (payInfo.resource == null ? "" : payInfo.resource), payInfo.id);
            return;
        }
        if(!Setting.isLogined(activity)){
            ToastUtils.showToast(R.string.ex_task_need_login);
            return;
        }
        final UserInfo user = Setting.getUserInfo(activity);
        // The coin check uses the locally stored balance, before any request is sent.
        if(user.mCurrentModou < payInfo.modou){
            ToastUtils.showToast(R.string.money_not_enough);
            showChargeDialog(activity);
            return;
        }
        // The URL carries no query, because every argument is null. The function name, theme id
        // and user name go in the params map instead.
        NetworkUtils.goNetWork(activity, DectorTool.getFunctionsURL(null, null, null, null, null),
                DectorTool.getFunctionsParams("BuyTheme", payInfo.id, user.mUserName, null), XmlDom.class, true, false,
                new NetworkUtils.NetworkResult<XmlDom>(){
            @Override
            public void onStart(String url){
            }
            
            @Override
            public void onStop(String url){
            }
            
            @Override
            public void onSuccess(XmlDom data, String url){
                DecorFunctionInfo info = new DecorFunctionInfo();
                DectorTool.parserFunction(data, info);
                // Only a reply made of digits counts as paid. "120" sets the stored balance to
                // 120, marks this PayInfo bought and installs the theme. An empty or negative
                // reply such as "-1" fails the match and shows the not-enough toast.
                if(info.result != null && info.result.trim().matches("\\d+")){
                    user.mCurrentModou = Integer.parseInt(info.result.trim());
                    payInfo.status = "buy";
                    Execute.InstallTheme(activity, payInfo.packageName + "|" + (payInfo.resource == null ? "" : payInfo.resource), payInfo.id);
                }else{
                    ToastUtils.showToast(R.string.money_not_enough);
                }
            }
            
            @Override
            public void onFail(NetworkUtils.NetworkFialEnum e, String message, String url){
                // A failed request shows the payment-failed toast and installs nothing.
                ToastUtils.showToast(R.string.paypal_pay_fail);
            }
        });
    }
    
    /**
     * Coin top-up. Payment goes to the billing stand-in, which answers unpaid, so the payment is
     * reported as failed.
     */
    public static void showChargeDialog(Activity activity){
        // A one-button dialog titled Tips with the payment-failed message; its button only closes
        // it.
        new CommonDialog(activity).setTitle(Setting.GetText(activity, "Tips"))
        .setMessage(activity.getString(R.string.paypal_pay_fail))
        .setPositiveButton(Setting.GetText(activity, "Confirm"), new ExitCancelListener()).show();
    }
    
}

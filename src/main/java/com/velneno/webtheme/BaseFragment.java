/*
 * Shared base for the decor-center fragments. onCreate caches the activity, its resources and the
 * child fragment manager, and derives pixel cell sizes for themes, hot albums, albums, wallpapers
 * and fonts from dimension resources. computeColumns turns one of those widths into a grid column
 * count and, as a side effect, rewrites the page-size fields. It reads context, so it must run
 * after onCreate. The hooks at the end hold empty defaults for subclasses to override.
 */
package com.velneno.webtheme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.androidquery.AQuery;
import com.miraria.R;
import com.miraria.mobiletool.Setting;

@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment {
    /**
     * Set by initQuery, so it is null until a subclass has inflated its view and called it.
     */
    AQuery query;

    /**
     * Cell sizes in pixels, filled by onCreate. Each width is the item width plus twice the
     * content padding and twice the item padding. Each height is scaled from the bare item width
     * only.
     */
    int themeWidth, themeHeight;
    int hotAlbumWidth, hotAlbumHeight;
    int albumWidth, albumHeight;
    int wallpaperWidth, wallpaperHeight;
    int fontWidth, fontHeight;

    /**
     * Items per list request. Each is 9 until computeColumns rescales it from the column count.
     */
    int themePageSize = 9;
    int wallpaperPageSize = 9;
    int fontPageSize = 9;
    int albumPageSize = 9;

    Context context;
    Resources resources;
    FragmentManager childFragmentManager;

    public BaseFragment() {

    }

    public BaseFragment(FragmentManager fm) {

    }

    // Returns how many cells of the given width fit across the screen and
    // scales the page sizes to the column count.
    int computeColumns(int cellWidth) {
        // decor_padding is doubled to cover both screen edges before the remaining width is
        // divided.
        int mPadding = context.getResources().getDimensionPixelSize(R.dimen.decor_padding) * 2;

        // Integer division truncates. For example, a 720 px screen, 20 px of padding and 230 px
        // cells give 700/230 = 3 columns, so themes 9, wallpapers 15, fonts and albums 18. A screen
        // narrower than padding plus one cell gives 0 columns and all page sizes 0.
        int columns = (Setting.screenWidth - mPadding) / cellWidth;

        // Two columns give wallpapers and fonts 10, themes 8 and albums 10. Albums use 4 per column
        // only for 0 or 1 columns.
        if (columns < 3) {
            wallpaperPageSize = fontPageSize = columns * 5;
            themePageSize = columns * 4;
            albumPageSize = columns < 2 ? columns * 4 : columns * 5;
        } else {
            // Four or more columns switch themes to 4 per column and wallpapers to 6, so 4 columns
            // give themes 16, wallpapers 24, fonts and albums 24.
            themePageSize = (columns >= 4 ? 4 : 3) * columns;
            wallpaperPageSize = (columns >= 4 ? 6 : 5) * columns;
            albumPageSize = fontPageSize = columns * 6;
        }

        return columns;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        resources = context.getResources();

        childFragmentManager = getChildFragmentManager();
        wallpaperWidth = resources.getDimensionPixelSize(R.dimen.decor_wallpaper_item_width) +
                resources.getDimensionPixelSize(R.dimen.decor_content_padding) * 2
                + resources.getDimensionPixelSize(R.dimen.decor_item_padding) * 2;

        // Heights use float division and then truncate. An item width of 126 px gives wallpapers
        // 126/63*47 = 94, and a theme item of 180 px gives 180/3*5 = 300.
        wallpaperHeight = (int) (resources.getDimensionPixelSize(R.dimen.decor_wallpaper_item_width) / 63f * 47);

        themeWidth = resources.getDimensionPixelSize(R.dimen.decor_theme_item_width) +
                resources.getDimensionPixelSize(R.dimen.decor_content_padding) * 2
                + resources.getDimensionPixelSize(R.dimen.decor_item_padding) * 2;

        themeHeight = (int) (resources.getDimensionPixelSize(R.dimen.decor_theme_item_width) / 3f * 5);

        albumWidth = resources.getDimensionPixelSize(R.dimen.decor_album_item_width) +
                resources.getDimensionPixelSize(R.dimen.decor_content_padding) * 2
                + resources.getDimensionPixelSize(R.dimen.decor_item_padding) * 2;

        // Album and hot album heights share the same 23/76 scaling of their own item width, so 152
        // px gives 46.
        albumHeight = (int) (resources.getDimensionPixelSize(R.dimen.decor_album_item_width) / 76f * 23);

        hotAlbumWidth = resources.getDimensionPixelSize(R.dimen.decor_hotalbum_item_width) +
                resources.getDimensionPixelSize(R.dimen.decor_content_padding) * 2
                + resources.getDimensionPixelSize(R.dimen.decor_item_padding) * 2;

        hotAlbumHeight = (int) (resources.getDimensionPixelSize(R.dimen.decor_hotalbum_item_width) / 76f * 23);

        fontWidth = resources.getDimensionPixelSize(R.dimen.decor_content_padding) * 2
                + resources.getDimensionPixelSize(R.dimen.decor_item_padding) * 2
                + resources.getDimensionPixelSize(R.dimen.decor_font_item_width);

        fontHeight = (int) (resources.getDimensionPixelSize(R.dimen.decor_font_item_width) / 31f * 15);
    }

    void initQuery(View parent) {
        query = new AQuery(getActivity(), parent);
    }

    /**
     * Visibility hooks with empty defaults. DecorMobanFragment overrides them to post and remove
     * its scroll task.
     */
    void onShown() {

    }

    void onHidden() {

    }

    public int getLeftIconRes() {
        return 0;
    }

    public int getRightIconRes() {
        return 0;
    }

    public void onLeftClick() {

    }

    public void onRightClick() {

    }

    /**
     * The default returns false. Subclasses can override it to report that they handled back
     * themselves.
     */
    public boolean handleBack() {
        return false;
    }
}

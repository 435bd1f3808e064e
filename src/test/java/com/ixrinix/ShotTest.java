package com.ixrinix;
import android.app.Activity; import android.graphics.Bitmap; import android.graphics.Canvas; import android.view.*; import android.widget.*;
import java.io.FileOutputStream;
import org.junit.Test; import org.junit.runner.RunWith;
import org.robolectric.Robolectric; import org.robolectric.RobolectricTestRunner; import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
@RunWith(RobolectricTestRunner.class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTest {
  static void save(View v, String name, int w, int h) throws Exception {
    v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)); v.layout(0,0,w,h);
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); b.eraseColor(0xffff00ff); v.draw(new Canvas(b));
    try (FileOutputStream o = new FileOutputStream("/tmp/lay/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); } }
  Activity act() { return Robolectric.buildActivity(Activity.class).setup().get(); }
  public void find() throws Exception { Activity a = Robolectric.buildActivity(com.ixrinix.app.component.FindPasswordActivity.class).setup().get(); save(a.getWindow().getDecorView(), "find", 480, 400); }
  @Test public void search() throws Exception { Activity a = Robolectric.buildActivity(DecorSearch.class).setup().get(); save(a.getWindow().getDecorView(), "search", 480, 800); }
  public void login() throws Exception { Activity a = Robolectric.buildActivity(com.ixrinix.app.component.LoginActivity.class).setup().get(); save(a.getWindow().getDecorView(), "login", 480, 800); }
  @Test public void detail() throws Exception { Activity a = act(); LayoutInflater li = LayoutInflater.from(a);
    View v = li.inflate(R.layout.fos_decor_main_detail, null);
    ((ImageView) v.findViewById(R.id.title_left)).setImageResource(R.drawable.fos_dc_back);
    ((ImageView) v.findViewById(R.id.title_right)).setImageResource(R.drawable.add_friend);
    ((TextView) v.findViewById(R.id.title)).setText(R.string.decor_detail_title);
    v.findViewById(R.id.detail_save).setBackgroundResource(R.drawable.fos_dc_save);
    v.findViewById(R.id.progress).setVisibility(View.GONE); v.findViewById(R.id.none).setVisibility(View.GONE);
    ((ImageView) v.findViewById(R.id.detail_preview1)).setImageResource(R.drawable.fos_dc_none);
    ((ImageView) v.findViewById(R.id.detail_preview2)).setImageResource(R.drawable.fos_dc_none);
    ((TextView) v.findViewById(R.id.detail_title)).setText("Blue Sky");
    ((TextView) v.findViewById(R.id.detail_dingcount)).setText("12");
    ((ImageView) v.findViewById(R.id.de_header)).setImageResource(R.drawable.fos_dt_default_header);
    save(v, "detail", 480, 800); }
  public void states() throws Exception { Activity a = act(); LayoutInflater li = LayoutInflater.from(a);
    LinearLayout col = new LinearLayout(a); col.setOrientation(LinearLayout.VERTICAL); col.setBackgroundColor(0xffdddddd);
    int[] bgs = {R.drawable.bgs_comm_checkbox, R.drawable.bgs_comm_item_checkbox, R.drawable.bgs_comm_radiobox};
    for (int i = 0; i < 6; i++) { View row = li.inflate(R.layout.comm_setting_item, col, false);
      row.setBackgroundResource(i%2==0?R.drawable.bg_comm_item_up:R.drawable.bg_comm_item_down);
      ((TextView) row.findViewById(R.id.setting_item_title)).setText("Row " + i + (i%2==0?" checked":" unchecked"));
      ((ImageView) row.findViewById(R.id.setting_icon)).setImageResource(R.drawable.fos_dc_none);
      CheckBox cb = (CheckBox) row.findViewById(R.id.setting_select); cb.setBackgroundResource(bgs[i/2]); cb.setChecked(i%2==0);
      ((ImageView) row.findViewById(R.id.setting_mask)).setImageResource(R.drawable.btn_web_go);
      col.addView(row); }
    for (int i = 0; i < 2; i++) { View row = li.inflate(R.layout.setting_list_item, col, false);
      ((TextView) row.findViewById(R.id.text_name)).setText(i==0?"Notify on":"Notify off");
      row.findViewById(R.id.button_check).setBackgroundResource(i==0?R.drawable.ic_comm_checkbox_opened:R.drawable.ic_comm_checkbox_closed);
      col.addView(row); }
    View diy = li.inflate(R.layout.fos_diy_activity, col, false);
    int[] ids = {R.id.b_wallpaper, R.id.b_icon, R.id.b_weather, R.id.b_color, R.id.b_package};
    int[] on = {R.drawable.fos_diy_wallpaper_pressed, R.drawable.fos_diy_icon, R.drawable.fos_diy_weather, R.drawable.fos_diy_plug, R.drawable.fos_diy_package};
    for (int i = 0; i < 5; i++) ((LinearLayout) diy.findViewById(ids[i])).getChildAt(0).setBackgroundResource(on[i]);
    diy.findViewById(R.id.b_wallpaper).setSelected(true);
    col.addView(diy, new LinearLayout.LayoutParams(-1, 300));
    save(col, "states", 480, 1000); }
  @Test public void main() throws Exception { Activity a = Robolectric.buildActivity(DecorCenter.class).setup().get(); save(a.getWindow().getDecorView(), "main", 480, 800); }
  public void task() throws Exception { Activity a = act(); LayoutInflater li = LayoutInflater.from(a);
    LinearLayout col = new LinearLayout(a); col.setOrientation(LinearLayout.VERTICAL);
    col.addView(li.inflate(R.layout.ubregister_task, col, false), new LinearLayout.LayoutParams(-1, 500));
    View t = li.inflate(R.layout.fos_decor_task_theme, col, false); ((TextView) t.findViewById(R.id.maked)).setText(a.getString(R.string.new_task_app_themes, 3));
    col.addView(t, new LinearLayout.LayoutParams(-1, 300));
    save(col, "task", 480, 800); }
}

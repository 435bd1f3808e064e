/*
 * Shows a screen for sending a short message to one chat partner, with a grid of sixteen labelled
 * pictures above a text field and a send button. onCreate loads the emoji table first, because a
 * grid tap inserts the emoji at the same position from that table into the text field. Send checks
 * for text and posts the message with both user names and a fingerprint to the send-message URL.
 * The screen closes only when the server answers success; any other answer or a network failure
 * shows a toast and leaves the text in place.
 */
package com.ixrinix;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.ixrinix.app.base.BaseTitleBar;
import com.ixrinix.gif.MyEditTextEx;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShakeHimActivity extends BaseTitleBar implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView gridView;
	/**
	 * Backing rows for the grid adapter; each map holds a drawable id under "img" and a label
	 * under "text".
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private MyEditTextEx content;
	private TextView send;

	/**
	 * Read from the "talker" intent extra; if the extra is absent this stays null, and the string
	 * building in onClick would insert the text "null".
	 */
	String talkerName;
	String userName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shakehim);
		// Loads the emoji list that onItemClick indexes by grid position, so it has to run before
		// the grid listener is attached.
		ChatFaceConversionUtil.getInstace().getFileText(this, 16, false, Setting.chat_emoji);
		talkerName = this.getIntent().getStringExtra("talker");
		userName = this.getIntent().getStringExtra("user");
		initGridView();
		content = (MyEditTextEx) findViewById(R.id.editText_chat);
		send = (TextView) findViewById(R.id.shake_send);
		send.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		this.setTitleLeftIcon(R.drawable.fos_dc_back);
	}

	public void initView() {

	}

	/**
	 * Adds sixteen entries in a fixed order, c0 through c15, so that order sets grid positions 0
	 * to 15.
	 */
	private void initGridView() {
		gridView = (GridView) findViewById(R.id.gridView_shake_him);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", R.drawable.c0);
		map.put("text", getString(R.string.shake_smile));
		list.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("img", R.drawable.c1);
		map1.put("text", getString(R.string.shake_hi));
		list.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("img", R.drawable.c2);
		map2.put("text", getString(R.string.shake_woshou));
		list.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("img", R.drawable.c3);
		map3.put("text", getString(R.string.shake_moyixia));
		list.add(map3);

		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("img", R.drawable.c4);
		map4.put("text", getString(R.string.shake_hug));
		list.add(map4);
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("img", R.drawable.c5);
		map5.put("text", getString(R.string.shake_nieyixia));
		list.add(map5);

		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("img", R.drawable.c6);
		map6.put("text", getString(R.string.shake_paomeiyan));
		list.add(map6);
		Map<String, Object> map7 = new HashMap<String, Object>();
		map7.put("img", R.drawable.c7);
		map7.put("text", getString(R.string.shake_dianyixia));
		list.add(map7);

		Map<String, Object> map8 = new HashMap<String, Object>();
		map8.put("img", R.drawable.c8);
		map8.put("text", getString(R.string.shake_yiwei));
		list.add(map8);
		Map<String, Object> map9 = new HashMap<String, Object>();
		map9.put("img", R.drawable.c9);
		map9.put("text", getString(R.string.shake_naoyang));
		list.add(map9);

		Map<String, Object> map10 = new HashMap<String, Object>();
		map10.put("img", R.drawable.c10);
		map10.put("text", getString(R.string.shake_niejiao));
		list.add(map10);
		Map<String, Object> map11 = new HashMap<String, Object>();
		map11.put("img", R.drawable.c11);
		map11.put("text", getString(R.string.shake_yaoyikou));
		list.add(map11);

		Map<String, Object> map12 = new HashMap<String, Object>();
		map12.put("img", R.drawable.c12);
		map12.put("text", getString(R.string.shake_kiss));
		list.add(map12);
		Map<String, Object> map13 = new HashMap<String, Object>();
		map13.put("img", R.drawable.c13);
		map13.put("text", getString(R.string.shake_chuoyixia));
		list.add(map13);

		Map<String, Object> map14 = new HashMap<String, Object>();
		map14.put("img", R.drawable.c14);
		map14.put("text", getString(R.string.shake_caiyiccai));
		list.add(map14);
		Map<String, Object> map15 = new HashMap<String, Object>();
		map15.put("img", R.drawable.c15);
		map15.put("text", getString(R.string.shake_geiyiquan));
		list.add(map15);

		// The key array and id array pair up by index: "img" is bound to the item image and "text"
		// to the item label.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.shake_him_item, new String[] { "img", "text" }, new int[] { R.id.shake_item_img, R.id.shake_item_text });
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// An empty field only shows a toast; no request is sent.
		if (TextUtils.isEmpty(content.getText())) {
			ToastUtils.showToast(getString(R.string.shake_no_conent));
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			// The fingerprint is taken over the sender name followed directly by the talker name.
			params.put("FingerPrint", UserInfo.getFingerPrint(userName + talkerName));
			params.put("UserName", userName);
			params.put("TalkerName", talkerName);
			// Message format is "@" + talker + "%" + text; for example, talker "bob" and text "hi"
			// give "@bob%hi".
			params.put("Message", "@" + talkerName + "%" + content.getText());
			NetworkUtils.goNetWork(this, CommonConfig.sURLSendMessage, params, XmlDom.class, true, false, new NetworkUtils.NetworkResult<XmlDom>() {
				@Override
				public void onSuccess(XmlDom data, String url) {
					// Success requires the response's "success" element text to be exactly "1";
					// anything else counts as a failure and keeps the screen open.
					if ("1".equals(data.text("success"))) {
						ToastUtils.showToast(getString(R.string.shake_send_success));
						finish();
					} else {
						ToastUtils.showToast(getString(R.string.shake_send_fail));
					}

				}

				@Override
				public void onStop(String url) {

				}

				@Override
				public void onStart(String url) {

				}

				@Override
				public void onFail(NetworkUtils.NetworkFialEnum nenum, String message, String url) {
					// Transport failures reuse the shake_send string, which is a different message
					// from the shake_send_fail reply case.
					ToastUtils.showToast(getString(R.string.shake_send));
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the emoji list, not the grid maps, so tapping cell 3 inserts emoji
		// 3. The list therefore needs at least sixteen entries.
		ChatEmoji emoji = ChatFaceConversionUtil.getInstace().getEmojis().get(position);
		// Emojis with an empty character are ignored, and the text field is left unchanged.
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			SpannableString spannableString = ChatFaceConversionUtil.getInstace().addFace(ShakeHimActivity.this, emoji.getId(), emoji.getCharacter());
			content.append(spannableString);
		}
	}
    
    @Override
    protected boolean isOverlay() {
        return false;
    }
}

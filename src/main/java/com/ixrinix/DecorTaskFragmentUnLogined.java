/*
 * Shows the task screen for a user who is not logged in: the login, register and forgot-password
 * entries open their activities, the four task entries only show a login-needed toast, and a
 * header line shows a people count in red. A broadcast receiver is registered in onAttach for the
 * "login" action; when it fires, the hosting DecorCenter closes and a new one opens with argument
 * 5, and onDestroy unregisters the receiver. The instruction text is parsed from HTML, then
 * setStyle rebuilds it so that its links become MyURLSpan items and a fixed character range turns
 * red.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrinix.app.component.FindPasswordActivity;
import com.ixrinix.app.component.LoginActivity;
import com.ixrinix.app.component.RegirsterActivity;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.Execute;
import com.miraria.mobiletool.ToastUtils;

@SuppressLint("ValidFragment")
public class DecorTaskFragmentUnLogined extends BaseFragment{
	/**
	 * Registered against the activity passed to onAttach and unregistered in onDestroy through
	 * getActivity(); the null check there covers a fragment destroyed before onAttach ever ran.
	 */
	public BroadcastReceiver mBroadcastReceiver;

	@Override
	public void onAttach(Activity activity) {
		mBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter admits only "login", so for intents delivered here this check holds;
				// on a match the current DecorCenter closes and a fresh one opens with argument 5.
				if (intent.getAction().equals("login")) {
					mDecorCenter.finish();
					DecorCenter.go_DecorCenter(mContext, 5);
				}
			}
		};
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("login");
		// Registration comes before super.onAttach, so the receiver is live from the moment the
		// fragment attaches.
		activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
		super.onAttach(activity);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is swallowed so that destruction continues, such as
		// IllegalArgumentException for a receiver no longer registered or a null from
		// getActivity().
		try {
			if (mBroadcastReceiver != null) {
				getActivity().unregisterReceiver(mBroadcastReceiver);
			}
		} catch (Exception e) {
			
		}
	}
	
	
	private TextView textView, intruc;

	public DecorTaskFragmentUnLogined(FragmentManager fm) {
		super(fm);
	}
	public DecorTaskFragmentUnLogined() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root means the layout params declared on the root of
		// ubregister_task are not applied from container.
		View view = inflater.inflate(R.layout.ubregister_task, null);
		initAQuery(view);
		aq.id(R.id.login).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Execute.goActivity(mDecorCenter, LoginActivity.class);
			}
		});
		aq.id(R.id.register).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Execute.goActivity(mDecorCenter, RegirsterActivity.class);
			}
		});
		// The four task entries share one response: a toast with unlogin_tip instead of any
		// navigation.
		aq.id(R.id.unlogin_check).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtils.showToast(getString(R.string.unlogin_tip));
			}
		});
		aq.id(R.id.unlogin_invite).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtils.showToast(getString(R.string.unlogin_tip));
			}
		});
		aq.id(R.id.unlogin_maketheme).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtils.showToast(getString(R.string.unlogin_tip));
			}
		});
		aq.id(R.id.unlogin_app).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtils.showToast(getString(R.string.unlogin_tip));
			}
		});
		
		// The count is wrapped in a red font tag and passed as the format argument of
		// R.string.tip, and Html.fromHtml then turns the whole string into styled text; a count of
		// 12 yields "<font color=#ff0000 >12", then comm_people, then "</font> ".
		UserInfo info = Setting.getUserInfo(mContext);
		String htmlStr = "<font color="+"#ff0000"+" >"+info.mPeopleCount+mResources.getString(R.string.comm_people)+"</font> ";
		CharSequence str = Html.fromHtml(mResources.getString(R.string.tip, htmlStr));
		aq.id(R.id.many).text(str);
		
		textView = (TextView) view.findViewById(R.id.forget);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Execute.goActivity(getActivity(), FindPasswordActivity.class);
			}
		});
		intruc = (TextView)view.findViewById(R.id.textView_instruction);
		intruc.setText(Html.fromHtml(getString(R.string.task_introduction)));
		// setStyle runs after setText, so the URLSpans that fromHtml produced are already on the
		// TextView's text when it reads them.
		intruc.setMovementMethod(LinkMovementMethod.getInstance());
		setStyle(intruc.getText(), intruc);
		return view;
	}


	/**
	 * Stands in for each URLSpan of the introduction text: it is drawn blue without an underline,
	 * and a click starts VIPAndModouIntroduce only when its URL equals "lianjie"; clicks on any
	 * other URL do nothing.
	 */
	private class MyURLSpan extends ClickableSpan{

		private String mUrl;
		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.BLUE);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if(mUrl.equals("lianjie"))
			{
				Intent intent =new Intent(DecorTaskFragmentUnLogined.this.getActivity(),VIPAndModouIntroduce.class);
				startActivity(intent);
			}
		}
	}


	/**
	 * Does nothing unless text is Spannable. It reads the URLSpans and their bounds from tv's
	 * current text, copies the characters into a builder, drops every copied span, then adds a red
	 * span over characters 65 to 85 and one MyURLSpan at each old URLSpan's bounds; any other
	 * styling from the HTML is lost.
	 */
	public void setStyle(CharSequence text,TextView tv){
		if (text instanceof Spannable) {
			int                 end = text.length();
			Spannable           sp  = (Spannable) tv.getText();
			URLSpan[]           us  = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// If the copied URLSpans stayed, they would sit under the new MyURLSpans and also
			// handle clicks.
			style.clearSpans();//should clear old spans
			
			// highlights a fixed range of the introduction text
			ForegroundColorSpan  span=new ForegroundColorSpan(Color.RED);
			// The text must be at least 85 characters long, since setSpan rejects a range past its
			// end.
			style.setSpan(span, 65, 85, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			for (URLSpan u : us) {
				MyURLSpan tUrl=new MyURLSpan(u.getURL());   
				style.setSpan(tUrl, sp.getSpanStart(u), 
						sp.getSpanEnd(u), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv.setText(style);
		}
	}
	/**
	 * Both title bar callbacks are empty, so taps on the title buttons have no effect on this
	 * screen.
	 */
	@Override
	public void titleLeftOnClick() {
		
	}

	@Override
	public void titleRightOnClick() {
		
	}

}

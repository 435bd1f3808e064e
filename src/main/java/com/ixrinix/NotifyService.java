/*
 * Background service that, while enabled in the "setting_config" preferences, polls the web server
 * for new theme info and, when the user is logged in, for the latest message, and posts a
 * notification when either differs from the last one seen. Each start command runs initNotify,
 * which syncs the static flags, creates the notification manager, one shared builder and one
 * WebTransfer, and then schedules the two polling runnables on a single Handler. Both polls go
 * through the same WebTransfer, and its title listener tells the replies apart by content: a
 * "cmd:getthemeinfo:" title means theme info, anything else is parsed as message XML. The last
 * shown theme payload and message date are kept in Setting config so the same item is not
 * announced twice.
 */
package com.ixrinix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.androidquery.util.XmlDom;
import com.ixrinix.controller.Execute;
import com.miraria.control.EventPool;
import com.miraria.control.WebTransfer;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.SystemInfo;
import com.miraria.mobiletool.UrlEncode;

import org.xml.sax.SAXException;

/*
 * 启动时检测主题，加载设置服务，通知提示
 */
public class NotifyService extends Service implements Runnable {

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Set from the preferences each time initNotify runs.
	 */
	public static boolean isNotifyNewTheme = true;
	public static boolean isNotifyNewMessage = true;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only through start commands.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Opened here because initNotify, reached from onStart after onCreate, reads these
		// preferences, and both runnables read them again on every run.
		sp = getSharedPreferences("setting_config", Context.MODE_PRIVATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each runnable re-posts itself, so removing the pending callbacks is what ends the
		// polling chains.
		clearRunnable(newThemeRunnable);
		clearRunnable(newMessageRunnable);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default implementation calls onStart, so every start command re-runs initNotify and
		// reschedules the polls.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		initNotify();
	}

	@Override
	public void run() {

	}

	/**
	 * Initial content intent for the builder, an empty Intent under request code 1; notifyNow sets
	 * a real target before each notification is posted.
	 */
	public PendingIntent getDefalutIntent(int flags) {
		return PendingIntent.getActivity(this, 1,
				new Intent(), flags);
	}

	private SharedPreferences sp;

	/**
	 * 清理检测的Handler
	 * 
	 * @param run
	 */
	public void clearRunnable(Runnable run) {
		// Calling this with a runnable that is not pending does nothing.
		if (handler != null && run != null) {
			handler.removeCallbacks(run);
		}

	}

	/**
	 * 初始化设置信息
	 */
	public void initNotify() {

		// Both checks default to off here, so with no saved settings nothing is polled and the
		// service asks to stop.
		boolean isCheckNewTheme = sp.getBoolean(
				"isCheckNewTheme", false);
		boolean isCheckMessage = sp.getBoolean(
				"isCheckMessage", false);

		isNotifyNewTheme = isCheckNewTheme;
		isNotifyNewMessage = isCheckMessage;

		if (!isNotifyNewTheme)
			clearRunnable(newThemeRunnable);
		if (!isCheckMessage)
			clearRunnable(newMessageRunnable);
		// The service asks to stop, but the rest of this method still runs; nothing is scheduled
		// because both flags are false.
		if (!isNotifyNewTheme && !isCheckMessage) {
			Intent notifyService = new Intent(getApplicationContext(),
					NotifyService.class);
			this.stopService(notifyService);
		}

		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// Built once and reused: notifyNow overwrites its title, text, ticker and content intent
		// for each notification.
		if (mBuilder == null) {
			mBuilder = new NotificationCompat.Builder(this);
			BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
					R.drawable.notify_icon);
			mBuilder.setContentTitle("").setContentText("")
					.setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
					.setTicker("").setWhen(System.currentTimeMillis())
					.setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)
					.setSmallIcon(R.drawable.notify_icon)
					.setLargeIcon(bd.getBitmap());

		}

		// One WebTransfer serves both polls, and its listener receives the page title of every
		// reply.
		if (wt == null) {
			wt = new WebTransfer(this, "");
			wt.setOnGetTitleListener(new EventPool().new OperateEventListener() {
				@Override
				public void Operate(EventPool.OperateEvent sender) {
					String title = sender.getPara().toString();
					// A theme reply is recognised by the raw title starting with
					// "<title>cmd:getthemeinfo:" and containing a caret; anything else goes to the
					// XML branch.
					if (title.startsWith("<title>cmd:getthemeinfo:")
							&& title.indexOf("^") != -1) {
						title = Execute.filterHtml(sender.getPara().toString());
						// The code expects the filtered title to begin with "cmd:getthemeinfo:"
						// and cuts that off, so "cmd:getthemeinfo:A^B^C^D" leaves "A^B^C^D":
						// subject A, content B, package name C, id D.
						String para = title.substring("cmd:getthemeinfo:"
								.length());
						String oldPara = Setting.GetConfig(
								getApplicationContext(), "NotifyThemeInfo", "");
						// The payload is compared as a whole with the one stored at the last
						// notification, so unchanged theme info is announced only once.
						if (!oldPara.equals(para)) {

							String[] arrPara = para.split("\\^");
							// Only a payload with exactly four fields is stored and shown; any
							// other count leaves the stored value as it was.
							if (arrPara.length == 4) {
								Setting.SetConfig(getApplicationContext(),
										"NotifyThemeInfo", para);
								String subject = arrPara[0];
								String content = arrPara[1];
								String packageName = arrPara[2];
								String id = arrPara[3];
								notifyNow(subject, content, packageName, id,
										"theme");
							}
						}
					} else {
						try {
							XmlDom data = new XmlDom(title);
							parseData(data);
						} catch (SAXException e) {
							// A reply that is neither a theme title nor parseable XML is dropped
							// after its trace is printed.
							e.printStackTrace();
						}
					}
				}
				// Only the first Message element is read, which matches the pagesize=1 request; a
				// reply without one (no messages) shows nothing.
				// NickName falls back to UserName when empty.
				private void parseData(XmlDom data) {
					XmlDom dom = data.tag("Message");
					if (dom == null)
						return;
					String nickName = dom.text("NickName");
					if (TextUtils.isEmpty(nickName))
						nickName = dom.text("UserName");
					String contentText = dom.text("ContentText");
					String commentDate = dom.text("CommentDate");

					// Messages are de-duplicated by CommentDate alone: a notification appears only
					// when the date differs from the stored one.
					String oldPara = Setting.GetConfig(getApplicationContext(),
							"NotifyMessageInfo", "");
					if (!oldPara.equals(commentDate)) {
						Setting.SetConfig(getApplicationContext(),
								"NotifyMessageInfo", commentDate);
						notifyNow(nickName, contentText, "", "", "message");
					}
				}
			});
		}

		// First checks come after 3 s for themes and 30 s for messages; clearing any pending post
		// first keeps repeated start commands from stacking duplicate chains.
		if (isCheckNewTheme) {
			clearRunnable(newThemeRunnable);
			handler.postDelayed(newThemeRunnable, 3 * 1000);
		}
		if (isCheckMessage && Setting.isLogined(getApplicationContext())) {
			clearRunnable(newMessageRunnable);
			handler.postDelayed(newMessageRunnable, 30 * 1000);
		}
	}

	private Runnable newThemeRunnable = new Runnable() {
		@Override
		public void run() {

			// Unlike initNotify this read defaults to true, so a missing key keeps the chain
			// running; after each fetch it re-posts itself every 3 hours (3 * 60 * 60 * 1000 =
			// 10,800,000 ms).
			boolean isCheckNewTheme = sp.getBoolean(
					"isCheckNewTheme", true);
			if (isCheckNewTheme) {
				GetNewTheme();
				handler.postDelayed(this, 3 * 60 * 60 * 1000);
			} else {
				clearRunnable(newThemeRunnable);
			}
		}
	};

	private Runnable newMessageRunnable = new Runnable() {
		@Override
		public void run() {
			// The chain also stops once the user is logged out; otherwise it re-posts every 2
			// hours (7,200,000 ms).
			boolean isCheckMessage = sp.getBoolean(
					"isCheckMessage", true);
			if (isCheckMessage && Setting.isLogined(getApplicationContext())) {
				GetNewMessage();
				handler.postDelayed(this, 2 * 60 * 60 * 1000);
			} else {
				clearRunnable(newMessageRunnable);
			}
		}
	};

	/**
	 * Created together with the service, so it posts to the looper of the thread that constructs
	 * the service and both runnables run there.
	 */
	private Handler handler = new Handler();

	private WebTransfer wt;

	/**
	 * 读取整理用户消息
	 */
	private void GetNewMessage() {
		if (Setting.isLogined(getApplicationContext())) {
			String fingerPrint = UserInfo
					.getFingerPrint(Setting.getUserInfo(getApplicationContext()).mUserName);
			// The user name is URL-encoded into the query. The fingerprint is derived from the
			// same name.
			String url = Setting.WebRoot + "Tools/GetMessages.aspx?UserName="
					+ UrlEncode.encode(Setting.getUserInfo(getApplicationContext()).mUserName)
					+ "&page=0&pagesize=1&FingerPrint=" + fingerPrint;
			// The reply reaches the listener set in initNotify and is handled by its XML branch.
			wt.VisitUrl(url);
		}

	}

	/**
	 * 获取新主题
	 */
	private void GetNewTheme() {
		// Phone number and system info are URL-encoded; the reply is handled by the listener's
		// cmd:getthemeinfo branch.
		String url = Setting.WebRoot
				+ "Tools/getthemelist.aspx?pagesize=-1&mobile="
				+ UrlEncode
						.encode(Setting.GetPhoneNumber(this)) + "&sysinfo="
				+ UrlEncode
						.encode(Setting.GetSystemInfo());
		wt.VisitUrl(url);
	}

	/**
	 * Theme and message notifications use separate ids (10221 and 10222), so each kind replaces
	 * only its own earlier notification.
	 */
	private void notifyNow(String title, String content, String packageName,
			String id, String type) {
		if (mNotificationManager != null) {
			if (mBuilder != null) {
				try {
					if ("theme".equals(type)) {
						mBuilder.setAutoCancel(true)
								.setContentTitle(getString(R.string.ex_screenload_new, title))
								.setContentText(content)
								.setTicker(getString(R.string.ex_screenload_new0));
						Intent resultIntent = new Intent(this,
								DecorDetail.class);
						resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						resultIntent.putExtra("DECORDETAIL_ID", id);
						resultIntent.putExtra("DECORDETAIL_PNAME", packageName);
						resultIntent
								.putExtra("DECORDETAIL_BACKCENTER", true);
						// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code
						// 0 and an equal Intent, so the new id and package extras take effect.
						PendingIntent pendingIntent = PendingIntent
								.getActivity(this, 0, resultIntent,
										PendingIntent.FLAG_CANCEL_CURRENT);
						mBuilder.setContentIntent(pendingIntent);
						mNotificationManager.notify(10221, mBuilder.build());
					} else {
						mBuilder.setAutoCancel(true)
								.setContentTitle(getString(R.string.ex_message_new, title))
								.setContentText(content)
								.setTicker(getString(R.string.ex_message_new0));
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								DecorCenter.class);
						// The Para prefix, windows_ or android_, follows
						// SystemInfo.isWindowsStyleToDecorCenter().
						if (SystemInfo.isWindowsStyleToDecorCenter()) {
							intent.putExtra("Para",
									"windows_"
											+ "DecorTaskMessageFrament");
						} else {
							intent.putExtra("Para",
									"android_"
											+ "DecorTaskMessageFrament");
						}

						PendingIntent pendingIntent = PendingIntent
								.getActivity(this, 0, intent,
										PendingIntent.FLAG_CANCEL_CURRENT);
						mBuilder.setContentIntent(pendingIntent);
						mNotificationManager.notify(10222, mBuilder.build());
					}
				} catch (Exception e) {
					// Failures while building or posting are printed and not passed on to the
					// listener.
					e.printStackTrace();
				}
			}
		}
	}
}

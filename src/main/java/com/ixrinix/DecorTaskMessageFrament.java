/*
 * Shows a paged list of a user's messages fetched as XML. Pull-down reloads from the first page
 * and pull-up appends the next one. onCreateView builds the list and starts the first fetch,
 * initData posts the user name, its fingerprint and the page number, and parseData turns each
 * Message tag into a MessageManager in mList, the only list the adapter reads. Each row shows
 * avatar, name, date and content, and the content's text before the first '%' is coloured green,
 * which check and getView coordinate through the shared len field. Tapping an avatar opens the
 * sender's profile, and tapping a name or a link span opens a chat.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.ixrinix.gif.MyTextViewEx;
import com.miraria.control.FontedTextView;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class DecorTaskMessageFrament extends BaseFragment {
    private String color="#2ba95e";
    /**
     * Pull-to-refresh wrapper around the ListView; the fetch's onStop callback calls
     * onRefreshComplete on it to end the refresh animation.
     */
    PullToRefreshListView listView;
    MessageAdapter adapter;
    /**
     * Zero-based page sent to the server: reset to 0 on pull-down and incremented on pull-up, and
     * parseData clears mList whenever it is 0.
     */
    private int page = 0;
    private boolean isInTime = true;
    private boolean isNeedCache = true;
    private UserInfo user;
    private List<MessageManager> mList = new ArrayList<MessageManager>();
    /**
     * Length of the prefix that check wrapped in a link for the row being bound; getView resets it
     * to 0 before each row and colours that many leading characters when it is positive.
     */
    private int len = 0;

    public DecorTaskMessageFrament() {
    }

    public DecorTaskMessageFrament(FragmentManager fm) {
        super(fm);
    }

    /**
     * This is the only constructor that sets user. initData and the chat intent read user; its
     * name is kept in the arguments, so a fragment the system recreates with the empty
     * constructor gets it back in onCreateView.
     */
    public DecorTaskMessageFrament(UserInfo user) {
        this.user = user;
        Bundle args = new Bundle();
        args.putString("user", user.mUserName);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_center_message, null);
        // A fragment recreated through the empty constructor has no user, so one is rebuilt from
        // the name stored in the arguments before initData reads it.
        if (user == null) {
            user = new UserInfo(getActivity());
            user.mUserName = getArguments().getString("user");
        }
        initView(view);
        // Only this first load allows a cached response; both pull gestures pass false.
        initData(true);
        return view;
    }

    public void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.listView_message);
        ChatFaceConversionUtil.getInstace().getFileText(getActivity(), 46,
                false, Setting.all_emoji);
        listView.setOnRefreshListener(listener);
        // The empty view has to be in the view hierarchy to be drawn, so it is added to the list's
        // parent; it starts hidden and setEmptyView hands its visibility to the list.
        TextView emptyView = new FontedTextView(getActivity());
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText(getString(R.string.no_msg));
        emptyView.setTextSize(16);
        emptyView.setTextColor(Color.BLACK);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
    }

    PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down empties the rows at once and refetches page 0 without cache, so old
            // messages are not shown while the request runs.
            page = 0;
            mList.clear();
            adapter.notifyDataSetChanged();
            initData(false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up requests the next page; because page is no longer 0, parseData appends the
            // new rows after the existing ones.
            page++;
            initData(false);
        }

    };

    public void initData(boolean isCache) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The fingerprint is derived from the same user name that is sent alongside it.
        params.put("FingerPrint", UserInfo.getFingerPrint(user.getmUserName()));
        params.put("UserName", user.getmUserName());
        params.put("page", page);
        NetworkUtils.goNetWork(mContext,
                CommonConfig.sURLGetMessage, params, XmlDom.class, isCache, true,
                new NetworkUtils.NetworkResult<XmlDom>() {

                    @Override
                    public void onStop(String url) {
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onStart(String url) {

                    }

                    @Override
                    public void onSuccess(XmlDom data, String url) {
                        parseData(data);
                    }

                    @Override
                    public void onFail(NetworkUtils.NetworkFialEnum nenum, String message,
                                       String url) {

                    }
                });
    }

    private void parseData(XmlDom data) {
        // Rows are gathered in l and added to mList in one step, so the adapter is notified once
        // per response.
        List<XmlDom> list = data.tags("Message");
        List<MessageManager> l = new ArrayList<MessageManager>();
        // Page 0 replaces whatever mList holds; any later page is appended.
        if (page == 0) {
            mList.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            XmlDom m = list.get(i);
            MessageManager message = new MessageManager();
            message.setNickName(m.text("NickName"));
            message.setUserName(m.text("UserName"));
            // Only the day is kept: a "MM/dd/yyyy HH:mm:ss" value comes out as "yyyy-MM-dd", and a
            // value that fails to parse becomes an empty string.
            message.setCommentDate(FormatDate(m.text("CommentDate"),
                    "MM/dd/yyyy HH:mm:ss", "yyyy-MM-dd"));
            // A missing or empty FilePath is stored as "", which getView treats as no avatar and
            // answers with the default icon.
            if (!TextUtils.isEmpty(m.text("FilePath"))) {
                message.setFilePath(m.text("FilePath"));
            } else {
                message.setFilePath("");
            }
            message.setContentText(m.text("ContentText"));
            l.add(message);
        }
        mList.addAll(l);
        adapter.notifyDataSetChanged();
    }

    // Turns the part before '%' into a link and remembers its length for colouring
    public CharSequence check(String msg) {
        // Example: "Tom%hi%there" splits with limit 2 into "Tom" and "hi%there", so only the first
        // '%' is dropped, the anchor wraps "Tom" and len becomes 3. A message without '%' is
        // returned as it is and len keeps the 0 that getView set.
        if (msg.contains("%")) {
            String[] str = msg.split("%", 2);
            String text="<a href=\""+ "http://www.baidu.com/" + "\">"+str[0]+"</a>";
            text=text+str[1];
            len=str[0].length();
            return Html.fromHtml(text);
        } else {
            return msg;
        }

    }
    /**
     * Converts a date string between two SimpleDateFormat patterns, building both formatters per
     * call with the default locale. It returns "" when any argument is null or the date does not
     * parse under oldPattern, so callers never receive null.
     */
    public static String FormatDate(String date, String oldPattern, String newPattern) {
        if (date == null || oldPattern == null || newPattern == null)
            return "";
        SimpleDateFormat sdf1 = new SimpleDateFormat(oldPattern);
        SimpleDateFormat sdf2 = new SimpleDateFormat(newPattern);
        Date d = null;
        try {
            d = sdf1.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (d == null)
            return "";
        return sdf2.format(d);
    }

    /**
     * Reads mList directly, so each change to mList has to be followed by notifyDataSetChanged.
     */
    public class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return mList.size();
        }

        @Override
        public Object getItem(int position) {

            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Row views are recycled: a new row inflates the layout and stores its child views in
            // a Holder tag, and a reused row reads them back from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.personal_center_message_item, null);
                holder = new Holder();
                holder.head = (ImageView) convertView
                        .findViewById(R.id.imageView_headm);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.content = (MyTextViewEx) convertView.findViewById(R.id.msg_content);
                convertView.setTag(holder);
            } else {

                holder = (Holder) convertView.getTag();
            }
            // Clears the value left by the previous row, so a row whose message has no '%' gets no
            // colouring.
            len = 0;
            final MessageManager mm = mList.get(position);
            String headUrl = mm.getFilePath();
            if (TextUtils.isEmpty(headUrl))
                holder.head.setImageResource(R.drawable.chat_default_icon);
            else {
                // Loads the avatar with file caching but no memory caching, at a target width of
                // 200.
                AQuery aqq = new AQuery(convertView);
                aqq.id(R.id.imageView_headm).image(headUrl, false, true, 200, 0,
                        new BitmapAjaxCallback() {
                            @Override
                            protected void callback(String url, ImageView iv,
                                                    Bitmap bm, AjaxStatus status) {
                                // super.callback runs first and applies the loaded result; a
                                // non-200 status then swaps in the default icon, and an
                                // OutOfMemoryError while doing so is swallowed so the row still
                                // renders.
                                super.callback(url, iv, bm, status);
                                if (status != null) {
                                    if (status.getCode() != 200) {
                                        try{
                                        iv.setImageResource(R.drawable.chat_default_icon);
                                        }catch (OutOfMemoryError error){

                                        }
                                    }
                                }
                            }
                        });
            }
            // Listeners are set again on every bind because rows are recycled; each captures this
            // row's mm, so a reused row opens the right sender.
            holder.head.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DecorTaskFriends.go_Activity(getActivity(), mm.getUserName(),
                            Setting.getUserInfo(mContext).mUserName);
                }

            });
            // The nickname is shown when present, otherwise the user name.
            if (!TextUtils.isEmpty(mm.getNickName())) {
                holder.name.setText(mm.getNickName());
            } else {
                holder.name.setText(mm.getUserName());
            }
            holder.name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ChatFaceConversionUtil.getInstace().getFileText(getActivity(), 18, false, Setting.chatFile);
                    // The chat screen gets the current user's name plus the sender's name,
                    // nickname and avatar path.
                    Intent intent = new Intent(getActivity(), DecorTaskChatActivity.class);
                    intent.putExtra("userName", user.getmUserName());
                    intent.putExtra("talkerName", mm.getUserName());
                    intent.putExtra("talkerNickName", mm.getNickName());
                    intent.putExtra("filePath", mm.getFilePath());
                    startActivity(intent);
                }

            });
            holder.date.setText(mm.getCommentDate());
            // check sets len as a side effect; toString keeps only the plain text, so insertGif
            // receives the message with the first '%' removed and no link span.
            holder.content.insertGif(check(mm.getContentText()).toString());
            if(len>0)
            {
                // Colours characters 0 to len of the text insertGif put into the view.
                SpannableString s=new SpannableString(holder.content.getText());
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.decor_green)),0,len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.content.setText(s);

            }




            // When the content's text is Spannable, each URLSpan in it is replaced by a MyURLSpan
            // over the same range. Because clearSpans empties the copy first, the rebuilt text
            // holds only these spans.
            CharSequence text=holder.content.getText();
            if (text instanceof Spannable) {

                int end = text.length();
                Spannable sp = (Spannable) holder.content.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style=new SpannableStringBuilder(text);
                style.clearSpans();//should clear old spans
                for(URLSpan url : urls){
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                    style.setSpan(myURLSpan,sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.content.setText(style);
            }

            return convertView;
        }

        private class Holder {
            ImageView head;
            TextView name;
            TextView date;
            MyTextViewEx content;
        }

    }
    /**
     * Link span drawn in the decor green without an underline; a tap opens the chat screen with no
     * extras.
     */
    private class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.decor_green));
            ds.setUnderlineText(false);
        }
        @Override
        public void onClick(View widget) {
            ChatFaceConversionUtil.getInstace().getFileText(getActivity(), 18, false, Setting.chatFile);
            Intent intent = new Intent(getActivity(), DecorTaskChatActivity.class);
            startActivity(intent);
        }
    }

}

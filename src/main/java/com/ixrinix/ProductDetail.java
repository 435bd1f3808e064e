/*
 * Screen that shows one exchangeable product from the fields its Intent carries and lets a
 * logged-in user redeem it. onCreate fills the views from the extras and wires the exchange
 * button. A tap first requires a login, offering to open LoginActivity, then refuses when the
 * remaining count is empty or "0", and otherwise calls queryProductChange. That method posts the
 * user name, product id and fingerprint to the exchange URL and turns the success code in the
 * reply into a toast or a dialog.
 */
package com.ixrinix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.util.XmlDom;
import com.ixrinix.app.base.BaseTitleBar;
import com.ixrinix.app.component.LoginActivity;
import com.ixrinix.controller.Execute;
import com.miraria.control.CommonDialog;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品兑换详细付款界面
 */
public class ProductDetail extends BaseTitleBar {
	
	private AQuery aq;
	private String mProductId;
	/**立即兑换按钮**/
	private Button mExchangeButton;
	/**
	 * Passed unchanged to NetworkUtils.goNetWork as the request type; this class never changes it.
	 */
	private int queryType = -1; 
	/**商品兑换结果*/
	private String mChangeResult;
	private TextView mIntruductionDetail;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		aq = new AQuery(this);
		setContentView(R.layout.product_convert);
		
		setTitle(getString(R.string.product_detail));
		setTitleLeftIcon(R.drawable.fos_dc_back);
		mIntruductionDetail = (TextView) findViewById(R.id.intruduction_detail);
		// Lets a long product description scroll inside its TextView.
		mIntruductionDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		Intent i = this.getIntent();
		// Product id that queryProductChange sends as the ID parameter.
		mProductId = i.getStringExtra("id");
		
		aq.id(R.id.goods_name).text(i.getStringExtra ("name"));
		
		// The click handler checks this extra: a null or "0" value blocks the exchange request.
		String remain = i.getStringExtra("remain");
		// The remaining count is formatted with the same unit string as the sold count.
		aq.id(R.id.goods_remain).text(String.format(getString(R.string.example_sold_unit), i.getStringExtra("remain")));
		
		aq.id(R.id.goods_price).text(String.format(getString(R.string.example_price), i.getStringExtra("price")));
		aq.id(R.id.goods_sold_value).text(String.format(getString(R.string.example_sold_unit), i.getStringExtra("sale")));
		aq.id(R.id.intruduction_detail).text(i.getStringExtra("memo"));
		aq.id(R.id.goods_pic).image(i.getStringExtra("icon"));
		
		mExchangeButton = (Button) findViewById(R.id.immediately_convert);
		mExchangeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a login there is no user name for the request or its fingerprint, so the
				// user is only offered the login screen.
				if(!Setting.isLogined(mContext)) {
					CommonDialog dialog = new CommonDialog(mContext);
					dialog.setTitle(Setting.GetText(mContext,"Tips"))
							.setMessage(mContext.getString(R.string.ex_task_need_login))
							.setIconId(R.drawable.icon_question)
							.setPositiveButton(Setting.GetText(mContext,"Confirm"), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Execute.goActivity(mContext, LoginActivity.class);
								}
							})
							.setNegativeButton(Setting.GetText(mContext,"Cancel"), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
					
					
				} else {
					// remain is the extra captured in onCreate, so the check uses the count the
					// list screen passed, not a fresh one from the server.
					if(TextUtils.isEmpty(remain) || remain.equals("0")) {
						ToastUtils.showToast(R.string.no_remain);
					} else {
						String userName = Setting.getUserInfo(mContext).mUserName;
						queryProductChange(ProductDetail.this, userName);
					}
				}
			
				
			}
		});
	}
	
	@Override
	protected boolean isOverlay() {
		return false;
	}

	
	private void queryProductChange(final Context context, String userName) {
			// The fingerprint here comes from the user name alone, while the goods list request
			// appends the sort code to the name.
			String finger = UserInfo.getFingerPrint(userName);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("UserName", userName);
			params.put("ID", mProductId);
			params.put("FingerPrint", finger);
			
			String url = CommonConfig.sURLExchange;
			
			NetworkUtils.goNetWork(context, url, params, XmlDom.class, queryType, new NetworkUtils.NetworkResult<XmlDom>() {
				
				@Override
				public void onStop(String uri) {
					
				}
				
				@Override
				public void onStart(String uri) {
				}
				
				@Override
				public void onFail(NetworkUtils.NetworkFialEnum nenum, String message, String uri) {
					switch (nenum) {

					default:
						break;
					}
				}
				
				@Override
				public void onSuccess(XmlDom data, String uri) {
					// Success codes: "1" shows a success toast, "2" a not-enough-money dialog, "4"
					// an out-of-stock dialog; any other value shows nothing.
					mChangeResult = data.text("success");
					if(mChangeResult.equals("1")) {
						Toast.makeText(ProductDetail.this, getString(R.string.example_exchange_success), Toast.LENGTH_SHORT).show();
						
					} else if(mChangeResult.equals("2")) {
						
						CommonDialog dialog = new CommonDialog(ProductDetail.this);
						dialog.setMessage(getString(R.string.money_not_enough));
						dialog.setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int i) {
								// The button only closes the dialog; the screen stays open.
								dialog.dismiss();
							}
						});
						dialog.show();
					
					} else if(mChangeResult.equals("4")) {
						
						CommonDialog dialog = new CommonDialog(ProductDetail.this);
						dialog.setMessage(getString(R.string.no_stock));
						dialog.setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}
			});
			
	}
	
	
	
}

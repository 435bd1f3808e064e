/*
 * A plain holder for one shop product, with all seven fields kept as Strings.
 */
package com.ixrinix;

/** A shop product: id, name, icon, stock, sold count, price and description. */
public class ProductInfo {

	private String mId;
	private String mName;
	private String mIcon;
	private String mRemain;
	private String mSaleCount;
	/**
	 * Price, stock and sold count stay as text here; any arithmetic has to parse them first.
	 */
	private String mPrice;
	private String mMemo;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		mIcon = icon;
	}

	public String getRemain() {
		return mRemain;
	}

	public void setRemain(String remain) {
		mRemain = remain;
	}

	public String getSaleCount() {
		return mSaleCount;
	}

	public void setSaleCount(String saleCount) {
		mSaleCount = saleCount;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

	public String getMemo() {
		return mMemo;
	}

	public void setMemo(String memo) {
		mMemo = memo;
	}
}

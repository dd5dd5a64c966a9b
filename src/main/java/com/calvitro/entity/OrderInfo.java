/*
 * Immutable order record covering the recharge amount, order and merchant numbers, step, payment
 * type, confirmation amount and time, expiry and gold purchase details. Because both constructors
 * are private, instances come only from Builder.create or from a parcel, and no field can change
 * afterwards. writeToParcel and the Parcel constructor must list the thirteen fields in the same
 * order, because values are read back by position.
 */
package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvitro.app.ParcelCompat;

public class OrderInfo implements Parcelable {
	/**
	 * Every field is final, so each value is fixed at construction by one of the two private
	 * constructors.
	 */
	private final String orderId;
	private final String orderNumber;
	private final int rechargeMoney;
	private final int type;
	private final long createTime;
	private final int step;
	private final String companyOderNum;
	private final int payType;// 充值方式 0位微信支付 1位支付宝
	private final int affirmMonry;
	private final long affirmTime;
	private final boolean expired;// 是否过期 true 表示过期 默认 false 未过期
	private final int goldNum;// 购买的金币数量
	private final int buyGoldType;//0是购买一级金币（充值） 1是购买二级金币（竞拍）

	private OrderInfo(OrderInfo.Builder builder) {
		this.orderId=builder.orderId;
		this.orderNumber=builder.orderNumber;
		this.rechargeMoney=builder.rechargeMoney;
		this.type=builder.type;
		this.createTime=builder.createTime;
		this.step=builder.step;
		this.companyOderNum=builder.companyOderNum;
		this.payType=builder.payType;
		this.affirmMonry=builder.affirmMonry;
		this.affirmTime=builder.affirmTime;
		this.expired=builder.expired;
		this.goldNum=builder.goldNum;
		this.buyGoldType=builder.buyGoldType;
	}
	
	/**
	 * Collects values through chained setters that each return this builder. Any field never set
	 * keeps its Java default (null for strings, 0 for numbers, false for expired), and create
	 * passes those defaults straight through.
	 */
	public static class Builder{
		private String orderId;
		private String orderNumber;
		private int rechargeMoney;
		private int type;
		private long createTime;
		private int step;
		private String companyOderNum;
		private int payType;// 充值方式 0位微信支付 1位支付宝
		private int affirmMonry;
		private long affirmTime;
		private boolean expired;// 是否过期 true 表示过期 默认 false 未过期
		private int goldNum;// 购买的金币数量	
		private int buyGoldType;//0是购买一级金币（充值） 1是购买二级金币（竞拍）
		
		public Builder setOrderId(String orderId) {
			this.orderId=orderId;
			return this;
		}

		public Builder setOrderNumber(String orderNumber) {
			this.orderNumber=orderNumber;
			return this;
		}

		public Builder setRechargeMoney(int rechargeMoney) {
			this.rechargeMoney=rechargeMoney;
			return this;
		}

		public Builder setType(int type) {
			this.type=type;
			return this;
		}

		public Builder setCreateTime(long createTime) {
			this.createTime=createTime;
			return this;
		}

		public Builder setStep(int step) {
			this.step=step;
			return this;
		}

		public Builder setCompanyOderNum(String companyOderNum) {
			this.companyOderNum=companyOderNum;
			return this;
		}
		
		public Builder setPayType(int payType) {
			this.payType=payType;
			return this;
		}

		public Builder setAffirmMonry(int affirmMonry) {
			this.affirmMonry=affirmMonry;
			return this;
		}

		public Builder setAffirmTime(long affirmTime) {
			this.affirmTime=affirmTime;
			return this;
		}

		public Builder setExpired(boolean expired) {
			this.expired=expired;
			return this;
		}

		public Builder setGoldNum(int goldNum) {
			this.goldNum=goldNum;
			return this;
		}

		public Builder setBuyGoldType(int buyGoldType) {
			this.buyGoldType=buyGoldType;
			return this;
		}
		
		/**
		 * Copies the builder's current values into a new OrderInfo. The builder can then be
		 * changed and reused without touching instances already created: setStep(1).create()
		 * followed by setStep(5).create() yields two orders with steps 1 and 5.
		 */
		public OrderInfo create(){
			return new OrderInfo(this);
		}
		
	}
	
	/**
	 * Reads strings, ints, longs and the boolean in the exact sequence writeToParcel uses. A
	 * mismatch in either method would shift every later field, for example reading a long where an
	 * int was written.
	 */
	private OrderInfo(Parcel in) {
		ParcelCompat compat = new ParcelCompat(in);
		this.orderId = compat.readString();
		this.orderNumber = compat.readString();
		this.rechargeMoney = compat.readInt();
		this.type = compat.readInt();
		this.createTime = compat.readLong();
		this.step = compat.readInt();
		this.companyOderNum = compat.readString();
		this.payType = compat.readInt();
		this.affirmMonry = compat.readInt();
		this.affirmTime = compat.readLong();
		this.expired = compat.readBoolean();
		this.goldNum = compat.readInt();
		this.buyGoldType = compat.readInt();
	}

	/**
	 * 订单id 我们生成的合同id
	 * 
	 * @return
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * 订单编号 我们生成的合同编号
	 * 
	 * @return
	 */
	public String getOrderNumber() {
		return orderNumber;
	}

	/**
	 * 充值金额
	 * 
	 * @return
	 */
	public int getRechargeMoney() {
		return rechargeMoney;
	}

	/**
	 * 合同类型
	 * 
	 * @return
	 */
	public int getType() {
		return type;
	}

	/**
	 * 合同创建时间
	 * 
	 * @return
	 */
	public long getCreateTime() {
		return createTime;
	}

	/**
	 * 订单流程 0 未签署合同 1合同已经签署 2合同版权到期 3版权已经划入个人账号 4版权已经转账 5订单已经确认
	 * 
	 * @return
	 */
	public int getStep() {
		return step;
	}

	/**
	 * 交易订单id 传给商户的orderId
	 * 
	 * @return
	 */
	public String getCompanyOderNum() {
		return companyOderNum;
	}
	
	/**
	 * 充值方式 0位微信支付 1位支付宝
	 * 
	 * @return
	 * */
	public int getPayType() {
		return payType;
	}

	public int getAffirmMonry() {
		return affirmMonry;
	}

	/**
	 * 订单最终确认时间
	 * 
	 * @return
	 */
	public long getAffirmTime() {
		return affirmTime;
	}

	/**
	 * 是否过期 true 表示过期 默认 false 未过期
	 * 
	 * @return
	 */
	public boolean isExpired() {
		return expired;
	}

	/**
	 * 购买的金币数量
	 * 
	 * @return
	 */
	public int getGoldNum() {
		return goldNum;
	}

	/**
	 * 0是购买一级金币（充值） 1是购买二级金币（竞拍）
	 * 
	 * @return
	 */
	public int getBuyGoldType() {
		return buyGoldType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all thirteen fields in declaration order. Adding a field means adding it at the
	 * matching position here, in the Parcel constructor, in the main constructor and in the
	 * Builder.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelCompat compat = new ParcelCompat(dest);
		compat.writeString(this.orderId);
		compat.writeString(this.orderNumber);
		compat.writeInt(this.rechargeMoney);
		compat.writeInt(this.type);
		compat.writeLong(this.createTime);
		compat.writeInt(this.step);
		compat.writeString(this.companyOderNum);
		compat.writeInt(this.payType);
		compat.writeInt(this.affirmMonry);
		compat.writeLong(this.affirmTime);
		compat.writeBoolean(this.expired);
		compat.writeInt(this.goldNum);
		compat.writeInt(this.buyGoldType);
	}

	/**
	 * Routes unparceling to the private Parcel constructor, which is the only way outside code can
	 * obtain an OrderInfo besides the Builder.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public OrderInfo createFromParcel(Parcel source) {
			return new OrderInfo(source);
		}

		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}
	};
}

/*
 * Mutable holder with a plain getter and setter per field and no checks in any of them. Values are
 * copied in as the server sends them, and most numeric ones stay text. An Order can stand for a
 * whole contract, with its available and total order counts, or for one order of it. Only screens
 * decide which fields they fill and read, so any field an unfamiliar screen did not set reads as
 * null, false or zero.
 */
package com.dorvozo.freight.driver.bean;

import java.io.Serializable;

/**
 * A contract or one of its orders, filled field by field from the server's JSON by the list and
 * detail screens. Serializable because it travels in Intents as the "order" extra.
 */
public class Order implements Serializable {
	private String contractId;
	private String orderNum;
	private String orderId;
	/**
	 * Primitive fields start at false or zero, so an Order whose values were never set reads as
	 * not deleted, with deadline and remaining time of 0. String fields stay null until their
	 * setters run.
	 */
	private boolean deleted;
	private String order_status;
	private String stateCode;
	private String actionInfo;
	private String createTime;
	private String goods_type;
	private String from_address;
	private String to_address;
	private String from_city;
	private String to_city;
	/**
	 * Weight, prices, freight, loss and the counts are kept as the server's text and never parsed
	 * here. A screen that does arithmetic on them must parse them and handle empty or non-numeric
	 * values itself.
	 */
	private String weight;
	private String unitWeight;
	private String coal_price;
	private String unitPrice;
	private String loadingDate;
	private String loadingTime;
	private String downloadingTime;
	private String remark;
	private String truck_size;
	private String truck_type;
	private String loadingFreight;
	private String uploadingFreight;
	private String loss;
	/**
	 * deadline is a long and remainingTime an int, held separately: setting one does not update
	 * the other.
	 */
	private long deadline;
	private int remainingTime;
	private String deal_available_num;
	private String total_order_num;
	/**
	 * The shipper is serialized along with the order. When it is non-null it must itself be
	 * Serializable, or putting the order into an Intent fails at run time.
	 */
	private Shipper shipper;

	public String getContractId() {
		return contractId;
	}

	public void setContractId(String contractId) {
		this.contractId = contractId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public String getActionInfo() {
		return actionInfo;
	}

	public void setActionInfo(String actionInfo) {
		this.actionInfo = actionInfo;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public void setGoods_type(String goods_type) {
		this.goods_type = goods_type;
	}

	public String getFrom_address() {
		return from_address;
	}

	public void setFrom_address(String from_address) {
		this.from_address = from_address;
	}

	public String getTo_address() {
		return to_address;
	}

	public void setTo_address(String to_address) {
		this.to_address = to_address;
	}

	public String getFrom_city() {
		return from_city;
	}

	public void setFrom_city(String from_city) {
		this.from_city = from_city;
	}

	public String getTo_city() {
		return to_city;
	}

	public void setTo_city(String to_city) {
		this.to_city = to_city;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getUnitWeight() {
		return unitWeight;
	}

	public void setUnitWeight(String unitWeight) {
		this.unitWeight = unitWeight;
	}

	public String getCoal_price() {
		return coal_price;
	}

	public void setCoal_price(String coal_price) {
		this.coal_price = coal_price;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getLoadingDate() {
		return loadingDate;
	}

	public void setLoadingDate(String loadingDate) {
		this.loadingDate = loadingDate;
	}

	public String getLoadingTime() {
		return loadingTime;
	}

	public void setLoadingTime(String loadingTime) {
		this.loadingTime = loadingTime;
	}

	public String getDownloadingTime() {
		return downloadingTime;
	}

	public void setDownloadingTime(String downloadingTime) {
		this.downloadingTime = downloadingTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTruck_size() {
		return truck_size;
	}

	public void setTruck_size(String truck_size) {
		this.truck_size = truck_size;
	}

	public String getTruck_type() {
		return truck_type;
	}

	public void setTruck_type(String truck_type) {
		this.truck_type = truck_type;
	}

	public String getLoadingFreight() {
		return loadingFreight;
	}

	public void setLoadingFreight(String loadingFreight) {
		this.loadingFreight = loadingFreight;
	}

	public String getUploadingFreight() {
		return uploadingFreight;
	}

	public void setUploadingFreight(String uploadingFreight) {
		this.uploadingFreight = uploadingFreight;
	}

	public String getLoss() {
		return loss;
	}

	public void setLoss(String loss) {
		this.loss = loss;
	}

	public void setDeadline(long deadline) {
		this.deadline = deadline;
	}

	public int getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(int remainingTime) {
		this.remainingTime = remainingTime;
	}

	public String getDeal_available_num() {
		return deal_available_num;
	}

	public void setDeal_available_num(String deal_available_num) {
		this.deal_available_num = deal_available_num;
	}

	public String getTotal_order_num() {
		return total_order_num;
	}

	public void setTotal_order_num(String total_order_num) {
		this.total_order_num = total_order_num;
	}

	public Shipper getShipper() {
		return shipper;
	}

	/**
	 * There is no null check: passing null clears the shipper, and getShipper then returns null.
	 */
	public void setShipper(Shipper shipper) {
		this.shipper = shipper;
	}
}

/*
 * Lists the actions a shipper or driver can take on a task, each pairing the numeric code posted
 * to the server as action_id with a button title; codes 1 to 8 follow the delivery steps and codes
 * from 101 cancel or refuse.
 */
package com.elrotro.freight.widget;

public enum TaskAction {
    TaskActionShipperPublish(1, ""),            //货主发布订单
    TaskActionShipperPay(2, "确认订单"),             //货主支付订单

    TaskActionDriverObtainOrder(3, "接单"),         //司机接单
    TaskActionShipperComfirmDriver(4, "确认司机"),   //货主确认司机

    TaskActionDriverLoadGoods(5, "装货"),           //司机装货
    TaskActionShipperComfirmLoad(6, "确认装货"),     //货主验货

    TaskActionDriverUnloadGoods(7, "卸货"),         //司机卸货
    TaskActionShipperComfirmUnload(8, "确认收货"),   //货主确认收货

    TaskActionShipperCancelTask(101, "取消订单"),
    TaskActionShipperRefuseDriver(102, "拒绝司机"),
    TaskActionDriverCancelOrder(103, ""),
    TaskActionDriverRefuseTask(104, "拒绝");

    private int value = 0;
    private String title;

    /**
     * Scans every constant for a matching code and returns null, not an exception, when none
     * matches, so callers must check the result.
     */
    public static TaskAction valueOf(int value) {
        for (TaskAction action : TaskAction.values()) {
            if (action.value == value) {
                return action;
            }
        }
        return null;
    }

    private TaskAction(int value, String title) {
        this.value = value;
        this.title = title;
    }

    public int value() {
        return this.value;
    }

    public String title() {
        return this.title;
    }
}

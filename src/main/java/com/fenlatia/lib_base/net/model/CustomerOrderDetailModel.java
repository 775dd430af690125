package com.fenlatia.lib_base.net.model;

/**
 * 推广员查看的客户订单详情，字段是订单详情的子集
 */
public class CustomerOrderDetailModel extends OrderDetailModel {
}

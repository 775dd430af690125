/*
 * Mutable holder of one customer's message summary: a name, a time string, a message count and a
 * status flag, with a public no-argument constructor and a setter for every field.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 推广员消息汇总；由 fastjson 绑定，所以要有无参构造和 setter。status 0 显示未读角标
 */
public class CustomerMessageModel {
    private String customName;
    private String createTime;
    private int messageCount;
    /**
     * An int defaults to 0, so an object whose status is never set counts as unread and shows the
     * badge.
     */
    private int status;

    public CustomerMessageModel() {
    }

    public String getCustomName() { return customName; }
    public void setCustomName(String customName) { this.customName = customName; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public int getMessageCount() { return messageCount; }
    public void setMessageCount(int messageCount) { this.messageCount = messageCount; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}

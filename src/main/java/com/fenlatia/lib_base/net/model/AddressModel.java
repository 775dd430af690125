/*
 * Plain bean for one shipping address: each field has a getter and a setter that store and return
 * the value as is, with no checks or conversion.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 收货地址；也由 fastjson 从地址选择页返回的 JSON 绑定，所以要有无参构造和 setter
 */
public class AddressModel {
    private String addressSn;
    /**
     * A primitive, so JSON without cityId binds as 0, not null; the string fields stay null when
     * absent.
     */
    private int cityId;
    private String cityName;
    private String countryName;
    private String receiverName;
    private String receiverPhone;
    private String receiverDetailAddress;
    /**
     * Kept as a string, so a code such as 01234 keeps its leading zero.
     */
    private String receiverPostCode;

    /**
     * Leaves every field at its default: null for the strings and 0 for cityId.
     */
    public AddressModel() {
    }

    public String getAddressSn() { return addressSn; }
    public void setAddressSn(String addressSn) { this.addressSn = addressSn; }
    public int getCityId() { return cityId; }
    public void setCityId(int cityId) { this.cityId = cityId; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
    public String getReceiverName() { return receiverName; }
    public void setReceiverName(String receiverName) { this.receiverName = receiverName; }
    public String getReceiverPhone() { return receiverPhone; }
    public void setReceiverPhone(String receiverPhone) { this.receiverPhone = receiverPhone; }
    public String getReceiverDetailAddress() { return receiverDetailAddress; }
    public void setReceiverDetailAddress(String receiverDetailAddress) { this.receiverDetailAddress = receiverDetailAddress; }
    public String getReceiverPostCode() { return receiverPostCode; }
    public void setReceiverPostCode(String receiverPostCode) { this.receiverPostCode = receiverPostCode; }
}

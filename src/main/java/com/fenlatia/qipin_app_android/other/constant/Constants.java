/*
 * Builds the full request addresses used by the network calls, each as a public string constant
 * formed by joining the API host from AppConfig with a fixed path. AppConfig supplies two base
 * values: an H5 host that is exposed unchanged and an API host kept private, so callers only see
 * finished addresses. The constants are grouped by feature area: login and common, personal, home,
 * goods, cart, payment, orders, promoter and chat. All values are computed once, when the class is
 * first initialized, and stay fixed afterwards.
 */
package com.fenlatia.qipin_app_android.other.constant;

import com.fenlatia.qipin_app_android.other.AppConfig;

/**
 * Holds only static fields, so no instance state exists and the class is final to block
 * subclassing. The initializers call AppConfig methods, so none of these fields is a compile-time
 * constant. The compiler therefore does not inline them into callers; the first read of any field
 * triggers class initialization, which runs both AppConfig getters exactly once.
 */
public final class Constants {
    /**
     * The H5 host is returned as given by AppConfig and is not joined with any path here. Because
     * it is captured at class initialization, a different value AppConfig might return later is
     * never seen through this field.
     */
    public static final String h5_url = AppConfig.getH5HostUrl();


    /**
     * This must stay declared above every endpoint, because static initializers run in textual
     * order. An unqualified use of url in an earlier field is rejected by the compiler, while a
     * qualified Constants.url would still be null and yield a string such as "null/login/logout".
     * Every path below begins with "/", so the host is expected without a trailing slash; a host
     * ending in "/" would produce a double slash such as "host//login/logout".
     */
    private static final String url = AppConfig.getHostUrl();

    // common 共通接口
    // 获取国家地区列表
    public static final String GET_COUNTRY_AREA = url + "/common/queryCountryCodeList";
    // 获取短信验证码
    public static final String POST_GET_CODE = url + "/login/queryVerifyCode";
    // 手机登录注册
    public static final String POST_PHONE_LOGIN = url + "/login/loginByNoSecret";
    // 绑定手机号
    public static final String POST_BIND_PHONE_LOGIN = url + "/login/bindPhone";
    // 账号登录
    public static final String POST_NUMBER_LOGIN = url + "/login/loginBySecret";
    // 忘记密码
    public static final String POST_FORGET_PASSWORD = url + "/login/retrievePassword";
    // 获取大类分类列表
    public static final String GET_CATEGORY_LIST = url + "/home/queryCategoryList";
    // 已选类别保存
    public static final String POST_ADD_SELECT_CATEGORY = url + "/home/addSelectedCategoryList";
    // 登录检查手机号
    public static final String POST_CHECK_PHONE = url + "/login/checkPhone";
    // 微信登錄
    public static final String POST_WECHAT_LOGIN = url + "/login/wechatLogin";

    // 个人
    // 个人用户信息
    public static final String GET_USER_INFO = url + "/personal/queryMemberShortInfo";
    // 联系方式
    public static final String GET_USER_CONTACT = url + "/personal/queryMemberContact";
    // 绑定邮箱和验证码
    public static final String POST_BIND_EMAIL = url + "/personal/bindMail";
    // 获取验证码
    public static final String POST_SEND_EMAIL_CODE = url + "/personal/sendMailCode";
    // 发送邮件
    public static final String POST_SEND_EMAIL = url + "/personal/sendMail";
    // 退出登录
    public static final String POST_LOGOUT = url + "/login/logout";
    // 个人用户信息提交
    public static final String POST_UPDATE_USER_INFO = url + "/personal/editMemberInfo";
    // 上传文件
    public static final String POST_UPLOAD_FILE = url + "/common/uploadFile";
    // 上传图片列表
    public static final String POST_UPLOAD_FILE_LIST = url + "/common/uploadImgList";
    // 获取最新app版本信息
    public static final String GET_LASTEST_VERSION = url + "/common/queryLatestVersion";

    // 首页
    // 首页banner
    public static final String GET_HOME_BANNER = url + "/home/queryFileInfoList";
    // 首页热点词列表
    public static final String GET_HOME_HOT_WORD = url + "/home/queryHotWord";

    // 商品
    // 商品列表
    public static final String GET_QUERY_GOODS_LIST = url + "/goods/queryGoodsPage";
    // 商品详细
    public static final String GET_GOODS_DETAIL = url + "/goods/showGoodsDetail";
    // 首页专区
    public static final String GET_PREFECTURE_LIST = url + "/home/queryPrefectureList";
    // 首页专区商品列表
    public static final String GET_PREFECTURE_LIST_GOODS = url + "/home/queryPrefectureGoodsPage";
    // 首页人人选列表
    public static final String GET_POPULAR_GOODS = url + "/home/queryPopularGoodsPage";
    // 收藏商品
    public static final String POST_COLLECTION_GOODS = url + "/goods/collectGoodsInfo";
    // 商品海报
    public static final String POST_GOODS_POSTER = url + "/goods/queryGoodsPost";
    // 商品规格列表
    public static final String GET_GOODS_SPEC_LIST = url + "/goods/queryGoodsSpecList";
    // 现货列表
    public static final String GET_STOCK_LIST = url + "/purchaseCart/queryPurchaseCartList";
    // 商品规格价格
    public static final String POST_QUERY_SPEC_PRICE = url + "/goods/querySpecPrice";

    // 海外进口列表
    public static final String GET_HAIWAI_GOODS = url + "/goods/queryOverseaPage";
    // 商品目录列表
    public static final String GET_CATEGORY_LEFT_LIST = url + "/goods/queryGoodsCategoryList";

    // 购物车
    // 增加商品到现货列表  修改商品选择状态  添加现货明目到购物车
    public static final String POST_EDIT_PURCHASE_CART_INFO = url + "/purchaseCart/editPurchaseCartInfo";
    // 删除商品
    public static final String POST_DELETE_PURCHASE_CART_INFO = url + "/purchaseCart/delPurchaseCartInfo";
    // 计算商品结算价格
    public static final String POST_CALC_CART_GOODS_PRICE = url + "/purchaseCart/calCartGoodsPrice";
    // 检查商品库存信息
    public static final String POST_CHECK_GOODS_STOCK = url + "/goods/checkGoodsStock";

    // 支付
    // 查询默认地址
    public static final String GET_DEFAULT_ADDRESS = url + "/order/queryDefaultAddress";
    // 查询默认发票信息
    public static final String GET_DEFAULT_INVOICE = url + "/order/queryDefaultInvoive";
    // 查询运费
    public static final String POST_QUERY_FREIGHT_PRICE = url + "/order/fareInfo/queryFarePriceInfo";
    // 差询订单信息
    public static final String POST_PURCHASE_ORDER_DETAIL = url + "/purchaseCart/showPurchaseOrderDetail";
    // 提交订单信息
    public static final String POST_ADD_NEW_ORDER = url + "/order/addOrderInfo";
    // 获取微信小程序码
    public static final String POST_QUERY_WX_CODE = url + "/common/queryWxSunCode";
    // 加入购物车
    public static final String POST_ADD_TO_CART = url + "/purchaseCart/joinPurchaseCartInfo";
    // 订单付款截图
    public static final String POST_SAVE_ORDER_VOUCHER = url + "/order/saveOrderVoucher";

    // 订单列表
    //获取订单信息数量
    public static final String GET_ORDER_COUNTINFO = url + "/order/queryOrderCountInfo";
    // 获取最近分类列表
    public static final String GET_GOODS_CATEGORY_LIST = url + "/home/queryRecentCategoryList";
    // 我的收藏
    public static final String GET_MY_COLLECT_LIST = url + "/personal/queryCollectionGoodsPage";
    // 获取订单详细信息
    public static final String GET_ORDER_DETAIL_INFO = url + "/order/showOrderDetail";
    // 删除我的收藏
    public static final String TO_DELETE_COLLECT = url + "/personal/cancelCollectGoods";
    //取消订单信息
    public static final String POST_CANCEL_ORDER = url + "/order/cancalOrderInfo";
    //获取当前用户订单
    public static final String GET_MY_ORDERPAGE = url + "/order/queryOrderPage";
    //订单确认收货
    public static final String POST_SURE_ORDER = url + "/order/finishOrderInfo";
    //获取该种商品标签
    public static final String GET_GOODS_CATEGORY_LABEL = url + "/goods/queryCategoryList";
    //推荐商品
    public static final String GET_RECOMMEND_GOODS_LIST = url + "/home/queryPreferenceGoodsPage";
    //物流信息
    public static final String GET_LOGISTICS_INFO = url + "/order/queryLogisticsInfo";
    //获取购物车列数目
    public static final String GET_STOCK_NUMBER = url + "/purchaseCart/queryPurchaseGoodsNum";
    //检查商品是否上下架(可用以确认详细页商品是否下架)
    public static final String GET_CHECK_GOODS_STATUS = url + "/goods/checkGoodsStatus";
    //更新规格信息状态
    public static final String POST_UPDATE_PURCHASE_GOODS = url + "/purchaseCart/updatePurchaseGoods";

    //推客端
    //登陆后手机账号绑定推客id
    public static final String GET_BIND_PROMOTER = url + "/promoter/bindPromoter";
    //我的推客信息
    public static final String GET_MY_PROMOTER_DETAIL = url + "/promoter/queryMyPromoter";
    //推客中心信息
    public static final String POST_PERSONAL_QUERY_PROMOTER_CENTER = url + "/promoter/queryPromoterCenter";
    //客户详情（含订单）
    public static final String POST_PROMOTER_CUSTOMER_DETAIL = url + "/promoter/queryCustomDetail";
    //客户列表
    public static final String POST_PROMOTER_CUSTOMER_LIST = url + "/promoter/queryPromoterCenterCustomBind";
    //我的客户——订单列表
    public static final String POST_CUSTOMER_ORDER_LIST = url + "/promoter/listCustomOrder";
    //订单详情
    public static final String POST_PROMOTER_ORDER_DETAIL = url + "/promoter/queryCustomOrderDetail";
    //查询通知消息
    public static final String POST_PROMOTER_MESSAGE = url + "/promoter/queryPromoterMessage";
    //查询未读消息数量
    public static final String POST_PROMOTER_MESSAGE_COUNT = url + "/promoter/queryPromoterMessageCount";


    //腾讯IM
    //获取IM服务id
    public static final String GET_T_IM_SERVICE_ID = url + "/chat/queryAdminImAccount";
    //获取商品详细信息（发送商品消息）
    public static final String GET_T_IM_GOODS_INFO = url + "/chat/queryChatGoodsInfo";
    //查询IM用户ID
    public static final String GET_T_IM_NUMBER = url + "/chat/queryMemberImAccount";
}

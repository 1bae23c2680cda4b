/*
 * Declares the app's HTTP API as a Retrofit service interface. Retrofit turns each method into a
 * POST to the given path under its base URL and converts the reply body into the declared bean
 * type. Most methods are form-encoded, so each @Field argument becomes one name=value pair in the
 * request body; one method uploads multipart parts and one adds per-call headers. Every method
 * returns an RxJava 2 Flowable, so the Retrofit instance needs an RxJava 2 call adapter and a
 * converter that can produce these beans. Several paths are declared more than once, as overloads
 * or variants that differ only in which fields they send.
 */
package com.yb315.ct.api;

import io.reactivex.Flowable;

import com.yb315.ct.bean.ActivityDataBean;
import com.yb315.ct.bean.ActivityDetailBean;
import com.yb315.ct.bean.ActivityStatisticDataBean;
import com.yb315.ct.bean.ApplyShopAddressDataBean;
import com.yb315.ct.bean.BaseResponseBean;
import com.yb315.ct.bean.BonusStatisticDataBean;
import com.yb315.ct.bean.BusinessStatisticDataBean;
import com.yb315.ct.bean.CustomerDataBean;
import com.yb315.ct.bean.CustomerPayInfoBean;
import com.yb315.ct.bean.CustomerSelectDataBean;
import com.yb315.ct.bean.DrawingCashBean;
import com.yb315.ct.bean.EvaluateAllDataBean;
import com.yb315.ct.bean.FoodDetailBean;
import com.yb315.ct.bean.FoodOrderSheetByOrderDataBean;
import com.yb315.ct.bean.FoodOrderSheetDataBean;
import com.yb315.ct.bean.GroupDataBean;
import com.yb315.ct.bean.HomeDataBean;
import com.yb315.ct.bean.MsgNoticeDataBean;
import com.yb315.ct.bean.MyResMoneyBean;
import com.yb315.ct.bean.OrderCheckDataBean;
import com.yb315.ct.bean.OrderCreateBean;
import com.yb315.ct.bean.OrderDetailDataBean;
import com.yb315.ct.bean.OrderEditDataBean;
import com.yb315.ct.bean.OrderModifyBean;
import com.yb315.ct.bean.OrderMultDetaiDataBean;
import com.yb315.ct.bean.OrderPayDetailBean;
import com.yb315.ct.bean.OrderRecordDataBean;
import com.yb315.ct.bean.QrCodeBean;
import com.yb315.ct.bean.RechargeDataBean;
import com.yb315.ct.bean.RechargeFinishBean;
import com.yb315.ct.bean.RechargeLogDataBean;
import com.yb315.ct.bean.RestaurantDataBean;
import com.yb315.ct.bean.ShareBean;
import com.yb315.ct.bean.TableDataBean;
import com.yb315.ct.bean.UpdateInfoBean;
import com.yb315.ct.bean.UploadAvatarBean;
import com.yb315.ct.bean.UserBean;
import com.yb315.ct.bean.VIPCardDataBean;
import com.yb315.ct.bean.VIPCardDetailBean;
import com.yb315.ct.bean.VIPStatisticDataBean;
import com.yb315.ct.bean.WalletLogDataBean;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Each subscription to a returned Flowable issues a fresh HTTP call, and nothing is sent before a
 * subscriber attaches. With the standard RxJava 2 adapter the Flowable emits the converted body
 * once and completes, or it signals an error, such as an HttpException for a non-2xx status.
 */
public interface AppApi {
    @POST("/appapi/Base/check_version_api")
    Flowable<UpdateInfoBean> getUpdateInfo();

    /**
     * A null String argument drops that field from the body rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("/appapi/Login/findpsd_code")
    Flowable<BaseResponseBean> sendSmsVerify(
            @Field("mname") String userName,
            @Field("saasid") String saasId,
            @Field("verify") String verify,
            @Field("vkey") String vKey);

    /**
     * The reply is parsed as a UserBean, like login, rather than as the plain BaseResponseBean
     * that sendSmsVerify returns.
     */
    @FormUrlEncoded
    @POST("/appapi/Login/find_psd")
    Flowable<UserBean> verifyForgotPsw(
            @Field("mname") String userName,
            @Field("saasid") String saasId,
            @Field("msgcode") String msgCode);

    @FormUrlEncoded
    @POST("/appapi/Login/runlogin")
    Flowable<UserBean> login(
            @Field("username") String username,
            @Field("password") String password,
            @Field("saasid") String saasId,
            @Field("verify") String verify,
            @Field("vkey") String vKey,
            @Field("dt") String dt);

    /**
     * The request carries no fields, so nothing in this declaration identifies which session ends.
     */
    @POST("/appapi/Member/loginout")
    Flowable<BaseResponseBean> logout();

    @Multipart
    @POST("/appapi/Member/upload_avatar")
    Flowable<UploadAvatarBean> uploadAvatar(@Part List<MultipartBody.Part> list);

    /**
     * An int field is always sent as its decimal text. Unlike a String field, it cannot be left
     * out by passing null.
     */
    @FormUrlEncoded
    @POST("/appapi/Order/food_detail")
    Flowable<FoodDetailBean> getFoodDetail(@Field("fid") int fid);

    /**
     * Sends the same oid, food, usevip, aid and unum fields that modifyOrder sends to
     * order_edit_run, but to order_edit and without tid, remark, tmoney or cnum.
     */
    @FormUrlEncoded
    @POST("/appapi/Order/order_edit")
    Flowable<OrderEditDataBean> getEditData(
            @Field("oid") int oid,
            @Field("food") String food,
            @Field("usevip") int usevip,
            @Field("aid") int aid,
            @Field("unum") int unum);

    /**
     * food and tmoney are plain Strings sent exactly as given, so building the food list text and
     * formatting the amount both happen in the caller.
     */
    @FormUrlEncoded
    @POST("/appapi/Order/order_edit_run")
    Flowable<OrderModifyBean> modifyOrder(
            @Field("oid") int oid,
            @Field("food") String foodArray,
            @Field("usevip") int useVip,
            @Field("aid") int aid,
            @Field("unum") int unum,
            @Field("tid") String tId,
            @Field("remark") String remark,
            @Field("tmoney") String tMoney,
            @Field("cnum") int cardNum);

    /**
     * Shares its path with getFoodOrderSheet below. This variant adds rid, and the other posts an
     * empty body.
     */
    @FormUrlEncoded
    @POST("/appapi/Order/food_list")
    Flowable<FoodOrderSheetDataBean> getRestaurantFoodOrderSheet(@Field("rid") String rId);

    @POST("/appapi/Order/food_list")
    Flowable<FoodOrderSheetDataBean> getFoodOrderSheet();

    @FormUrlEncoded
    @POST("/appapi/User/get_suit_activity_list")
    Flowable<ActivityDataBean> getOrderActivityList(
            @Field("food") String food,
            @Field("uid") int uid,
            @Field("usevip") int useVip);

    /**
     * Same endpoint as getOrderActivityList plus "oid". The two calls differ only in whether that
     * field is present.
     */
    @FormUrlEncoded
    @POST("/appapi/User/get_suit_activity_list")
    Flowable<ActivityDataBean> getModifyOrderActivityList(
            @Field("food") String food,
            @Field("uid") int uid,
            @Field("usevip") int useVip,
            @Field("oid") int oId);

    /**
     * Both checkOrder overloads post to the same path. Java picks this one for five arguments and
     * the one below, which appends rid, for six. Calling the six-argument form with a null rid
     * sends the same body as this one, because Retrofit skips null fields.
     */
    @FormUrlEncoded
    @POST("/appapi/Order/check_order")
    Flowable<OrderCheckDataBean> checkOrder(
            @Field("food") String food,
            @Field("uid") int uid,
            @Field("usevip") int useVip,
            @Field("aid") int aid,
            @Field("unum") int unum);

    @FormUrlEncoded
    @POST("/appapi/Order/check_order")
    Flowable<OrderCheckDataBean> checkOrder(
            @Field("food") String foodArray,
            @Field("uid") int uId,
            @Field("usevip") int canUseVip,
            @Field("aid") int aId,
            @Field("unum") int unum,
            @Field("rid") String rId);

    /**
     * createOrder follows the same pattern: eight arguments select this one, and nine select the
     * overload below, which adds rid. A null rid in the nine-argument form sends the same body as
     * this one.
     */
    @FormUrlEncoded
    @POST("/appapi/Order/create_order")
    Flowable<OrderCreateBean> createOrder(
            @Field("food") String food,
            @Field("uid") int uid,
            @Field("usevip") int useVip,
            @Field("aid") int aid,
            @Field("unum") int unum,
            @Field("tid") String tid,
            @Field("remark") String remark,
            @Field("tmoney") String tipsMoney);

    @FormUrlEncoded
    @POST("/appapi/Order/create_order")
    Flowable<OrderCreateBean> createOrder(
            @Field("food") String foodArray,
            @Field("uid") int uId,
            @Field("usevip") int canUseVip,
            @Field("aid") int aId,
            @Field("unum") int unum,
            @Field("tid") String tId,
            @Field("remark") String remark,
            @Field("tmoney") String tMoney,
            @Field("rid") String rId);

    /**
     * The single-order payment calls take oid and cnum as ints, so both are always sent. The
     * multi-order calls further down take oids and cnums as Strings instead.
     */
    @FormUrlEncoded
    @POST("/appapi/Pay/wallet_pay_v2")
    Flowable<BaseResponseBean> walletPay(
            @Field("oid") int oid,
            @Field("safecode") String safeCode,
            @Field("cnum") int cardNum);

    /**
     * Returns the same RechargeFinishBean as scanRecharge. The two differ in sending safecode here
     * versus authcode there.
     */
    @FormUrlEncoded
    @POST("/appapi/Pay/cash_pay")
    Flowable<RechargeFinishBean> recharge(
            @Field("safecode") String safeCode,
            @Field("rid") int rId,
            @Field("uid") int uid);

    @FormUrlEncoded
    @POST("appapi/pay/check_user_safecode")
    Flowable<BaseResponseBean> verifySafeCode(
            @Field("uid") int uid,
            @Field("safecode") String safeCode);

    /**
     * offlinePay and scanPay send the same fields except the first one: msafecode here, authcode
     * in scanPay. usewllet is an int and always sent, while a null safecode or umoney is dropped.
     */
    @FormUrlEncoded
    @POST("/appapi/pay/pay_bill_by_cash_v2")
    Flowable<BaseResponseBean> offlinePay(
            @Field("msafecode") String mSafeCode,
            @Field("oid") int oId,
            @Field("usewllet") int useWallet,
            @Field("safecode") String safeCode,
            @Field("umoney") String uMoney,
            @Field("cnum") int cNum);

    @FormUrlEncoded
    @POST("/appapi/pay/pay_bill_by_qrcode_v2")
    Flowable<BaseResponseBean> scanPay(
            @Field("authcode") String authCode,
            @Field("oid") int oId,
            @Field("usewllet") int useWallet,
            @Field("safecode") String safeCode,
            @Field("umoney") String uMoney,
            @Field("cnum") int cNum);

    /**
     * Mirrors offlinePay for several orders at once. oids and cnums each go out as a single field,
     * so the caller must build whatever list text they carry.
     */
    @FormUrlEncoded
    @POST("/appapi/pay/pay_mult_bill_by_cash")
    Flowable<BaseResponseBean> payOrdersByWallet(
            @Field("msafecode") String mSafeCode,
            @Field("oids") String oIds,
            @Field("usewllet") int useWallet,
            @Field("safecode") String safeCode,
            @Field("umoney") String umoney,
            @Field("cnums") String cNums);

    @FormUrlEncoded
    @POST("/appapi/pay/pay_mult_bill_by_qrcode")
    Flowable<BaseResponseBean> payOrdersByScanCode(
            @Field("authcode") String authCode,
            @Field("oids") String oIds,
            @Field("usewllet") int useWallet,
            @Field("safecode") String safeCode,
            @Field("umoney") String umoney,
            @Field("cnums") String cNums);

    /**
     * The parameter order here is oids, safecode, cnums, umoney, which differs from the other
     * multi-order calls. All four are Strings, so the compiler will not catch arguments passed in
     * the wrong order.
     */
    @FormUrlEncoded
    @POST("/appapi/pay/pay_mult_bill_by_wallet")
    Flowable<BaseResponseBean> payOrdersBySafeCode(
            @Field("oids") String oIds,
            @Field("safecode") String safeCode,
            @Field("cnums") String cNums,
            @Field("umoney") String umoney);

    @FormUrlEncoded
    @POST("/appapi/Pay/qrcode_pay")
    Flowable<RechargeFinishBean> scanRecharge(
            @Field("authcode") String authCode,
            @Field("rid") int rId,
            @Field("uid") int uid);

    /**
     * Posts with an empty body and no fields, like the other parameterless calls.
     */
    @POST("/appapi/Member/my_res_money")
    Flowable<MyResMoneyBean> getResMoney();

    @FormUrlEncoded
    @POST("/appapi/Member/user_recharge")
    Flowable<RechargeDataBean> getRechargeSettings(@Field("order") String order);

    /**
     * page and limit are always sent. A null gender, order or keyword leaves that filter out of
     * the body.
     */
    @FormUrlEncoded
    @POST("/appapi/Member/my_user")
    Flowable<CustomerDataBean> getCustomers(
            @Field("gender") String gender,
            @Field("order") String order,
            @Field("page") int page,
            @Field("limit") int limit,
            @Field("keyword") String keyword);

    @FormUrlEncoded
    @POST("/appapi/Member/bind_user_msgcode")
    Flowable<BaseResponseBean> getSmsCode(@Field("mobile") String mobile);

    /**
     * password and cpassword are sent as given; nothing in this declaration checks that they
     * match.
     */
    @FormUrlEncoded
    @POST("/appapi/Member/reset_psd")
    Flowable<BaseResponseBean> modifyPassword(@Field("password") String password,
                                        @Field("cpassword") String cPassword);

    /**
     * Same endpoint as modifyPassword, with authkey and token sent as headers on this call only. A
     * null header value is skipped by Retrofit, not sent empty.
     */
    @FormUrlEncoded
    @POST("/appapi/Member/reset_psd")
    Flowable<BaseResponseBean> resetPasswordWithToken(@Header("authkey") String authKey,
                                                 @Header("token") String token,
                                                 @Field("password") String password,
                                                 @Field("cpassword") String cPassword);

    @POST("/appapi/Member/safetycode_msgcode")
    Flowable<BaseResponseBean> sendSafePswSmsCode();

    @FormUrlEncoded
    @POST("/appapi/Member/reset_safetycode")
    Flowable<BaseResponseBean> modifySafePsw(@Field("safetycode") String safeCode,
                                          @Field("csafetycode") String cSafeCode,
                                          @Field("msgcode") String msgCode);

    /**
     * Posts the same mobile field that getSmsCode sends to bind_user_msgcode, together with
     * msgcode, but to bind_user_run.
     */
    @FormUrlEncoded
    @POST("/appapi/Member/bind_user_run")
    Flowable<BaseResponseBean> submitShareholder(@Field("mobile") String mobile,
                                   @Field("msgcode") String msgCode);

    @FormUrlEncoded
    @POST("/appapi/Member/my_user_detail")
    Flowable<CustomerPayInfoBean> getCustomerPayInfo(@Field("uid") int uId);

    /**
     * Paged like getCustomers but on the Order controller, and without the gender or order
     * filters.
     */
    @FormUrlEncoded
    @POST("/appapi/Order/saasid_user")
    Flowable<CustomerSelectDataBean> getCustomerList(@Field("page") int page,
                                                @Field("limit") int limit,
                                                @Field("keyword") String keyword);

    /**
     * Java chooses between the two getOrderRecords overloads by argument types. Three ints select
     * this one, while (int, int, String, String) selects the restaurant_order variant below, which
     * posts to a different path.
     */
    @FormUrlEncoded
    @POST("/appapi/Order/my_order")
    Flowable<OrderRecordDataBean> getOrderRecords(@Field("page") int page,
                                       @Field("limit") int limit,
                                       @Field("status") int status);

    @FormUrlEncoded
    @POST("/appapi/Order/order_pay_detail")
    Flowable<OrderPayDetailBean> getOrderPayDetail(@Field("oid") int oId);

    @FormUrlEncoded
    @POST("/appapi/Order/order_food_list")
    Flowable<FoodOrderSheetByOrderDataBean> getOrderFoodSheet(@Field("oid") int oId);

    @FormUrlEncoded
    @POST("/appapi/Member/my_card")
    Flowable<VIPCardDataBean> getVipCardList(@Field("page") int page,
                                     @Field("limit") int limit);

    @FormUrlEncoded
    @POST("/appapi/Member/my_card_detail")
    Flowable<VIPCardDetailBean> getVIPCardDetail(@Field("cid") int cid);

    /**
     * lng and lat are Strings, so coordinates go out in whatever text form the caller formats
     * them, and a null drops that field.
     */
    @FormUrlEncoded
    @POST("/appapi/Member/card_suit_restaurant")
    Flowable<ApplyShopAddressDataBean> getShopAddresses(@Field("cid") int cid,
                                                         @Field("lng") String lng,
                                                         @Field("lat") String lat,
                                                         @Field("page") int page,
                                                         @Field("limit") int limit);

    @FormUrlEncoded
    @POST("/appapi/Restaurant/restaurant_activity")
    Flowable<ActivityDataBean> getActivityList(@Field("page") int page,
                                                  @Field("limit") int limit);

    /**
     * Parses into the same ActivityDataBean as getActivityList and getOrderActivityList, but sends
     * only cid, with no page or limit fields.
     */
    @FormUrlEncoded
    @POST("/appapi/Member/card_gift_activity")
    Flowable<ActivityDataBean> getActivityListByCid(@Field("cid") int cid);

    @FormUrlEncoded
    @POST("/appapi/Restaurant/activity_detail")
    Flowable<ActivityDetailBean> getActivityDetail(@Field("aid") int aid);

    /**
     * getActivityDetail and getRestaurantActivityDetail build identical requests. This one differs
     * only in using the User path segment.
     */
    @FormUrlEncoded
    @POST("/appapi/User/activity_detail")
    Flowable<ActivityDetailBean> getUserActivityDetail(@Field("aid") int aid);

    @FormUrlEncoded
    @POST("/appapi/Restaurant/activity_detail")
    Flowable<ActivityDetailBean> getRestaurantActivityDetail(@Field("aid") int aid);

    @FormUrlEncoded
    @POST("/appapi/Restaurant/activity_suit_restaurant")
    Flowable<ApplyShopAddressDataBean> getNearbyShopAddresses(@Field("aid") int aid,
                                                             @Field("lng") String lng,
                                                             @Field("lat") String lat,
                                                             @Field("page") int page,
                                                             @Field("limit") int limit);

    /**
     * Sends the same path and fields as getNearbyShopAddresses.
     */
    @FormUrlEncoded
    @POST("/appapi/Restaurant/activity_suit_restaurant")
    Flowable<ApplyShopAddressDataBean> getTopShopAddresses(@Field("aid") int aid,
                                                                       @Field("lng") String lng,
                                                                       @Field("lat") String lat,
                                                                       @Field("page") int page,
                                                                       @Field("limit") int limit);

    /**
     * Takes the same fields as getNearbyShopAddresses but posts under the User path segment.
     */
    @FormUrlEncoded
    @POST("/appapi/User/activity_suit_restaurant")
    Flowable<ApplyShopAddressDataBean> getHotShopAddresses(@Field("aid") int aid,
                                                                 @Field("lng") String lng,
                                                                 @Field("lat") String lat,
                                                                 @Field("page") int page,
                                                                 @Field("limit") int limit);

    /**
     * time is a String here, while the other statistic calls take an int time. restaurantids and
     * gids are single Strings, so any list format is up to the caller.
     */
    @FormUrlEncoded
    @POST("/appapi/Statistic/bonus_statistic")
    Flowable<BonusStatisticDataBean> getBonusStatistic(@Field("restaurantids") String rIds,
                                                  @Field("gids") String gIds,
                                                  @Field("time") String time,
                                                  @Field("v") int v);

    @FormUrlEncoded
    @POST("/appapi/Statistic/activity_statistic")
    Flowable<ActivityStatisticDataBean> getActivityStatistic(@Field("time") int time,
                                                        @Field("rid") String rId);

    /**
     * getBusinessStatistic and getVipStatistic take identical parameters and differ only in path
     * and reply type. A null rid omits that field.
     */
    @FormUrlEncoded
    @POST("/appapi/Statistic/achievement_statistic")
    Flowable<BusinessStatisticDataBean> getBusinessStatistic(@Field("time") int time,
                                                        @Field("page") int page,
                                                        @Field("limit") int limit,
                                                        @Field("type") int type,
                                                        @Field("rid") String rId);

    @FormUrlEncoded
    @POST("/appapi/Statistic/user_statistic")
    Flowable<VIPStatisticDataBean> getVipStatistic(@Field("time") int time,
                                              @Field("page") int page,
                                              @Field("limit") int limit,
                                              @Field("type") int type,
                                              @Field("rid") String rId);

    /**
     * time and status are strings here, unlike the other getOrderRecords where status is an int. A null value
     * removes that filter field from the request.
     */
    @FormUrlEncoded
    @POST("/appapi/Restaurant/restaurant_order")
    Flowable<OrderRecordDataBean> getOrderRecords(@Field("page") int page,
                                                 @Field("limit") int limit,
                                                 @Field("time") String time,
                                                 @Field("status") String status);

    /**
     * Both restaurant-list calls parse into RestaurantDataBean but hit different path segments,
     * Statistic here and Order below.
     */
    @POST("/appapi/Statistic/restaurant_list")
    Flowable<RestaurantDataBean> getRestaurantList();

    @POST("/appapi/Order/restaurant_list")
    Flowable<RestaurantDataBean> getOrderRestaurants();

    @FormUrlEncoded
    @POST("/appapi/Statistic/group_list")
    Flowable<GroupDataBean> getGroupList(@Field("v") int v);

    /**
     * A null rid drops the field, so the body is then empty.
     */
    @FormUrlEncoded
    @POST("/appapi/Index/index")
    Flowable<HomeDataBean> getHomeData(@Field("rid") String rId);

    /**
     * This modifyOrder overload goes to check_order_change with only oid and cnum. Two int
     * arguments select it, unlike the nine-argument overload on order_edit_run.
     */
    @FormUrlEncoded
    @POST("/appapi/Order/check_order_change")
    Flowable<BaseResponseBean> modifyOrder(@Field("oid") int oId, @Field("cnum") int cnum);

    @FormUrlEncoded
    @POST("/appapi/Order/order_detail")
    Flowable<OrderDetailDataBean> getOrderDetail(@Field("oid") int oid);

    /**
     * money is a String, so the amount text is sent exactly as the caller formats it.
     */
    @FormUrlEncoded
    @POST("/appapi/Order/set_order_money")
    Flowable<BaseResponseBean> editOrderMoney(@Field("oid") int oid, @Field("money") String money);

    /**
     * oids is one String field, in the same form as the oids sent by the multi-order payment
     * calls.
     */
    @FormUrlEncoded
    @POST("/appapi/Order/mult_order_detail")
    Flowable<OrderMultDetaiDataBean> getOrderMultDetail(@Field("oids") String oids);


    @POST("/appapi/Order/get_table_list")
    Flowable<TableDataBean> getTableList();

    /**
     * Both money and safecode are Strings, and either is dropped from the body when null.
     */
    @FormUrlEncoded
    @POST("/appapi/Member/drawing_cash")
    Flowable<DrawingCashBean> withdraw(@Field("money") String money,
                                  @Field("safecode") String safecode);

    /**
     * These four paged lists each take int page and limit, always sent, and differ only in path
     * and reply type.
     */
    @FormUrlEncoded
    @POST("/appapi/Member/my_notice")
    Flowable<MsgNoticeDataBean> getMsgNoticeList(@Field("page") int page,
                                      @Field("limit") int limit);

    @FormUrlEncoded
    @POST("/appapi/Member/my_wallet_log")
    Flowable<WalletLogDataBean> getWalletLogs(@Field("page") int page,
                                         @Field("limit") int limit);

    @FormUrlEncoded
    @POST("/appapi/Member/my_recharge_log")
    Flowable<RechargeLogDataBean> getRechargeLogs(@Field("page") int page,
                                             @Field("limit") int limit);

    @FormUrlEncoded
    @POST("/appapi/Member/my_evaluate_list")
    Flowable<EvaluateAllDataBean> getEvaluateList(@Field("page") int page,
                                            @Field("limit") int limit);

    @POST("/appapi/Member/my_qrcode")
    Flowable<QrCodeBean> getQrCode();

    /**
     * These share calls use a lowercase member segment while the other Member calls use Member.
     * Retrofit sends each path exactly as written.
     */
    @FormUrlEncoded
    @POST("/appapi/member/share_food")
    Flowable<ShareBean> getFoodShareInfo(@Field("fid") int fid);

    @FormUrlEncoded
    @POST("/appapi/member/share_activity")
    Flowable<ShareBean> getActivityShareInfo(@Field("aid") int aid);

    @FormUrlEncoded
    @POST("/appapi/member/share_vipcard")
    Flowable<ShareBean> getVIPCardShareInfo(@Field("cid") int cid);
}

/*
 * Declares the Retrofit service for the app's backend. Each method is a POST to a relative path
 * ending in .do, and every call returns a Call that the caller must execute or enqueue. Most
 * methods are form-encoded and send each map entry as one field. user_editUserInfo, the multipart
 * user_editOwerEqu, user_insertChildEqu and user_perfectData instead send a list of file parts
 * plus a map of text parts built as RequestBody values, such as those OkHttps builds. Replies are
 * parsed into ApiResponseBody typed with the expected result bean, or into a raw ApiResponseBody
 * with no declared result type.
 */
package com.telvivo.anxincircle.android.retrofit;

import com.telvivo.anxincircle.android.model.CheckAlarmBean;
import com.telvivo.anxincircle.android.model.CheckMsgBean;
import com.telvivo.anxincircle.android.model.ChildEquListBean;
import com.telvivo.anxincircle.android.model.DistanceDataBean;
import com.telvivo.anxincircle.android.model.FriendListBean;
import com.telvivo.anxincircle.android.model.HasPerfectBean;
import com.telvivo.anxincircle.android.model.IdentityListBean;
import com.telvivo.anxincircle.android.model.InfoBean;
import com.telvivo.anxincircle.android.model.IsHaveDataBean;
import com.telvivo.anxincircle.android.model.LoginTokenBean;
import com.telvivo.anxincircle.android.model.MotherEquListBean;
import com.telvivo.anxincircle.android.model.MsgInfoBean;
import com.telvivo.anxincircle.android.model.MsgListBean;
import com.telvivo.anxincircle.android.model.NearStepDataBean;
import com.telvivo.anxincircle.android.model.OwerEquInfoBean;
import com.telvivo.anxincircle.android.model.OwerEquListBean;
import com.telvivo.anxincircle.android.model.UserInfoBean;
import com.telvivo.anxincircle.android.model.VerifyChildEquBean;
import com.telvivo.anxincircle.android.model.VersionVO;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Instances come from ServiceUtil.createService, as PushManager shows when it calls
 * user_getMsgInfo with token and msgId entries. Nothing here checks the map keys: each map must
 * carry exactly the fields its endpoint reads. user_editOwerEqu is overloaded on the same path,
 * with one multipart version and one form-encoded version, so the argument types decide which
 * encoding is sent. user_searchUser and app_findIdentityList expect a JSON list as the result
 * rather than a single object.
 */
public interface APIService {


    /**
     * 手机验证码
     */
    @POST("app_sendMobile.do")
    @FormUrlEncoded
    Call<ApiResponseBody> app_sendMobile(@FieldMap Map<String, String> params);

    /**
     * 用户注册
     */
    @POST("app_register.do")
    @FormUrlEncoded
    Call<ApiResponseBody<LoginTokenBean>> app_register(@FieldMap Map<String, String> params);

    /**
     * 忘记密码
     */
    @POST("app_findPassword.do")
    @FormUrlEncoded
    Call<ApiResponseBody> app_findPassword(@FieldMap Map<String, String> params);

    /**
     * 账号登陆
     */
    @POST("app_login.do")
    @FormUrlEncoded
    Call<ApiResponseBody<LoginTokenBean>> app_login(@FieldMap Map<String, String> params);

    /**
     * 更新推送设备
     */
    @POST("user_upUmeng.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_upUmeng(@FieldMap Map<String, String> params);

    /**
     * APP安装登录
     * accessToken  秘钥
     */
    @POST("user_getInfo.do")
    @FormUrlEncoded
    Call<ApiResponseBody<InfoBean>> user_getInfo(@FieldMap Map<String, String> params);

    /********************************************消息page******************************************/

    /**
     * 获取消息状态
     */
    @POST("user_checkMsg.do")
    @FormUrlEncoded
    Call<ApiResponseBody<CheckMsgBean>> user_checkMsg(@FieldMap Map<String, String> params);

    /**
     * 通信录：查询朋友列表
     */
    @POST("user_findFriendList.do")
    @FormUrlEncoded
    Call<ApiResponseBody<FriendListBean>> user_findFriendList(@FieldMap Map<String, String> params);

    /**
     * 获取消息列表
     */
    @POST("user_findMsgList.do")
    @FormUrlEncoded
    Call<ApiResponseBody<MsgListBean>> user_findMsgList(@FieldMap Map<String, String> params);

    /**
     * 获取消息详情
     */
    @POST("user_getMsgInfo.do")
    @FormUrlEncoded
    Call<ApiResponseBody<MsgInfoBean>> user_getMsgInfo(@FieldMap Map<String, String> params);

    /**
     * 获取 用户信息
     */
    @POST("user_getUserInfo.do")
    @FormUrlEncoded
    Call<ApiResponseBody<UserInfoBean>> user_getUserInfo(@FieldMap Map<String, String> params);

    /**
     * 编辑 用户信息
     */
    @POST("user_editUserInfo.do")
    @Multipart
    Call<ApiResponseBody> user_editUserInfo(@Part List<MultipartBody.Part> uploadPart, @PartMap Map<String, RequestBody> params);


    /**
     * 个人信息编辑
     */
    @POST("user_editData.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_editData(@FieldMap Map<String, String> params);

    /**
     * 账户：通知列表（包括好友请求、监护请求）
     */
    @POST("user_checkAlarm.do")
    @FormUrlEncoded
    Call<ApiResponseBody<CheckAlarmBean>> user_checkAlarm(@FieldMap Map<String, String> params);

    /**
     * 查询器材列表
     */
    @POST("user_findOwerEquList.do")
    @FormUrlEncoded
    Call<ApiResponseBody<OwerEquListBean>> user_findOwerEquList(@FieldMap Map<String, String> params);

    /**
     * 查询器材详情
     */
    @POST("user_getOwerEquInfo.do")
    @FormUrlEncoded
    Call<ApiResponseBody<OwerEquInfoBean>> user_getOwerEquInfo(@FieldMap Map<String, String> params);

    /**
     * 添加孩子器材
     */
    @POST("user_editOwerEqu.do")
    @Multipart
    Call<ApiResponseBody> user_editOwerEqu(@Part List<MultipartBody.Part> partList, @PartMap Map<String, RequestBody> params);

    /**
     * 添加孩子器材
     */
    @POST("user_editOwerEqu.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_editOwerEqu(@FieldMap Map<String, String> params);

    /**
     * 器材：我的托管：申请托管
     */
    @POST("user_applyEntrust.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_applyEntrust(@FieldMap Map<String, String> params);

    /**
     * 器材：我的托管：同意托管申请
     */
    @POST("user_replyEntrustApply.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_replyEntrustApply(@FieldMap Map<String, String> params);


    /**
     * 我被监护：删除器材
     */
    @POST("user_clearEntrust.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_clearEntrust(@FieldMap Map<String, String> params);

    /**
     * 我监护孩子：查询孩子器材列表
     */
    @POST("user_findChildEquList.do")
    @FormUrlEncoded
    Call<ApiResponseBody<ChildEquListBean>> user_findChildEquList(@FieldMap Map<String, String> params);

    /**
     * 我监护孩子：添加孩子器材
     */
    @POST("user_insertChildEqu.do")
    @Multipart
    Call<ApiResponseBody> user_insertChildEqu(@Part List<MultipartBody.Part> partList, @PartMap Map<String, RequestBody> params);

    /**
     * 我监护孩子：删除孩子器材
     */
    @POST("user_clearOwerEqu.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_clearOwerEqu(@FieldMap Map<String, String> params);

    /**
     * 器材：我的托管：查询母器材列表
     */
    @POST("user_findMotherEquList.do")
    @FormUrlEncoded
    Call<ApiResponseBody<MotherEquListBean>> user_findMotherEquList(@FieldMap Map<String, String> params);

    /**
     * 器材：母器材获取步数
     */
    @POST("user_getNearStepData.do")
    @FormUrlEncoded
    Call<ApiResponseBody<NearStepDataBean>> user_getNearStepData(@FieldMap Map<String, String> params);

    /**
     * 器材：母器材进入步数上传
     */
    @POST("user_intoStepInfo.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_intoStepInfo(@FieldMap Map<String, String> params);

    /**
     * 器材：母器材获取距离数值
     */
    @POST("user_getDistanceData.do")
    @FormUrlEncoded
    Call<ApiResponseBody<DistanceDataBean>> user_getDistanceData(@FieldMap Map<String, String> params);

    /**
     * 器材：母器材进入距离上传
     */
    @POST("user_intoDistanceInfo.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_intoDistanceInfo(@FieldMap Map<String, String> params);

    /**
     * 器材：母器材超出距离上传
     */
    @POST("user_intoDistanceOverData.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_intoDistanceOverData(@FieldMap Map<String, String> params);

    /**
     * 我的监护：监护请求：申请朋友监护
     */
    @POST("user_applyFriend.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_applyFriend(@FieldMap Map<String, String> params);

    /**
     * 我的监护：我的监护：同意监护
     */
    @POST("user_replyFriendApply.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_replyFriendApply(@FieldMap Map<String, String> params);

    /**
     * 首页：查询用户名
     */
    @POST("user_searchUser.do")
    @FormUrlEncoded
    Call<ApiResponseBody<List<FriendListBean.FriendBean>>> user_searchUser(@FieldMap Map<String, String> params);

    /**
     * 删除消息
     */
    @POST("user_delMsg.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_delMsg(@FieldMap Map<String, String> params);

    /**
     * 消息标为已读
     */
    @POST("user_editMsg.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_editMsg(@FieldMap Map<String, String> params);

    /**
     * 获取器材查询码
     */
    @POST("user_verifyChildEqu.do")
    @FormUrlEncoded
    Call<ApiResponseBody<VerifyChildEquBean>> user_verifyChildEqu(@FieldMap Map<String, String> params);

    /**
     * 判断用户是否需要补充个人信息
     */
    @POST("user_hasPerfect.do")
    @FormUrlEncoded
    Call<ApiResponseBody<HasPerfectBean>> user_hasPerfect(@FieldMap Map<String, String> params);

    /**
     * 提交姓名，年龄
     */
    @POST("user_perfectData.do")
    @Multipart
    Call<ApiResponseBody> user_perfectData(@Part List<MultipartBody.Part> partList, @PartMap Map<String, RequestBody> params);

    /**
     * 告警列表：查询是否有告警举报
     */
    @POST("user_getIsHaveData.do")
    @FormUrlEncoded
    Call<ApiResponseBody<IsHaveDataBean>> user_getIsHaveData(@FieldMap Map<String, String> params);

    /**
     * 获取身份列表
     */
    @POST("app_findIdentityList.do")
    @FormUrlEncoded
    Call<ApiResponseBody<List<IdentityListBean>>> app_findIdentityList(@FieldMap Map<String, String> params);


    /**
     * 登出
     */
    @POST("user_logout.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_logout(@FieldMap Map<String, String> params);

    /**
     * 拨打号码时，提交被拨打的号码
     */
    @POST("user_reportSecurity.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_reportSecurity(@FieldMap Map<String, String> params);

    /**
     * 意见反馈
     */
    @POST("user_feedback.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_feedback(@FieldMap Map<String, String> params);

    /**
     * 修改手机号，发送旧手机验证码
     */
    @POST("user_modifyPhone.do")
    @FormUrlEncoded
    Call<ApiResponseBody> user_modifyPhone(@FieldMap Map<String, String> params);

    /**
     * 获取新构建版本
     */
    @POST("get_version.do")
    @FormUrlEncoded
    Call<ApiResponseBody<VersionVO>> get_version(@FieldMap Map<String, String> params);
}

/*
 * Wraps account endpoints of the server as static methods. Most of them build a request, create a
 * Retrofit service for ApiUrls.baseUrl through ServiceFactory and return the resulting Flowable
 * without subscribing to it. POST calls send url-encoded forms, and many add a sign field: the MD5
 * of chosen fields, a random number from 0 to 999 and a fixed suffix, concatenated in an order
 * each method fixes for itself. Login and registration calls add channel and device fields from
 * SdkConfig and AppContext. Calls for a signed-in member take their token from
 * UserManager.getToken2, and the three GET calls pass their values as query parameters.
 */
package com.briredor.api.service;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.app.AppContext;
import com.briredor.app.UserManager;
import com.briredor.bean.ChangeNickName;
import com.briredor.bean.Experience;
import com.briredor.bean.InviteData;
import com.briredor.bean.MedalList;
import com.briredor.bean.RapidRegister;
import com.briredor.bean.RealNameAuth;
import com.briredor.bean.UplaodImage;
import com.briredor.config.SdkConfig;
import com.briredor.db.entity.UserInfo;
import com.briredor.net.ServiceFactory;
import com.briredor.util.Md5Utils;

import java.io.File;
import java.util.List;
import java.util.Random;

import io.reactivex.Flowable;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class UserApi {
    /**
     * Each interface below maps one endpoint path to a Retrofit call. The POST ones take a
     * prebuilt form body, so their field names live in the builder methods further down, not here.
     */
    private interface LoginInfoService {
        @POST(value = "/login/index")
        Flowable<BaseResult<UserInfo>> fetchLoginInfo(@Body RequestBody body);
    }

    private interface MemberInfoService {
        @POST(value = "/member/index")
        Flowable<BaseResult<UserInfo>> fetchMemberInfo(@Body RequestBody body);
    }

    private interface RegisterSmsService {
        @POST(value = "/reg/sendbymess")
        Flowable<BaseResult> submitRegisterSms(@Body RequestBody body);
    }

    private interface RegisterAccountService {
        @POST(value = "/reg/accountbymess")
        Flowable<BaseResult> submitRegisterAccount(@Body RequestBody body);
    }

    private interface RegisterService {
        @POST(value = "/reg/index")
        Flowable<BaseResult> submitRegister(@Body RequestBody body);
    }

    private interface ForgetPasswordService {
        @POST(value = "/login/forgetbymess")
        Flowable<BaseResult> submitForgetPassword(@Body RequestBody body);
    }

    private interface ResetPasswordService {
        @POST(value = "/login/modifybypwd")
        Flowable<BaseResult> submitResetPassword(@Body RequestBody body);
    }

    private interface FastLoginService {
        @POST(value = "/login/fastbymess")
        Flowable<BaseResult> submitFastLogin(@Body RequestBody body);
    }

    private interface FastLoginSmsService {
        @POST(value = "/login/fastloginbymess")
        Flowable<BaseResult<UserInfo>> submitFastLoginSms(@Body RequestBody body);
    }

    private interface RapidRegisterService {
        @POST(value = "/reg/fast")
        Flowable<BaseResult<RapidRegister>> submitRapidRegister(@Body RequestBody body);
    }

    private interface UpdateNickNameService {
        @POST(value = "/member/updateinfo")
        Flowable<BaseResult<ChangeNickName>> submitNickName(@Body RequestBody body);
    }

    private interface UnbindMobileSmsService {
        @POST(value = "/member/unbindbymess")
        Flowable<BaseResult> submitUnbindMobileSms(@Body RequestBody body);
    }

    private interface BindNewMobileService {
        @POST(value = "/member/bindnewbymess")
        Flowable<BaseResult> submitBindNewMobile(@Body RequestBody body);
    }

    private interface UnbindMobileService {
        @POST(value = "/member/unbindbymobile")
        Flowable<BaseResult> submitUnbindMobile(@Body RequestBody body);
    }

    private interface ModifyPasswordService {
        @POST(value = "/member/modifybypwd")
        Flowable<BaseResult> submitModifyPassword(@Body RequestBody body);
    }

    /**
     * Unlike its neighbours this interface is public, so code outside the class can create it
     * directly; within this class only sendBindMobileSms uses it.
     */
    public interface BindMobileService {
        @POST(value = "/member/bindbymess")
        Flowable<BaseResult> submitBindMobile(@Body RequestBody body);
    }

    private interface MobileUpdateService {
        @POST(value = "/member/updatebymobile")
        Flowable<BaseResult> submitMobileUpdate(@Body RequestBody body);
    }

    private interface RealNameService {
        @POST(value = "/member/realnameauth")
        Flowable<BaseResult<RealNameAuth>> submitRealName(@Body RequestBody body);
    }

    /**
     * The query names are fixed here: the type is sent as p_type and the page values as pageNum
     * and pageSize.
     */
    private interface ExperienceService {
        @GET(value = "/member/progress")
        Flowable<BaseResult<List<Experience>>> fetchProgress(@Query(value = "token") String token, @Query(value = "p_type") int type, @Query(value = "pageNum") int pageNum, @Query(value = "pageSize") int pageSize);
    }

    private interface MedalService {
        @GET(value = "/medal/index")
        Flowable<BaseResult<MedalList>> fetchMedals(@Query(value = "type") int type, @Query(value = "token") String token);
    }

    private interface InviteService {
        @GET(value = "/invite/index")
        Flowable<BaseResult<InviteData>> fetchInvite(@Query(value = "token") String token);
    }

    /**
     * 登录-账号密码
     */
    public static Flowable<BaseResult<UserInfo>> loginByPassword(String userName,String password){
        // Password login is unsigned. The credentials go as form fields together with the channel,
        // the imei, imsi, mac and phone_model values, and os_type 1.
        RequestBody loginInfoBody = new FormBody.Builder()
                .add("user_password", password)
                .add("user_name", userName)
                .add("boxchannel", SdkConfig.getChannel())
                .add("imei", AppContext.getDeviceId())
                .add("imsi", AppContext.getSubscriberId())
                .add("os_type", "1")
                .add("mac", AppContext.getMacAddress2())
                .add("phone_model", AppContext.getDeviceModel())
                .build();
        // A service proxy is created on every call, and the returned Flowable performs the request
        // only when subscribed.
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.LoginInfoService.class).fetchLoginInfo(loginInfoBody);
    }

    /**
     * 同步-账号详情
     */
    public static Flowable<BaseResult<UserInfo>> loginByToken(String userToken){
        // Syncs the member record for a stored token. Unlike password login it sends no os_type
        // and no sign.
        RequestBody memberInfoBody = new FormBody.Builder()
                .add("token", userToken)
                .add("boxchannel", SdkConfig.getChannel())
                .add("imei", AppContext.getDeviceId())
                .add("imsi", AppContext.getSubscriberId())
                .add("mac", AppContext.getMacAddress2())
                .add("phone_model", AppContext.getDeviceModel())
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.MemberInfoService.class).fetchMemberInfo(memberInfoBody);
    }

    /**
     * 注册-获取短信verifycode
     */
    public static Flowable<BaseResult> sendRegisterSms(String mobileNumber){
        // 随机数
        int random = new Random().nextInt(1000);
        // The text to hash is the mobile number, then the random value, then the suffix, so mobile
        // 100 with random 7 gives 1007 followed by the suffix. sendForgetPwdSms, sendFastLoginSms,
        // sendBindMobileSms and fastLoginBySms use the same layout.
        String sign = mobileNumber+random+ "YOUR_SIGN_SECRET";
        RequestBody smsBody = new FormBody.Builder()
                .add("random", String.valueOf(random))
                .add("user_mobile", mobileNumber)
                .add("sign", Md5Utils.md5(sign))
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.RegisterSmsService.class).submitRegisterSms(smsBody);
    }

    /**
     * 注册-手机号短信注册
     */
    public static Flowable<BaseResult> registerByMobile(String mobileNumber, String verifyCode, String password){
        // 随机数
        int random = new Random().nextInt(1000);
        // The digest covers mobile, password, code and random in that order. re_user_password is
        // filled from the same password, so the confirmation sent always matches.
        String sign = mobileNumber+password+verifyCode+random+ "YOUR_SIGN_SECRET";
        RequestBody registerAccountBody = new FormBody.Builder()
                .add("user_mobile",mobileNumber)
                .add("user_password",password)
                .add("re_user_password",password)
                .add("boxchannel",SdkConfig.getChannel())
                .add("imei",AppContext.getDeviceId())
                .add("imsi",AppContext.getSubscriberId())
                .add("os_type", "1")
                .add("mac",AppContext.getMacAddress2())
                .add("phone_model",AppContext.getDeviceModel())
                .add("random", String.valueOf(random))
                .add("rand_code", verifyCode)
                .add("sign", Md5Utils.md5(sign))
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.RegisterAccountService.class).submitRegisterAccount(registerAccountBody);
    }

    /**
     * 注册-账号密码
     */
    public static Flowable<BaseResult> registerByUsername(String accountName, String password){
        // 随机数
        int random = new Random().nextInt(1000);
        // Signed like registerByMobile but without the code: account name, password, random value,
        // suffix. No rand_code field is sent.
        String sign = accountName+password+random+ "YOUR_SIGN_SECRET";
        RequestBody registerBody = new FormBody.Builder()
                .add("user_name",accountName)
                .add("user_password",password)
                .add("re_user_password",password)
                .add("boxchannel",SdkConfig.getChannel())
                .add("imei",AppContext.getDeviceId())
                .add("imsi",AppContext.getSubscriberId())
                .add("os_type", "1")
                .add("mac",AppContext.getMacAddress2())
                .add("phone_model",AppContext.getDeviceModel())
                .add("random", String.valueOf(random))
                .add("sign", Md5Utils.md5(sign))
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.RegisterService.class).submitRegister(registerBody);
    }

    /**
     * 忘记密码-校验手机号
     */
    public static Flowable<BaseResult> sendForgetPwdSms(String mobileNumber){
        // 随机数
        int random = new Random().nextInt(1000);
        // The body is identical to the one in sendRegisterSms; only the endpoint,
        // /login/forgetbymess, differs.
        String sign = mobileNumber+random+ "YOUR_SIGN_SECRET";
        RequestBody forgetPwdBody = new FormBody.Builder()
                .add("random", String.valueOf(random))
                .add("user_mobile", mobileNumber)
                .add("sign", Md5Utils.md5(sign))
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.ForgetPasswordService.class).submitForgetPassword(forgetPwdBody);
    }

    /**
     * 忘记密码-重置密码
     */
    public static Flowable<BaseResult> resetPwdBySms(String mobileNumber,String verifyCode,String password){
        // 随机数
        int random = new Random().nextInt(1000);
        // Same sign order as registerByMobile, but this body carries no device fields and no
        // confirmation password.
        String sign = mobileNumber+password+verifyCode+random+ "YOUR_SIGN_SECRET";
        RequestBody resetPwdBody = new FormBody.Builder()
                .add("user_mobile",mobileNumber)
                .add("user_password",password)
                .add("random", String.valueOf(random))
                .add("rand_code", verifyCode)
                .add("sign", Md5Utils.md5(sign))
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.ResetPasswordService.class).submitResetPassword(resetPwdBody);
    }

    /**
     * 手机快捷登录-短信
     */
    public static Flowable<BaseResult> sendFastLoginSms(String mobileNumber){
        // 随机数
        int random = new Random().nextInt(1000);
        // Its reply is an untyped BaseResult; fastLoginBySms is the call whose reply is typed to
        // carry a UserInfo.
        String sign = mobileNumber+random+ "YOUR_SIGN_SECRET";
        RequestBody fastLoginBody = new FormBody.Builder()
                .add("random", String.valueOf(random))
                .add("user_mobile", mobileNumber)
                .add("sign", Md5Utils.md5(sign))
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.FastLoginService.class).submitFastLogin(fastLoginBody);
    }

    /**
     * 手机快捷登录-验证短信
     */
    public static Flowable<BaseResult<UserInfo>> fastLoginBySms(String mobileNumber, String verifyCode){
        // 随机数
        int random = new Random().nextInt(1000);
        // Only the mobile number and the random value go into the digest; rand_code is sent in the
        // form but is not part of the hashed text.
        String sign = mobileNumber+random+ "YOUR_SIGN_SECRET";
        RequestBody fastLoginSmsBody = new FormBody.Builder()
                .add("rand_code",verifyCode)
                .add("user_mobile", mobileNumber)
                .add("random", String.valueOf(random))
                .add("sign", Md5Utils.md5(sign))
                .add("boxchannel", SdkConfig.getChannel())
                .add("imei", AppContext.getDeviceId())
                .add("imsi", AppContext.getSubscriberId())
                .add("os_type", "1")
                .add("mac", AppContext.getMacAddress2())
                .add("phone_model", AppContext.getDeviceModel())
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.FastLoginSmsService.class).submitFastLoginSms(fastLoginSmsBody);
    }

    /**
     * 快速注册
     */
    public static Flowable<BaseResult<RapidRegister>> rapidRegister(){
        // 随机数
        int random = new Random().nextInt(1000);
        // Needs no user input. The hashed text is the literal 1, the channel, the random value and
        // the suffix, so channel abc with random 5 hashes 1abc5 followed by the suffix.
        String sign = "1"+SdkConfig.getChannel()+random+ "YOUR_SIGN_SECRET";
        RequestBody rapidRegisterBody = new FormBody.Builder()
                .add("boxchannel",SdkConfig.getChannel())
                .add("imei",AppContext.getDeviceId())
                .add("imsi",AppContext.getSubscriberId())
                .add("mac",AppContext.getMacAddress2())
                .add("os_type", "1")
                .add("phone_model",AppContext.getDeviceModel())
                .add("random", String.valueOf(random))
                .add("sign", Md5Utils.md5(sign))
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.RapidRegisterService.class).submitRapidRegister(rapidRegisterBody);
    }

    /**
     * Delegates with tag member, which routes the compressed image to the header-picture endpoint.
     */
    public static Flowable<BaseResult<UplaodImage>> uploadMemberHeader(File memberHeaderImage){
        return ImageUploadApi.uploadImage("member",memberHeaderImage);
    }

    public static Flowable<BaseResult<ChangeNickName>> updateNickName(String newNickName){
        // 随机数
        int random = new Random().nextInt(1000);
        // Signed over the nickname and the random value only. As in the image upload, the random
        // value is sent under the key rondom, not random.
        String sign = newNickName+random+ "YOUR_SIGN_SECRET";
        RequestBody updateNickNameBody = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("rondom", String.valueOf(random))
                .add("nick_name", newNickName)
                .add("sign", Md5Utils.md5(sign))
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.UpdateNickNameService.class).submitNickName(updateNickNameBody);
    }

    /**
     * Unsigned, and the form holds nothing but the member token.
     */
    public static Flowable<BaseResult> requestUnbindMobileSms(){
        RequestBody unbindMobileSmsBody = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.UnbindMobileSmsService.class).submitUnbindMobileSms(unbindMobileSmsBody);
    }

    public static Flowable<BaseResult> sendBindNewMobileSms(String newMobileNumber){
        // Unsigned, and sends only the token and the new number.
        RequestBody bindNewMobileBody = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("new_mobile", newMobileNumber)
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.BindNewMobileService.class).submitBindNewMobile(bindNewMobileBody);
    }

    /**
     * Posts to /member/unbindbymobile with both rand_code and new_rand_code. The digest order is
     * verifyCode, newVerifyCode, newMobileNumber, random, which differs from the order of the form
     * fields.
     */
    public static Flowable<BaseResult> changeMobile(String newMobileNumber,String verifyCode,String newVerifyCode){
        // 随机数
        int random = new Random().nextInt(1000);
        String sign = verifyCode+newVerifyCode+newMobileNumber+random+ "YOUR_SIGN_SECRET";
        RequestBody unbindMobileServiceBody = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("rand_code",verifyCode)
                .add("new_mobile",newMobileNumber)
                .add("new_rand_code",newVerifyCode)
                .add("random", String.valueOf(random))
                .add("sign", Md5Utils.md5(sign))
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.UnbindMobileService.class).submitUnbindMobile(unbindMobileServiceBody);
    }

    public static Flowable<BaseResult> changePassword(String oldPassword,String newPassword, String rePassword){
        // 随机数
        int random = new Random().nextInt(1000);
        // All three password strings enter the digest in parameter order. rePassword is sent as
        // given, so nothing here compares it with newPassword.
        String sign = oldPassword+newPassword+rePassword+random+ "YOUR_SIGN_SECRET";
        RequestBody modifyPasswordServiceBody = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("old_user_password",oldPassword)
                .add("user_password",newPassword)
                .add("re_user_password",rePassword)
                .add("random", String.valueOf(random))
                .add("sign", Md5Utils.md5(sign))
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.ModifyPasswordService.class).submitModifyPassword(modifyPasswordServiceBody);
    }

    public static Flowable<BaseResult> sendBindMobileSms(String mobileNumber){
        // 随机数
        int random = new Random().nextInt(1000);
        // Same sign layout as the registration SMS, with the member token added outside the
        // digest.
        String sign = mobileNumber+random+ "YOUR_SIGN_SECRET";
        RequestBody bindMobileServiceBody = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("user_mobile", mobileNumber)
                .add("random", String.valueOf(random))
                .add("sign", Md5Utils.md5(sign))
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.BindMobileService.class).submitBindMobile(bindMobileServiceBody);
    }

    public static Flowable<BaseResult> updateMobile(String mobileNumber,String verifyCode){
        // 随机数
        int random = new Random().nextInt(1000);
        // Here the number comes before the code in the digest, unlike changeMobile, where the
        // codes come first.
        String sign = mobileNumber+verifyCode+random+ "YOUR_SIGN_SECRET";
        RequestBody mobileUpdateServiceBody = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("user_mobile",mobileNumber)
                .add("rand_code",verifyCode)
                .add("random", String.valueOf(random))
                .add("sign", Md5Utils.md5(sign))
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.MobileUpdateService.class).submitMobileUpdate(mobileUpdateServiceBody);
    }

    public static Flowable<BaseResult<RealNameAuth>> realNameAuth(String userName,String identityCard){
        // 随机数
        int random = new Random().nextInt(1000);
        // The real name and the identity card number are both hashed and sent, as realname and
        // identitycard.
        String sign = userName+identityCard+random+ "YOUR_SIGN_SECRET";
        RequestBody realNameBody = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("realname",userName)
                .add("identitycard",identityCard)
                .add("random", String.valueOf(random))
                .add("sign", Md5Utils.md5(sign))
                .build();
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.RealNameService.class).submitRealName(realNameBody);
    }

    public static Flowable<BaseResult<MedalList>> getMedalList(int userId){
        // userId is passed as the type query parameter of /medal/index, followed by the token,
        // matching the parameter order of fetchMedals.
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.MedalService.class).fetchMedals(userId,UserManager.getToken2());
    }

    public static Flowable<BaseResult<List<Experience>>> getExperienceList(int offset){
        // Uses a fixed page size of 20 and forwards offset unchanged as pageNum.
        return fetchExperiencePage(offset, 20);
    }

    public static Flowable<BaseResult<List<Experience>>> fetchExperiencePage(int offset,int pageCount){
        // p_type is always 1 here, so this class requests no other progress type.
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.ExperienceService.class).fetchProgress(UserManager.getToken2(), 1, offset, pageCount);
    }

    public static Flowable<BaseResult<InviteData>> getInviteData(){
        // Unsigned GET keyed by the member token alone.
        return ServiceFactory.createService(ApiUrls.baseUrl, UserApi.InviteService.class).fetchInvite(UserManager.getToken2());
    }

}

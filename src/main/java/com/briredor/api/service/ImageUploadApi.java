/*
 * Compresses an image file and uploads it as a Base64 data URI in a signed form post, returning
 * the server's reply as a Flowable. uploadImage emits a two-element array holding the tag and the
 * file on the io scheduler. A map step swaps the file for its compressed copy. A flatMap step then
 * reads that copy into bytes, encodes it, builds the form and picks one of two Retrofit endpoints
 * by tag. The array is the only state passed between the steps: index 0 holds the tag and index 1
 * the file.
 */
package com.briredor.api.service;

import android.text.TextUtils;
import android.util.Base64;

import com.briredor.api.ApiUrls;
import com.briredor.api.error.ApiException;
import com.briredor.api.result.BaseResult;
import com.briredor.app.AppContext;
import com.briredor.app.UserManager;
import com.briredor.bean.UplaodImage;
import com.briredor.net.ServiceFactory;
import com.briredor.util.LogUtil;
import com.briredor.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import org.reactivestreams.Publisher;
import retrofit2.http.Body;
import retrofit2.http.POST;
import top.zibin.luban.Luban;

public class ImageUploadApi {
    /**
     * 上传图片："member" 为会员头像，其余为交易物品图片
     */
    public static Flowable<BaseResult<UplaodImage>> uploadImage(String tag, File file){
        return Flowable.just(new Object[]{tag, file})
                .subscribeOn(Schedulers.io())
                .map(new Function<Object[],Object[]>(){
                    @Override
                    public Object[] apply(Object[] keyArray)
                            throws Exception {
                        // Luban compresses synchronously here on the io thread, and ignoreBy(200)
                        // leaves images below 200 KB uncompressed.
                        File image = (File)keyArray[1];
                        // 压缩图片
                        File imgFile = Luban.with(AppContext.getContext())
                                .ignoreBy(200)
                                .get(image.getAbsolutePath());
                        // Throwing inside map turns into onError on the returned Flowable, so
                        // without a compressed file no form is built and no request is sent.
                        if(imgFile==null) {
                            throw new ApiException();
                        }
                        // Replacing index 1 in place is how the next step receives the compressed
                        // file, while the tag at index 0 stays unchanged.
                        keyArray[1] = imgFile;
                        return keyArray;
                    }
                })
                .flatMap(new Function<Object[], Publisher<BaseResult<UplaodImage>>>() {
                    @Override
                    public Publisher<BaseResult<UplaodImage>> apply(
                            Object[] keyArray) throws Exception {
                        String tag = (String)keyArray[0];
                        File file = (File)keyArray[1];
                        //转型为byte数组
                        FileInputStream fStream = new FileInputStream(file);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] b = new byte[1024];
                        int len = 0;
                        // The file is copied in 1024-byte chunks, and read returns -1 at the end
                        // of the file. Writing only len bytes keeps stale bytes from an earlier
                        // read out of the last, shorter chunk.
                        while((len = fStream.read(b))!=-1){
                            baos.write(b, 0, len);
                        }
                        byte[] data = baos.toByteArray();
                        fStream.close();
                        baos.close();

                        // Sizes are logged in KB by integer division, so a 1500-byte image logs 1.
                        // Base64.DEFAULT output is about four thirds of the raw size and also
                        // contains line breaks.
                        LogUtil.d("image size", ""+data.length/1024);

                        String imgBase64 = Base64.encodeToString(data, Base64.DEFAULT);

                        LogUtil.d("image size",""+imgBase64.length()/1024);

                        String imgString = imgBase64;
                        // 随机数
                        int random = new Random().nextInt(1000);
                        String sign = tag+random+ "YOUR_SIGN_SECRET";
                        String imagePrefix = "";
                        // The MIME type comes only from the path of the compressed file: a name
                        // ending in .png, in any letter case, gets image/png, and every other name
                        // is labelled image/jpeg.
                        if(file.getAbsolutePath().toLowerCase().endsWith(".png")){
                            imagePrefix = "data:image/png;base64,";
                        }else{
                            imagePrefix = "data:image/jpeg;base64,";
                        }
                        RequestBody uploadTradeGoodsImageBody = new FormBody.Builder()
                                .add("token", UserManager.getToken2())
                                .add("rondom", String.valueOf(random))
                                .add("image_type", tag)
                                .add("imgBase64", imagePrefix + imgString)
                                .add("sign", Md5Utils.md5(sign))
                                .build();
                        // Only the exact tag member goes to the header-picture endpoint, and every
                        // other tag posts the same form to the trade goods endpoint.
                        if(TextUtils.equals(tag,"member")){
                            return ServiceFactory.createService(ApiUrls.baseUrl, MemberHeaderUploadService.class).uploadMemberHeaderImage(uploadTradeGoodsImageBody);
                        }
                        return ServiceFactory.createService(ApiUrls.baseUrl, TradeGoodsUploadService.class).uploadTradeGoodsImage(uploadTradeGoodsImageBody);
                    }
                });

    }

    /**
     * Both upload interfaces take the same form body and return the same result type, which is why
     * the flatMap can switch between them.
     */
    private interface TradeGoodsUploadService {
        @POST(value = "/tradegoods/uppic")
        Flowable<BaseResult<UplaodImage>> uploadTradeGoodsImage(@Body RequestBody body);
    }

    private interface MemberHeaderUploadService {
        @POST(value = "/member/updatebyheaderpic")
        Flowable<BaseResult<UplaodImage>> uploadMemberHeaderImage(@Body RequestBody body);
    }
}

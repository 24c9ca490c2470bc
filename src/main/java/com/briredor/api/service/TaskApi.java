/*
 * Sends the signed-in user's task requests: acknowledging a notice, listing hot, new and daily
 * tasks, and accepting or confirming a task by id. Each public method reads the current token from
 * UserManager, gets its service from ServiceFactory for ApiUrls.baseUrl, and returns a Flowable of
 * BaseResult. The hot-task, agree, confirm and acknowledge calls post the token in a form body,
 * while the new and daily task lists send it as a "token" query parameter on a GET.
 */
package com.briredor.api.service;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.app.UserManager;
import com.briredor.bean.Task;
import com.briredor.net.ServiceFactory;

import java.util.List;

import io.reactivex.Flowable;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class TaskApi {

    /**
     * The token is read when this method runs, not when the Flowable is subscribed, so a Flowable
     * created before a login change still sends the old token.
     */
    public static Flowable<BaseResult> acknowledgeKnow() {
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .build();
        KnowService service = ServiceFactory.createService(ApiUrls.baseUrl, KnowService.class);
        return service.submitKnow(body);
    }

    /**
     * status is sent unchanged as is_status; no value is filtered here.
     */
    public static Flowable<BaseResult<List<Task>>> getHotTasks(int status) {
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("is_status", String.valueOf(status))
                .build();
        HotTaskService service = ServiceFactory.createService(ApiUrls.baseUrl, HotTaskService.class);
        return service.submitHotTasks(body);
    }

    /**
     * Posts the task id with the token; confirmTask sends the same pair to a different endpoint.
     */
    public static Flowable<BaseResult> agreeTask(String taskId) {
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("task_id", taskId)
                .build();
        TaskAgreeService service = ServiceFactory.createService(ApiUrls.baseUrl, TaskAgreeService.class);
        return service.submitTaskAgree(body);
    }

    public static Flowable<BaseResult> confirmTask(String taskId) {
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("task_id", taskId)
                .build();
        TaskConfirmService service = ServiceFactory.createService(ApiUrls.baseUrl, TaskConfirmService.class);
        return service.submitTaskConfirm(body);
    }

    /**
     * Uses a GET, so the token appears in the URL query rather than in a body.
     */
    public static Flowable<BaseResult<List<Task>>> getNewTasks() {
        NewTaskService service = ServiceFactory.createService(ApiUrls.baseUrl, NewTaskService.class);
        return service.fetchNewTasks(UserManager.getToken2());
    }

    public static Flowable<BaseResult<List<Task>>> getDailyTasks() {
        DailyTaskService service = ServiceFactory.createService(ApiUrls.baseUrl, DailyTaskService.class);
        return service.fetchDailyTasks(UserManager.getToken2());
    }

    /**
     * Paths begin with "/", so they resolve from the host root of baseUrl.
     */
    private interface KnowService {
        @POST("/member/know")
        Flowable<BaseResult> submitKnow(@Body RequestBody body);
    }

    private interface HotTaskService {
        @POST("/member/taskhot")
        Flowable<BaseResult<List<Task>>> submitHotTasks(@Body RequestBody body);
    }

    private interface TaskAgreeService {
        @POST("/member/taskagree")
        Flowable<BaseResult> submitTaskAgree(@Body RequestBody body);
    }

    private interface TaskConfirmService {
        @POST("/member/tasksure")
        Flowable<BaseResult> submitTaskConfirm(@Body RequestBody body);
    }

    private interface NewTaskService {
        @GET("/member/tasknew")
        Flowable<BaseResult<List<Task>>> fetchNewTasks(@Query("token") String token);
    }

    private interface DailyTaskService {
        @GET("/member/taskday")
        Flowable<BaseResult<List<Task>>> fetchDailyTasks(@Query("token") String token);
    }
}

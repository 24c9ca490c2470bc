package com.briredor.api.service;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.app.UserManager;
import com.briredor.bean.Task;
import com.briredor.net.ServiceFactory;

import e.c.t;

import java.util.List;

import okhttp3.ab;
import okhttp3.q;

public class TaskApi {

    public static a.a.d_2<BaseResult> acknowledgeKnow() {
        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .a();
        KnowService service = ServiceFactory.createService(ApiUrls.baseUrl, KnowService.class);
        return service.submitKnow(body);
    }

    public static a.a.d_2<BaseResult<List<Task>>> getHotTasks(int status) {
        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("is_status", String.valueOf(status))
                .a();
        HotTaskService service = ServiceFactory.createService(ApiUrls.baseUrl, HotTaskService.class);
        return service.submitHotTasks(body);
    }

    public static a.a.d_2<BaseResult> agreeTask(String taskId) {
        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("task_id", taskId)
                .a();
        TaskAgreeService service = ServiceFactory.createService(ApiUrls.baseUrl, TaskAgreeService.class);
        return service.submitTaskAgree(body);
    }

    public static a.a.d_2<BaseResult> confirmTask(String taskId) {
        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("task_id", taskId)
                .a();
        TaskConfirmService service = ServiceFactory.createService(ApiUrls.baseUrl, TaskConfirmService.class);
        return service.submitTaskConfirm(body);
    }

    public static a.a.d_2<BaseResult<List<Task>>> getNewTasks() {
        NewTaskService service = ServiceFactory.createService(ApiUrls.baseUrl, NewTaskService.class);
        return service.fetchNewTasks(UserManager.getToken2());
    }

    public static a.a.d_2<BaseResult<List<Task>>> getDailyTasks() {
        DailyTaskService service = ServiceFactory.createService(ApiUrls.baseUrl, DailyTaskService.class);
        return service.fetchDailyTasks(UserManager.getToken2());
    }

    private interface KnowService {
        @e.c.o(a = "/member/know")
        a.a.d_2<BaseResult> submitKnow(@e.c.a_2 ab body);
    }

    private interface HotTaskService {
        @e.c.o(a = "/member/taskhot")
        a.a.d_2<BaseResult<List<Task>>> submitHotTasks(@e.c.a_2 ab body);
    }

    private interface TaskAgreeService {
        @e.c.o(a = "/member/taskagree")
        a.a.d_2<BaseResult> submitTaskAgree(@e.c.a_2 ab body);
    }

    private interface TaskConfirmService {
        @e.c.o(a = "/member/tasksure")
        a.a.d_2<BaseResult> submitTaskConfirm(@e.c.a_2 ab body);
    }

    private interface NewTaskService {
        @e.c.f_2(a = "/member/tasknew")
        a.a.d_2<BaseResult<List<Task>>> fetchNewTasks(@t(a = "token") String token);
    }

    private interface DailyTaskService {
        @e.c.f_2(a = "/member/taskday")
        a.a.d_2<BaseResult<List<Task>>> fetchDailyTasks(@t(a = "token") String token);
    }
}

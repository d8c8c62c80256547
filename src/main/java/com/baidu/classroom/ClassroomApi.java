/*
 * Builds, once per process, the Retrofit client behind the classroom screens and declares their
 * endpoints. Every request passes through two interceptors in a fixed order: SignInterceptor
 * appends the common signed parameters, then ServerUrlInterceptor sees the signed URL. Results
 * reach enqueue callbacks through a Handler on the main looper. Parameter values travel in the
 * query string even though every call is a POST. Retrofit leaves out a query parameter whose
 * object value is null, but the primitive ids, times and paging numbers are always sent.
 */
package com.baidu.classroom;

import android.os.Handler;
import android.os.Looper;

import com.baidu.classroom.model.achievement.Achievement;
import com.baidu.classroom.model.comment.CommentModel;
import com.baidu.classroom.model.reserved.TaskGroup;
import com.baidu.classroom.model.statistic.ClassroomStatistics;
import com.baidu.classroom.model.task.PraiseResult;
import com.baidu.classroom.model.task.ReserveResult;
import com.baidu.classroom.model.task.TaskMapResult;
import com.baidu.classroom.model.task.TaskModel;
import com.baidu.classroom.model.task.TaskPage;
import com.baidu.classroom.model.task.TaskResult;
import com.baidu.classroom.moudles.selectschool.model.School;
import com.baidu.skeleton.net.PageData;
import com.evrira.doyao.skeleton.attachment.FileInfo;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.evrira.doyao.skeleton.http.ServerUrlInterceptor;
import com.evrira.doyao.skeleton.task.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The classroom screens' service: the same backend and paths as the program's
 * InteractorApiService (POST, parameters in the query, the common signed parameters added to
 * every request, the host taken from the server_url setting), answered on the main thread.
 */
public final class ClassroomApi {

    /**
     * Retrofit requires a base URL that ends in a slash; the relative paths below such as
     * student/situation are resolved under it.
     */
    public static final String BASE_URL = "https://api.school.example/";

    private static Service service;

    private ClassroomApi() {
    }

    /**
     * Being synchronized, concurrent first calls still build a single client, and every later call
     * returns that same instance.
     */
    public static synchronized Service getService() {
        if (service == null) {
            // The Handler is created here so that it binds to the main looper whichever thread
            // makes the first call.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            // OkHttp runs application interceptors in the order they were added. Signing therefore
            // works on the URL Retrofit built, before ServerUrlInterceptor touches the request.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new SignInterceptor())
                    .addInterceptor(new ServerUrlInterceptor())
                    .build();
            service = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Service.class);
        }
        return service;
    }

    /**
     * Adds the common parameters and the signature over the request's own parameters.
     */
    static class SignInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            // Reads the request's query parameters into a map and passes the map to singParams. It
            // then appends every entry singParams returns to the URL and sends the rebuilt request
            // on, keeping the method, headers and body.
            Request request = chain.request();
            HttpUrl url = request.url();
            Map<String, Object> params = new HashMap<String, Object>();
            // If a name is repeated, queryParameter returns only its first value, so the map holds
            // one value per name.
            for (String name : url.queryParameterNames()) {
                params.put(name, url.queryParameter(name));
            }
            HttpUrl.Builder builder = url.newBuilder();
            // addQueryParameter appends rather than replaces. Values are turned into text with
            // String.valueOf, so a number such as 12 becomes "12".
            for (Map.Entry<String, Object> entry : ApiConstants.ApiClientHelper.singParams(params).entrySet()) {
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            // The rebuilt request takes the original's place for the rest of the chain, and the
            // response from further down is returned unchanged.
            return chain.proceed(request.newBuilder().url(builder.build()).build());
        }
    }

    /**
     * The list endpoints share the access_time, page and limit parameters. The answer comes
     * wrapped in TaskPage for some task lists and PageData for the others, so callers must unwrap
     * with the type each method declares.
     */
    public interface Service {

        @POST("student/classroom/taskList")
        Call<ApiResponse<TaskPage<List<Task>>>> getAllTasks(@Query("user_id") String userId,
                @Query("classroom_id") long classroomId, @Query("access_time") long time,
                @Query("page") int page, @Query("limit") int limit);

        @POST("student/missedTaskList")
        Call<ApiResponse<TaskPage<List<Task>>>> getMissedTasks(@Query("user_id") String userId,
                @Query("access_time") long time, @Query("page") int page, @Query("limit") int limit);

        @POST("student/classroom/missedTaskList")
        Call<ApiResponse<TaskPage<List<Task>>>> getClassroomMissedTasks(@Query("user_id") String userId,
                @Query("classroom_id") long classroomId, @Query("access_time") long time,
                @Query("page") int page, @Query("limit") int limit);

        /**
         * The query path is spelled unsubmitedTaskList and has to match the server exactly, even
         * though the Java method is named getUnsubmittedTasks.
         */
        @POST("student/classroom/unsubmitedTaskList")
        Call<ApiResponse<PageData<List<Task>>>> getUnsubmittedTasks(@Query("user_id") String userId,
                @Query("classroom_id") long classroomId, @Query("access_time") long time,
                @Query("page") int page, @Query("limit") int limit);

        @POST("student/classroom/medalList")
        Call<ApiResponse<PageData<List<Achievement>>>> getStudentAchievements(@Query("user_id") String userId,
                @Query("classroom_id") long classroomId, @Query("access_time") long time,
                @Query("page") int page, @Query("limit") int limit);

        @POST("student/classroom/situation")
        Call<ApiResponse<ClassroomStatistics>> getStudentClassroomStatistic(@Query("user_id") String userId,
                @Query("classroom_id") long classroomId);

        @POST("student/situation")
        Call<ApiResponse<ClassroomStatistics>> getClassroomStatistics(@Query("user_id") String userId);

        @POST("student/classroom/admiredList")
        Call<ApiResponse<PageData<List<TaskModel>>>> getPraisedTasks(@Query("user_id") String userId,
                @Query("classroom_id") long classroomId, @Query("access_time") long time,
                @Query("page") int page, @Query("limit") int limit);

        @POST("student/classroom/storedList")
        Call<ApiResponse<PageData<List<TaskModel>>>> getStoredTasks(@Query("user_id") String userId,
                @Query("classroom_id") long classroomId, @Query("access_time") long time,
                @Query("page") int page, @Query("limit") int limit);

        @POST("student/taskMap/new")
        Call<ApiResponse<TaskMapResult>> getTaskMap(@Query("user_id") String userId, @Query("task_id") long taskId);

        @POST("student/taskResult/detail")
        Call<ApiResponse<TaskResult>> getTaskResult(@Query("user_id") String userId,
                @Query("task_map_id") long taskMapId, @Query("task_id") long taskId);

        @POST("student/taskResult/publicList")
        Call<ApiResponse<PageData<List<TaskResult>>>> getTaskResults(@Query("user_id") String userId,
                @Query("task_id") long taskId, @Query("access_time") long time,
                @Query("page") int page, @Query("limit") int limit);

        /**
         * Declared with a raw ApiResponse, so no data type is read from the answer; callers see
         * only the response's own fields.
         */
        @POST("student/taskResult/cancel")
        Call<ApiResponse> withdrawTask(@Query("user_id") String userId, @Query("task_id") long taskId);

        @POST("common/result/admire")
        Call<ApiResponse<PraiseResult>> praiseResult(@Query("user_id") String userId,
                @Query("result_id") long resultId);

        /**
         * tag 1 stores the result, 0 takes it out of the collection.
         */
        @POST("common/result/store")
        Call<ApiResponse<ReserveResult>> reserveResult(@Query("user_id") String userId,
                @Query("result_id") long resultId, @Query("tag_id") int tag);

        /**
         * This is the one stored-items list without classroom_id, so it covers everything the user
         * has stored.
         */
        @POST("common/my/stored")
        Call<ApiResponse<PageData<List<TaskGroup>>>> getReservedList(@Query("user_id") String userId,
                @Query("access_time") long time, @Query("page") int page, @Query("limit") int limit);

        @POST("common/comment/list")
        Call<ApiResponse<PageData<List<CommentModel>>>> fetchComments(@Query("user_id") String userId,
                @Query("result_id") long resultId, @Query("access_time") long time,
                @Query("page") int page, @Query("limit") int limit);

        /**
         * A null replyUid (a top-level comment) is left out of the request.
         */
        @POST("common/comment/publish")
        Call<ApiResponse> addComment(@Query("user_id") String userId, @Query("result_id") long resultId,
                @Query("content") String content, @Query("reply_uid") String replyUid);

        @POST("common/comment/del")
        Call<ApiResponse> removeComment(@Query("user_id") String userId, @Query("comment_id") long commentId);

        /**
         * parent_id and file_type are int, so they are always sent; the file list cannot be asked
         * for without them.
         */
        @POST("common/my/fileList")
        Call<ApiResponse<PageData<List<FileInfo>>>> getFileList(@Query("user_id") String userId,
                @Query("parent_id") int parentId, @Query("file_type") int fileType,
                @Query("access_time") long time, @Query("page") int page, @Query("limit") int limit);

        /**
         * A null code is left out of the query. This call takes no user_id either, so it can run
         * before a user is known.
         */
        @POST("common/my/schoolList")
        Call<ApiResponse<List<School>>> getSchools(@Query("code") String code);

        @POST("feedback/publish")
        Call<ApiResponse> submitFeedback(@Query("user_id") String userId, @Query("mobile") String mobile,
                @Query("content") String content);
    }
}

package com.evrira.doyao.skeleton.http.domain;

import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.account.AccountDetail;
import com.evrira.doyao.skeleton.attachment.FileInfo;
import com.evrira.doyao.skeleton.http.ApiException;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.evrira.doyao.skeleton.http.ApiSetResponse;
import com.evrira.doyao.skeleton.model.Classroom;
import com.evrira.doyao.skeleton.task.ApiIdResponse;
import com.evrira.doyao.skeleton.task.Task;
import com.evrira.doyao.skeleton.task.model.TaskBack;
import com.evrira.doyao.skeleton.task.model.TaskInfo;
import com.evrira.doyao.skeleton.task.model.TaskResultInfo;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Every call is a POST whose fields travel as query parameters; the trailing QueryMap carries the
 * common parameters alongside them.
 */
public interface InteractorApiService {
	/**
	 * Page numbering starts at 1.
	 */
	public static final int FIRST_PAGE = 1;

	@POST("common/login")
	Call<ApiResponse<Account>> checkIsLogin(@Query("user_id") String code, @QueryMap Map<String, Object> paramss)
            throws ApiException;

	@POST("common/my/info")
	Call<ApiResponse<AccountDetail>> getUserInfo(@Query("user_id") String code, @QueryMap Map<String, Object> paramss)
            throws ApiException;

	/**
	 * Java parameter names do not match the keys sent: last is parent_id, page is file_type, limit
	 * is access_time, limit2 is page and page2 is limit. Pass values by position against the Query
	 * key.
	 */
	@POST("common/my/fileList")
	Call<ApiResponse<ApiSetResponse<List<FileInfo>>>> getMyFileList(@Query("user_id") String userId, @Query("parent_id") int last,
			@Query("file_type") int page, @Query("access_time") long limit, @Query("page") int limit2, @Query("limit") int page2, @QueryMap Map<String, Object> params)
            throws ApiException;

	@POST("common/my/schoolList")
	Call<ApiResponse> getSchoolList(@Query("code") String lat, @QueryMap Map<String, Object> paramss)
            throws ApiException;

	/**
	 * The Query key decides what is sent; type goes out as result_id and user_id as tag_id.
	 */
	@POST("common/result/store")
	Call<ApiResponse> storeResult(@Query("user_id") String lat, @Query("result_id") int type, @Query("tag_id") int user_id,
                                  @QueryMap Map<String, Object> paramss)
            throws ApiException;

	/**
	 * Parameter names are shifted: last is real_name, page is sex, limit is qq and type is
	 * school_id.
	 */
	@POST("common/my/saveInfo")
	Call<ApiResponse> saveAccountInfo(@Query("user_id") String lat, @Query("real_name") String last, @Query("sex") int page,
                                      @Query("qq") String limit, @Query("school_id") long type, @QueryMap Map<String, Object> paramss)
            throws ApiException;

	@POST("common/subject/list")
	Call<ApiResponse> getSubjuctList(@Query("is_all") int lat, @QueryMap Map<String, Object> paramss)
            throws ApiException;

	@POST("common/taskTypeList")
	Call<ApiResponse> taskTypeList(@Query("subject_id") int lat, @QueryMap Map<String, Object> paramss)
            throws ApiException;

	// 班级列表
	@POST("student/classroom/list")
	Call<ApiResponse<List<Classroom>>> getClassRoomList(@Query("user_id") String lat, @QueryMap Map<String, Object> paramss)
            throws ApiException;

	// 班级主页布置作业列表
	@POST("student/classroom/medalList")
	Call<ApiResponse> studentTaskList(@Query("user_id") String lat, @Query("classroom_id") int last,
                                      @Query("access_time") int page, @Query("page") int limit, @Query("limit") int type,
                                      @QueryMap Map<String, Object> paramss)
            throws ApiException;

	// 班级主页未提交作业列表
	@POST("student/classroom/unsubmitedTaskList")
	Call<ApiResponse> unsubmitedTaskList(@Query("user_id") String lat, @Query("classroom_id") int last,
                                         @Query("access_time") int page, @Query("page") int limit, @Query("limit") int type,
                                         @QueryMap Map<String, Object> paramss)
            throws ApiException;

	// 班级主页成绩列表
	@POST("student/classroom/situation")
	Call<ApiResponse> getClassRoomSituation(@Query("user_id") String lat, @Query("classroom_id") int user_id,
                                            @QueryMap Map<String, Object> paramss)
            throws ApiException;
	@POST("common/result/admire")
	Call<ApiResponse> resultAdmire(@Query("user_id") String lat, @Query("result_id") int user_id, @QueryMap Map<String, Object> paramss)
            throws ApiException;

	/**
	 * 上传附件
	 */
	@POST("attachment/upload")
	Call<ApiResponse> uploadAttachment(@Query("user_id") String lat, @Query("instance_id") int last, @Query("instance_type") int page,
			@Query("type") int limit, @Query("content") String type, @Query("file_id") int fileid, @QueryMap Map<String, Object> paramss)
                    throws ApiException;
	@POST("attachment/del")
	Call<ApiResponse> delAttachment(@Query("user_id") String lat, @Query("instance_id") int last, @Query("instance_type") int page,
                                    @Query("attachment_id") int limit, @QueryMap Map<String, Object> paramss)
            throws ApiException;
	// 老师审核
	@POST("teacher/result/noCorrectList")
	Call<ApiResponse> noCorrectList(@QueryMap Map<String, Object> lat, @QueryMap Map<String, Object> paramss)
            throws ApiException;

	/**
	 * Overloaded with the method further down; the parameter list picks common/my/stored or
	 * common/my/fileList.
	 */
	@POST("common/my/stored")
	Call<ApiResponse> getMyStoreList(@Query("user_id") String userId, @Query("access_time") int lat, @Query("page") int lon,
                                     @Query("limit") int last, @QueryMap Map<String, Object> paramss)
            throws ApiException;

	/**
	 * first is sent as page.
	 */
	@POST("common/comment/list")
	Call<ApiResponse> getCommList(@Query("user_id") String userId, @Query("result_id") int resultId,
                                  @Query("access_time") int accessTime, @Query("page") int first, @Query("limit") int limit,
                                  @QueryMap Map<String, Object> paramss)
            throws ApiException;

	@POST("common/comment/publish")
	Call<ApiResponse> publishComment(@Query("user_id") String userId, @Query("result_id") int result_id,
                                     @Query("content") String content, @Query("reply_uid") String reply_uid, @QueryMap Map<String, Object> paramss) throws ApiException;

	/**
	 * Same endpoint as getMyFileList but with a raw response type and an int access_time.
	 */
	@POST("common/my/fileList")
	Call<ApiResponse> getMyStoreList(@Query("user_id") String lat, @Query("parent_id") int last, @Query("file_type") int page,
                                     @Query("access_time") int limit, @Query("page") int limit2, @Query("limit") int page2,
                                     @QueryMap Map<String, Object> paramss) throws ApiException;

	@POST("common/logout")
	Call<ApiResponse> loginOut(@Query("user_id") String lat, @QueryMap Map<String, Object> paramss)
            throws ApiException;

	// 加入班级
	@POST("student/classroom/join")
	Call<ApiResponse> joinClass(@Query("user_id") String lat, @Query("classroom_code") String last,
                                @QueryMap Map<String, Object> paramss)
            throws ApiException;
	/**
	 * The mobile field is an int, so values are limited to the int range.
	 */
	@POST("common/teacher/apply")
	Call<ApiResponse> applyTeacher(@Query("user_id") String lat, @Query("real_name") String real_name, @Query("mobile") int mobile,
			@Query("area_code") int area_code,
			@Query("school_id") int school_id, @Query("real_name") String name, @Query("subject_id") String subject_id,
                                   @QueryMap Map<String, Object> paramss)
            throws ApiException;

	/**
	 * The id returned here is passed on as the result to save or submit.
	 */
	@POST("student/taskResult/newId")
	Call<ApiResponse<ApiIdResponse>> getTaskID(@Query("user_id") String lat, @Query("task_id") long task_id,
			@QueryMap Map<String, Object> paramss) throws ApiException;

	// 保存作业
	@POST("student/taskResult/save")
	Call<ApiResponse> saveTaskResult(@Query("user_id") String lat, @Query("task_id") long last, @Query("duration") int page,
			@Query("content") String type, @QueryMap Map<String, Object> paramss) throws ApiException;

	// 提交作业
	@POST("student/taskResult/submit")
	Call<ApiResponse> submitTaskResult(@Query("user_id") String lat, @Query("task_id") long last, @Query("duration") long page,
			@Query("content") String type, @QueryMap Map<String, Object> paramss) throws ApiException;

	// 返回提交记录
	@POST("student/taskResult/backList")
	Call<ApiResponse<List<TaskBack>>> taskResultBackList(@Query("user_id") String lat, @Query("task_id") long last,
			@QueryMap Map<String, Object> paramss) throws ApiException;

	// 作业列表
	@POST("student/taskList")
	Call<ApiResponse<ApiSetResponse<List<Task>>>> currentTaskList(@Query("user_id") String lat, @Query("access_time") long page,
			@Query("page") int front, @Query("limit") int front2, @QueryMap Map<String, Object> paramss)
                    throws ApiException;

	// 班级的作业列表
	@POST("student/classroom/taskList")
	Call<ApiResponse<ApiSetResponse<List<Task>>>> classroomTaskList(@Query("user_id") String lat, @Query("classroom_id") long last,
			@Query("access_time") long page, @Query("page") int front, @Query("limit") int front2,
                                                                    @QueryMap Map<String, Object> paramss)
            throws ApiException;

	// 作业信息
	@POST("student/task/detail")
	Call<ApiResponse<TaskInfo>> taskDetail(@Query("user_id") String lat, @Query("task_id") long last,
                                           @QueryMap Map<String, Object> paramss)
            throws ApiException;

	// 作业结果详细
	@POST("student/taskResult/detail")
	Call<ApiResponse<TaskResultInfo>> taskResultDetail(@Query("user_id") String lat, @Query("task_map_id") long task_map_id,
                                                       @Query("task_id") long task_id, @QueryMap Map<String, Object> paramss)
            throws ApiException;

	@POST("student/share")
	Call<ApiResponse> shareStudy(@Query("user_id") String lat, @Query("type") int last, @Query("classroom_id") int page,
                                 @QueryMap Map<String, Object> paramss)
            throws ApiException;

	@POST("student/realName/save")
	Call<ApiResponse> saveRealName(@Query("user_id") String lat, @Query("real_name") String real_name,
                                   @QueryMap Map<String, Object> paramss)
            throws ApiException;

	@POST("feedback/publish")
	Call<ApiResponse> publicFeedback(@Query("user_id") String lat, @Query("mobile") String last, @Query("content") String page,
                                     @QueryMap Map<String, Object> paramss)
            throws ApiException;

	/**
	 * Parameter names are shifted: last is task_id, page is access_time, limit is page and type is
	 * limit.
	 */
	@POST("student/taskResult/publicList")
	Call<ApiResponse> taskResultpublicList(@Query("user_id") String lat, @Query("task_id") int last, @Query("access_time") int page,
                                             @Query("page") int limit, @Query("limit") int type, @QueryMap Map<String, Object> paramss)
            throws ApiException;

}

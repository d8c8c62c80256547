/*
 * Declares the Retrofit endpoints of the school API. Each is a POST whose arguments all travel in
 * the URL query string rather than a body: named @Query values plus a @QueryMap of extra
 * parameters. Each method returns a Call of ApiResponse, typed with a payload model where one is
 * declared and raw otherwise. List endpoints share one paging pattern of access_time, page and
 * limit, with FIRST_PAGE as the first page number.
 */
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

public interface InteractorApiService {
	/**
	 * First page number for the paged endpoints below, which take it as their page query value.
	 */
	public static final int FIRST_PAGE = 1;

	@POST("common/login")
	Call<ApiResponse<Account>> checkIsLogin(@Query("user_id") String userId, @QueryMap Map<String, Object> params)
            throws ApiException;

	@POST("common/my/info")
	Call<ApiResponse<AccountDetail>> getUserInfo(@Query("user_id") String userId, @QueryMap Map<String, Object> params)
            throws ApiException;

	/**
	 * The payload is an ApiSetResponse wrapping a list of FileInfo, so the converter sees two
	 * levels of generic types. access_time is a long here, while several other paged calls take an
	 * int.
	 */
	@POST("common/my/fileList")
	Call<ApiResponse<ApiSetResponse<List<FileInfo>>>> getMyFileList(@Query("user_id") String userId, @Query("parent_id") int parentId,
			@Query("file_type") int fileType, @Query("access_time") long accessTime, @Query("page") int page, @Query("limit") int limit, @QueryMap Map<String, Object> params)
            throws ApiException;

	/**
	 * Raw ApiResponse carries no payload type, so the converter receives a plain class and callers
	 * must read the payload without a declared type.
	 */
	@POST("common/my/schoolList")
	Call<ApiResponse> getSchoolList(@Query("code") String code, @QueryMap Map<String, Object> params)
            throws ApiException;

	/**
	 * result_id and tag_id are primitives, so they are sent on every call, zero included.
	 */
	@POST("common/result/store")
	Call<ApiResponse> storeResult(@Query("user_id") String userId, @Query("result_id") int resultId, @Query("tag_id") int tagId,
                                  @QueryMap Map<String, Object> params)
            throws ApiException;

	/**
	 * sex and school_id are always present, while realName and qq are left out when null.
	 */
	@POST("common/my/saveInfo")
	Call<ApiResponse> saveAccountInfo(@Query("user_id") String userId, @Query("real_name") String realName, @Query("sex") int sex,
                                      @Query("qq") String qq, @Query("school_id") long schoolId, @QueryMap Map<String, Object> params)
            throws ApiException;

	@POST("common/subject/list")
	Call<ApiResponse> getSubjuctList(@Query("is_all") int isAll, @QueryMap Map<String, Object> params)
            throws ApiException;

	/**
	 * subject_id is an int here, but applyTeacher sends it as a String.
	 */
	@POST("common/taskTypeList")
	Call<ApiResponse> taskTypeList(@Query("subject_id") int subjectId, @QueryMap Map<String, Object> params)
            throws ApiException;

	// 班级列表
	@POST("student/classroom/list")
	Call<ApiResponse<List<Classroom>>> getClassRoomList(@Query("user_id") String userId, @QueryMap Map<String, Object> params)
            throws ApiException;

	// 班级勋章列表
	@POST("student/classroom/medalList")
	Call<ApiResponse> studentMedalList(@Query("user_id") String userId, @Query("classroom_id") int classroomId,
                                      @Query("access_time") int accessTime, @Query("page") int page, @Query("limit") int limit,
                                      @QueryMap Map<String, Object> params)
            throws ApiException;

	// 班级主页未提交作业列表
	@POST("student/classroom/unsubmitedTaskList")
	Call<ApiResponse> unsubmitedTaskList(@Query("user_id") String userId, @Query("classroom_id") int classroomId,
                                         @Query("access_time") int accessTime, @Query("page") int page, @Query("limit") int limit,
                                         @QueryMap Map<String, Object> params)
            throws ApiException;

	// 班级主页成绩列表
	@POST("student/classroom/situation")
	Call<ApiResponse> getClassRoomSituation(@Query("user_id") String userId, @Query("classroom_id") int classroomId,
                                            @QueryMap Map<String, Object> params)
            throws ApiException;
	/**
	 * Keyed by user and result id like storeResult, with an untyped response.
	 */
	@POST("common/result/admire")
	Call<ApiResponse> resultAdmire(@Query("user_id") String userId, @Query("result_id") int resultId, @QueryMap Map<String, Object> params)
            throws ApiException;

	/**
	 * 上传附件
	 */
	@POST("attachment/upload")
	Call<ApiResponse> uploadAttachment(@Query("user_id") String userId, @Query("instance_id") int instanceId, @Query("instance_type") int instanceType,
			@Query("type") int type, @Query("content") String content, @Query("file_id") int fileId, @QueryMap Map<String, Object> params)
                    throws ApiException;
	/**
	 * Identifies the attachment inside an instance given by instance_id and instance_type, the
	 * same pair uploadAttachment takes.
	 */
	@POST("attachment/del")
	Call<ApiResponse> delAttachment(@Query("user_id") String userId, @Query("instance_id") int instanceId, @Query("instance_type") int instanceType,
                                    @Query("attachment_id") int attachmentId, @QueryMap Map<String, Object> params)
            throws ApiException;
	// 老师审核
	@POST("teacher/result/noCorrectList")
	Call<ApiResponse> noCorrectList(@QueryMap Map<String, Object> lat, @QueryMap Map<String, Object> params)
            throws ApiException;

	/**
	 * Paged list: page starts at FIRST_PAGE and limit sets the page size sent to the server.
	 */
	@POST("common/my/stored")
	Call<ApiResponse> getMyStoreList(@Query("user_id") String userId, @Query("access_time") int accessTime, @Query("page") int page,
                                     @Query("limit") int limit, @QueryMap Map<String, Object> params)
            throws ApiException;

	/**
	 * Comments for one result, paged with the same access_time, page and limit triple.
	 */
	@POST("common/comment/list")
	Call<ApiResponse> getCommList(@Query("user_id") String userId, @Query("result_id") int resultId,
                                  @Query("access_time") int accessTime, @Query("page") int page, @Query("limit") int limit,
                                  @QueryMap Map<String, Object> params)
            throws ApiException;

	/**
	 * content goes into the URL query, so long text makes a long URL; reply_uid is dropped when
	 * null.
	 */
	@POST("common/comment/publish")
	Call<ApiResponse> publishComment(@Query("user_id") String userId, @Query("result_id") int resultId,
                                     @Query("content") String content, @Query("reply_uid") String replyUid, @QueryMap Map<String, Object> params) throws ApiException;

	/**
	 * Overloads getMyStoreList but posts to the same path as getMyFileList, taking access_time as
	 * an int and returning an untyped response.
	 */
	@POST("common/my/fileList")
	Call<ApiResponse> getMyStoreList(@Query("user_id") String userId, @Query("parent_id") int parentId, @Query("file_type") int fileType,
                                     @Query("access_time") int accessTime, @Query("page") int page, @Query("limit") int limit,
                                     @QueryMap Map<String, Object> params) throws ApiException;

	/**
	 * Sends only the user id and the extra map.
	 */
	@POST("common/logout")
	Call<ApiResponse> loginOut(@Query("user_id") String userId, @QueryMap Map<String, Object> params)
            throws ApiException;

	// 加入班级
	@POST("student/classroom/join")
	Call<ApiResponse> joinClass(@Query("user_id") String userId, @Query("classroom_code") String classroomCode,
                                @QueryMap Map<String, Object> params)
            throws ApiException;
	/**
	 * area_code and school_id are primitives and always sent; the String fields are left out when
	 * null.
	 */
	@POST("common/teacher/apply")
	Call<ApiResponse> applyTeacher(@Query("user_id") String userId, @Query("real_name") String realName, @Query("mobile") String mobile,
			@Query("area_code") int areaCode,
			@Query("school_id") int schoolId, @Query("name") String name, @Query("subject_id") String subjectId,
                                   @QueryMap Map<String, Object> params)
            throws ApiException;

	/**
	 * Typed ApiIdResponse payload for the task given by the long task_id.
	 */
	@POST("student/taskResult/newId")
	Call<ApiResponse<ApiIdResponse>> getTaskID(@Query("user_id") String userId, @Query("task_id") long taskId,
			@QueryMap Map<String, Object> params) throws ApiException;

	// 保存作业
	@POST("student/taskResult/save")
	Call<ApiResponse> saveTaskResult(@Query("user_id") String userId, @Query("task_id") long taskId, @Query("duration") int duration,
			@Query("content") String content, @QueryMap Map<String, Object> params) throws ApiException;

	// 提交作业
	@POST("student/taskResult/submit")
	Call<ApiResponse> submitTaskResult(@Query("user_id") String userId, @Query("task_id") long taskId, @Query("duration") long duration,
			@Query("content") String content, @QueryMap Map<String, Object> params) throws ApiException;

	// 返回提交记录
	@POST("student/taskResult/backList")
	Call<ApiResponse<List<TaskBack>>> taskResultBackList(@Query("user_id") String userId, @Query("task_id") long taskId,
			@QueryMap Map<String, Object> params) throws ApiException;

	// 作业列表
	@POST("student/taskList")
	Call<ApiResponse<ApiSetResponse<List<Task>>>> currentTaskList(@Query("user_id") String userId, @Query("access_time") long accessTime,
			@Query("page") int page, @Query("limit") int limit, @QueryMap Map<String, Object> params)
                    throws ApiException;

	// 班级的作业列表
	@POST("student/classroom/taskList")
	Call<ApiResponse<ApiSetResponse<List<Task>>>> classroomTaskList(@Query("user_id") String userId, @Query("classroom_id") long classroomId,
			@Query("access_time") long accessTime, @Query("page") int page, @Query("limit") int limit,
                                                                    @QueryMap Map<String, Object> params)
            throws ApiException;

	// 作业信息
	@POST("student/task/detail")
	Call<ApiResponse<TaskInfo>> taskDetail(@Query("user_id") String userId, @Query("task_id") long taskId,
                                           @QueryMap Map<String, Object> params)
            throws ApiException;

	// 作业结果详细
	@POST("student/taskResult/detail")
	Call<ApiResponse<TaskResultInfo>> taskResultDetail(@Query("user_id") String userId, @Query("task_map_id") long taskMapId,
                                                       @Query("task_id") long taskId, @QueryMap Map<String, Object> params)
            throws ApiException;

	/**
	 * type and classroom_id are sent as ints even when zero.
	 */
	@POST("student/share")
	Call<ApiResponse> shareStudy(@Query("user_id") String userId, @Query("type") int type, @Query("classroom_id") int classroomId,
                                 @QueryMap Map<String, Object> params)
            throws ApiException;

	/**
	 * realName is dropped from the query when null.
	 */
	@POST("student/realName/save")
	Call<ApiResponse> saveRealName(@Query("user_id") String userId, @Query("real_name") String realName,
                                   @QueryMap Map<String, Object> params)
            throws ApiException;

	/**
	 * mobile and content travel in the query string, not in a body.
	 */
	@POST("feedback/publish")
	Call<ApiResponse> publicFeedback(@Query("user_id") String userId, @Query("mobile") String mobile, @Query("content") String content,
                                     @QueryMap Map<String, Object> params)
            throws ApiException;

	/**
	 * task_id and access_time are ints here, unlike the long task ids of the task-result calls
	 * above, so larger ids cannot be passed.
	 */
	@POST("student/taskResult/publicList")
	Call<ApiResponse> taskResultpublicList(@Query("user_id") String userId, @Query("task_id") int taskId, @Query("access_time") int accessTime,
                                             @Query("page") int page, @Query("limit") int limit, @QueryMap Map<String, Object> params)
            throws ApiException;

}

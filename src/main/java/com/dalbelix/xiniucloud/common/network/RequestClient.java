package com.dalbelix.xiniucloud.common.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalbelix.xiniucloud.AppContext;
import com.dalbelix.xiniucloud.AppData;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.exam.bean.ExamDetailsBean;
import com.dalbelix.xiniucloud.exam.bean.ExamListBean;
import com.dalbelix.xiniucloud.exam.bean.ExamSubjectBean;
import com.dalbelix.xiniucloud.exam.bean.InitExamHome;
import com.dalbelix.xiniucloud.login.model.ImgCodeBean;
import com.dalbelix.xiniucloud.login.model.UserInfo;
import com.dalbelix.xiniucloud.personal.bean.LearnintBean;
import com.dalbelix.xiniucloud.personal.bean.StudyScoreDetailsBean;
import com.dalbelix.xiniucloud.study.bean.AllCourseBean;
import com.dalbelix.xiniucloud.study.bean.AppVersion;
import com.dalbelix.xiniucloud.study.bean.JobAndTeacher;
import com.dalbelix.xiniucloud.study.bean.NoticeDetailsBean;
import com.dalbelix.xiniucloud.study.bean.NoticeTypeBean;
import com.dalbelix.xiniucloud.study.bean.NoticemDataBean;
import com.dalbelix.xiniucloud.study.bean.PostCurriculumBean;
import com.dalbelix.xiniucloud.study.bean.PostCurriculumClassBean;
import com.dalbelix.xiniucloud.study.bean.PostCurriculumDetails;
import com.dalbelix.xiniucloud.study.bean.ShareInfo;
import com.dalbelix.xiniucloud.study.bean.StudyBillboardBean;
import com.dalbelix.xiniucloud.study.bean.StudyHomeNumBean;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * All calls to the backend. The base URL is the string resource base_url; every request carries the
 * logged-in user's id as the query parameter userId (nothing when no user is stored). Callbacks run on
 * the main thread.
 */
public class RequestClient {
    private static RequestClient requestClient;
    private final Api api;

    private RequestClient() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            String userId = AppData.getInstance().getUserId();
            if (!TextUtils.isEmpty(userId) && request.url().queryParameter("userId") == null) {
                HttpUrl url = request.url().newBuilder().addQueryParameter("userId", userId).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }).build();
        api = new Retrofit.Builder()
                .baseUrl(AppContext.context.getString(R.string.base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                .build()
                .create(Api.class);
    }

    public static synchronized RequestClient getInstance() {
        if (requestClient == null) {
            requestClient = new RequestClient();
        }
        return requestClient;
    }

    public Call<HttpResult<UserInfo>> appLogin(String xiniuId, String password) {
        return api.appLogin(xiniuId, password);
    }

    public Call<HttpResult<ImgCodeBean>> getImgCode() {
        return api.getImgCode();
    }

    public Call<HttpResult<Object>> sendCode(String uuid, String phone, String imgCode) {
        return api.sendCode(uuid, phone, imgCode);
    }

    public Call<HttpResult<Object>> sendCode(String phone) {
        return api.sendCode(phone);
    }

    public Call<HttpResult<Object>> enterPsw(String phone, String smsCode, String password) {
        return api.enterPsw(phone, smsCode, password);
    }

    public Call<HttpResult<Object>> checkCode(String phone, String smsCode) {
        return api.checkCode(phone, smsCode);
    }

    public Call<HttpResult<Object>> replacePhone(String phone, String smsCode) {
        return api.replacePhone(phone, smsCode);
    }

    public Call<HttpResult<UserInfo>> initPersonal() {
        return api.initPersonal();
    }

    /** startDate and endDate are yyyy-MM-dd or null. */
    public Call<HttpResult<StudyScoreDetailsBean>> getStudyScoreDeatails(int page, int pageSize, String startDate, String endDate) {
        return api.getStudyScoreDeatails(page, pageSize, startDate, endDate);
    }

    /** year like "2026" and month "1".."12", each or both null. */
    public Call<HttpResult<LearnintBean>> getLearningList(int page, int pageSize, String year, String month) {
        return api.getLearningList(page, pageSize, year, month);
    }

    public Call<HttpResult<InitExamHome>> initExamFinish() {
        return api.initExamFinish();
    }

    /** type 0 unfinished, 1 finished. */
    public Call<HttpResult<ExamListBean>> getExamFinishList(int page, int pageSize, String keyword, int type) {
        return api.getExamFinishList(page, pageSize, keyword, type);
    }

    public Call<HttpResult<ExamDetailsBean>> getExamDetails(int examId) {
        return api.getExamDetails(examId);
    }

    public Call<HttpResult<ExamSubjectBean>> getExamSubject(int examId, int answerType) {
        return api.getExamSubject(examId, answerType);
    }

    /** time is the elapsed seconds, answers the JSON array of {"id","studentAnswer"}. */
    public Call<HttpResult<Object>> commitSave(int examId, long time, String answers, int subType, String userId) {
        return api.commitSave(examId, time, answers, subType, userId);
    }

    public Call<HttpResult<AppVersion>> getVersion() {
        return api.getVersion();
    }

    public Call<HttpResult<StudyHomeNumBean>> initStudy() {
        return api.initStudy();
    }

    public Call<HttpResult<StudyBillboardBean>> initStudyList(int page, int pageSize) {
        return api.initStudyList(page, pageSize);
    }

    public Call<HttpResult<List<NoticeTypeBean>>> initNoticeType() {
        return api.initNoticeType();
    }

    /** typeId -1 is every type. */
    public Call<HttpResult<NoticemDataBean>> initNoticeList(int page, int pageSize, int typeId, String keyword) {
        return api.initNoticeList(page, pageSize, typeId, keyword);
    }

    public Call<HttpResult<NoticeDetailsBean>> getNoticeDeatils(int messageId) {
        return api.getNoticeDeatils(messageId);
    }

    public Call<HttpResult<PostCurriculumBean>> initPostCurriculumList(int page, int pageSize, String keyword) {
        return api.initPostCurriculumList(page, pageSize, keyword);
    }

    public Call<HttpResult<PostCurriculumClassBean>> getCurrClassDetails(int courseId, int page, int pageSize, String keyword) {
        return api.getCurrClassDetails(courseId, page, pageSize, keyword);
    }

    public Call<HttpResult<PostCurriculumClassBean>> getMyCollection(int page, int pageSize, String keyword) {
        return api.getMyCollection(page, pageSize, keyword);
    }

    public Call<HttpResult<PostCurriculumDetails>> getClassDetails(int lessonId) {
        return api.getClassDetails(lessonId);
    }

    /** type 1 like, 2 collect; status 1 set, -1 clear. */
    public Call<HttpResult<Object>> setZCollection(int lessonId, int type, int status) {
        return api.setZCollection(lessonId, type, status);
    }

    public Call<HttpResult<Object>> saveStudyTime(int lessonId, int studyTime) {
        return api.saveStudyTime(lessonId, studyTime);
    }

    public Call<HttpResult<ShareInfo>> getShareInfo(int lessonId) {
        return api.getShareInfo(lessonId);
    }

    /** code 212 courses, 213 lessons; jobIds and teacherIds are comma-separated sids. */
    public Call<HttpResult<AllCourseBean>> getAllCourseData(int code, int page, int pageSize, String keyword, String jobIds, String teacherIds) {
        return api.getAllCourseData(code, page, pageSize, keyword, jobIds, teacherIds);
    }

    /** code 210 jobs, 211 teachers. */
    public Call<HttpResult<List<JobAndTeacher>>> JobAndTeacher(int code) {
        return api.JobAndTeacher(code);
    }

    interface Api {
        @FormUrlEncoded
        @POST("api/appLogin")
        Call<HttpResult<UserInfo>> appLogin(@Field("xiniuId") String xiniuId, @Field("password") String password);

        @GET("api/getImgCode")
        Call<HttpResult<ImgCodeBean>> getImgCode();

        @FormUrlEncoded
        @POST("api/sendCode")
        Call<HttpResult<Object>> sendCode(@Field("uuid") String uuid, @Field("phone") String phone, @Field("imgCode") String imgCode);

        @FormUrlEncoded
        @POST("api/sendCode")
        Call<HttpResult<Object>> sendCode(@Field("phone") String phone);

        @FormUrlEncoded
        @POST("api/enterPsw")
        Call<HttpResult<Object>> enterPsw(@Field("phone") String phone, @Field("smsCode") String smsCode, @Field("password") String password);

        @FormUrlEncoded
        @POST("api/checkCode")
        Call<HttpResult<Object>> checkCode(@Field("phone") String phone, @Field("smsCode") String smsCode);

        @FormUrlEncoded
        @POST("api/replacePhone")
        Call<HttpResult<Object>> replacePhone(@Field("phone") String phone, @Field("smsCode") String smsCode);

        @GET("api/initPersonal")
        Call<HttpResult<UserInfo>> initPersonal();

        @GET("api/getStudyScoreDeatails")
        Call<HttpResult<StudyScoreDetailsBean>> getStudyScoreDeatails(@Query("page") int page, @Query("pageSize") int pageSize,
                                                                     @Query("startDate") String startDate, @Query("endDate") String endDate);

        @GET("api/getLearningList")
        Call<HttpResult<LearnintBean>> getLearningList(@Query("page") int page, @Query("pageSize") int pageSize,
                                                       @Query("year") String year, @Query("month") String month);

        @GET("api/initExamFinish")
        Call<HttpResult<InitExamHome>> initExamFinish();

        @GET("api/getExamFinishList")
        Call<HttpResult<ExamListBean>> getExamFinishList(@Query("page") int page, @Query("pageSize") int pageSize,
                                                         @Query("keyword") String keyword, @Query("type") int type);

        @GET("api/getExamDetails")
        Call<HttpResult<ExamDetailsBean>> getExamDetails(@Query("examId") int examId);

        @GET("api/getExamSubject")
        Call<HttpResult<ExamSubjectBean>> getExamSubject(@Query("examId") int examId, @Query("answerType") int answerType);

        @FormUrlEncoded
        @POST("api/commitSave")
        Call<HttpResult<Object>> commitSave(@Field("examId") int examId, @Field("time") long time, @Field("answers") String answers,
                                            @Field("subType") int subType, @Field("userId") String userId);

        @GET("api/getVersion")
        Call<HttpResult<AppVersion>> getVersion();

        @GET("api/initStudy")
        Call<HttpResult<StudyHomeNumBean>> initStudy();

        @GET("api/initStudyList")
        Call<HttpResult<StudyBillboardBean>> initStudyList(@Query("page") int page, @Query("pageSize") int pageSize);

        @GET("api/initNoticeType")
        Call<HttpResult<List<NoticeTypeBean>>> initNoticeType();

        @GET("api/initNoticeList")
        Call<HttpResult<NoticemDataBean>> initNoticeList(@Query("page") int page, @Query("pageSize") int pageSize,
                                                         @Query("typeId") int typeId, @Query("keyword") String keyword);

        @GET("api/getNoticeDeatils")
        Call<HttpResult<NoticeDetailsBean>> getNoticeDeatils(@Query("messageId") int messageId);

        @GET("api/initPostCurriculumList")
        Call<HttpResult<PostCurriculumBean>> initPostCurriculumList(@Query("page") int page, @Query("pageSize") int pageSize,
                                                                    @Query("keyword") String keyword);

        @GET("api/getCurrClassDetails")
        Call<HttpResult<PostCurriculumClassBean>> getCurrClassDetails(@Query("courseId") int courseId, @Query("page") int page,
                                                                      @Query("pageSize") int pageSize, @Query("keyword") String keyword);

        @GET("api/getMyCollection")
        Call<HttpResult<PostCurriculumClassBean>> getMyCollection(@Query("page") int page, @Query("pageSize") int pageSize,
                                                                  @Query("keyword") String keyword);

        @GET("api/getClassDetails")
        Call<HttpResult<PostCurriculumDetails>> getClassDetails(@Query("lessonId") int lessonId);

        @FormUrlEncoded
        @POST("api/setZCollection")
        Call<HttpResult<Object>> setZCollection(@Field("lessonId") int lessonId, @Field("type") int type, @Field("status") int status);

        @FormUrlEncoded
        @POST("api/saveStudyTime")
        Call<HttpResult<Object>> saveStudyTime(@Field("lessonId") int lessonId, @Field("studyTime") int studyTime);

        @GET("api/getShareInfo")
        Call<HttpResult<ShareInfo>> getShareInfo(@Query("lessonId") int lessonId);

        @GET("api/getAllCourseData")
        Call<HttpResult<AllCourseBean>> getAllCourseData(@Query("code") int code, @Query("page") int page, @Query("pageSize") int pageSize,
                                                         @Query("keyword") String keyword, @Query("jobIds") String jobIds,
                                                         @Query("teacherIds") String teacherIds);

        @GET("api/JobAndTeacher")
        Call<HttpResult<List<JobAndTeacher>>> JobAndTeacher(@Query("code") int code);
    }
}

/*
 * Declares every backend endpoint as a Retrofit method returning a Call wrapped in HttpResult,
 * which Gson fills from the JSON body. getInstance hands out one shared proxy that Holder builds
 * on first use. Every request from that proxy passes through an OkHttp interceptor before it goes
 * out. The interceptor reads the stored user id at send time and adds it to the URL. Callers
 * either enqueue a Call, whose callbacks arrive through the main-looper executor, or execute it on
 * their own thread.
 */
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
 * All calls to the backend, as a Retrofit interface. The base URL is the string resource base_url; every
 * request carries the logged-in user's id as the query parameter userId (nothing when no user is stored).
 * Callbacks run on the main thread.
 */
public interface RequestClient {
    /**
     * All callers share the proxy Holder builds on first use. AppContext.context must already be
     * set by then, because the base URL is read through it.
     */
    static RequestClient getInstance() {
        return Holder.get();
    }

    /**
     * The two form fields travel in the request body. The interceptor still appends userId to the
     * URL when a user is already stored.
     */
    @FormUrlEncoded
    @POST("api/appLogin")
    Call<HttpResult<UserInfo>> appLogin(@Field("xiniuId") String xiniuId, @Field("password") String password);

    /**
     * Takes no parameters. The answer's type is ImgCodeBean.
     */
    @GET("api/getImgCode")
    Call<HttpResult<ImgCodeBean>> getImgCode();

    /**
     * Shares its path with the one-argument overload below. This one also sends uuid and imgCode;
     * Retrofit leaves out a field whose value is null.
     */
    @FormUrlEncoded
    @POST("api/sendCode")
    Call<HttpResult<Object>> sendCode(@Field("uuid") String uuid, @Field("phone") String phone, @Field("imgCode") String imgCode);

    /**
     * Posts only the phone field to the same api/sendCode path.
     */
    @FormUrlEncoded
    @POST("api/sendCode")
    Call<HttpResult<Object>> sendCode(@Field("phone") String phone);

    /**
     * Posts phone, smsCode and password together in one form body.
     */
    @FormUrlEncoded
    @POST("api/enterPsw")
    Call<HttpResult<Object>> enterPsw(@Field("phone") String phone, @Field("smsCode") String smsCode, @Field("password") String password);

    /**
     * Posts phone and smsCode as form fields to api/checkCode.
     */
    @FormUrlEncoded
    @POST("api/checkCode")
    Call<HttpResult<Object>> checkCode(@Field("phone") String phone, @Field("smsCode") String smsCode);

    /**
     * Posts the new phone and its smsCode as form fields.
     */
    @FormUrlEncoded
    @POST("api/replacePhone")
    Call<HttpResult<Object>> replacePhone(@Field("phone") String phone, @Field("smsCode") String smsCode);

    /**
     * Sends no parameters of its own. The user is identified only by the userId the interceptor
     * adds, so with no stored user the request goes out without one.
     */
    @GET("api/initPersonal")
    Call<HttpResult<UserInfo>> initPersonal();

    /** startDate and endDate are yyyy-MM-dd or null. */
    @GET("api/getStudyScoreDeatails")
    Call<HttpResult<StudyScoreDetailsBean>> getStudyScoreDeatails(@Query("page") int page, @Query("pageSize") int pageSize,
                                                                 @Query("startDate") String startDate, @Query("endDate") String endDate);

    /** year like "2026" and month "1".."12", each or both null. */
    @GET("api/getLearningList")
    Call<HttpResult<LearnintBean>> getLearningList(@Query("page") int page, @Query("pageSize") int pageSize,
                                                   @Query("year") String year, @Query("month") String month);

    /**
     * A GET with no parameters of its own, answered as InitExamHome.
     */
    @GET("api/initExamFinish")
    Call<HttpResult<InitExamHome>> initExamFinish();

    /** type 0 unfinished, 1 finished. */
    @GET("api/getExamFinishList")
    Call<HttpResult<ExamListBean>> getExamFinishList(@Query("page") int page, @Query("pageSize") int pageSize,
                                                     @Query("keyword") String keyword, @Query("type") int type);

    /**
     * examId goes out as a query parameter.
     */
    @GET("api/getExamDetails")
    Call<HttpResult<ExamDetailsBean>> getExamDetails(@Query("examId") int examId);

    /**
     * Both examId and answerType are sent as query parameters.
     */
    @GET("api/getExamSubject")
    Call<HttpResult<ExamSubjectBean>> getExamSubject(@Query("examId") int examId, @Query("answerType") int answerType);

    /** time is the elapsed seconds, answers the JSON array of {"id","studentAnswer"}. */
    @FormUrlEncoded
    @POST("api/commitSave")
    Call<HttpResult<Object>> commitSave(@Field("examId") int examId, @Field("time") long time, @Field("answers") String answers,
                                        @Field("subType") int subType, @Field("userId") String userId);

    /**
     * A plain GET; the answer is parsed into AppVersion.
     */
    @GET("api/getVersion")
    Call<HttpResult<AppVersion>> getVersion();

    /**
     * A plain GET, apart from the userId added by the interceptor.
     */
    @GET("api/initStudy")
    Call<HttpResult<StudyHomeNumBean>> initStudy();

    /**
     * Paged by page and pageSize only, with no keyword.
     */
    @GET("api/initStudyList")
    Call<HttpResult<StudyBillboardBean>> initStudyList(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * The data part of the result is a JSON array, parsed as a List of NoticeTypeBean.
     */
    @GET("api/initNoticeType")
    Call<HttpResult<List<NoticeTypeBean>>> initNoticeType();

    /** typeId -1 is every type. */
    @GET("api/initNoticeList")
    Call<HttpResult<NoticemDataBean>> initNoticeList(@Query("page") int page, @Query("pageSize") int pageSize,
                                                     @Query("typeId") int typeId, @Query("keyword") String keyword);

    /**
     * messageId selects the notice to return.
     */
    @GET("api/getNoticeDeatils")
    Call<HttpResult<NoticeDetailsBean>> getNoticeDeatils(@Query("messageId") int messageId);

    @GET("api/initPostCurriculumList")
    Call<HttpResult<PostCurriculumBean>> initPostCurriculumList(@Query("page") int page, @Query("pageSize") int pageSize,
                                                                @Query("keyword") String keyword);

    /**
     * courseId selects the course. Paging and keyword work as in the list calls.
     */
    @GET("api/getCurrClassDetails")
    Call<HttpResult<PostCurriculumClassBean>> getCurrClassDetails(@Query("courseId") int courseId, @Query("page") int page,
                                                                  @Query("pageSize") int pageSize, @Query("keyword") String keyword);

    /**
     * Same result type as getCurrClassDetails, but without a courseId.
     */
    @GET("api/getMyCollection")
    Call<HttpResult<PostCurriculumClassBean>> getMyCollection(@Query("page") int page, @Query("pageSize") int pageSize,
                                                              @Query("keyword") String keyword);

    /**
     * lessonId selects the lesson whose details come back.
     */
    @GET("api/getClassDetails")
    Call<HttpResult<PostCurriculumDetails>> getClassDetails(@Query("lessonId") int lessonId);

    /** type 1 like, 2 collect; status 1 set, -1 clear. */
    @FormUrlEncoded
    @POST("api/setZCollection")
    Call<HttpResult<Object>> setZCollection(@Field("lessonId") int lessonId, @Field("type") int type, @Field("status") int status);

    /**
     * Posts lessonId and studyTime as form fields.
     */
    @FormUrlEncoded
    @POST("api/saveStudyTime")
    Call<HttpResult<Object>> saveStudyTime(@Field("lessonId") int lessonId, @Field("studyTime") int studyTime);

    /**
     * lessonId is sent as a query parameter.
     */
    @GET("api/getShareInfo")
    Call<HttpResult<ShareInfo>> getShareInfo(@Query("lessonId") int lessonId);

    /** code 212 courses, 213 lessons; jobIds and teacherIds are comma-separated sids. */
    @GET("api/getAllCourseData")
    Call<HttpResult<AllCourseBean>> getAllCourseData(@Query("code") int code, @Query("page") int page, @Query("pageSize") int pageSize,
                                                     @Query("keyword") String keyword, @Query("jobIds") String jobIds,
                                                     @Query("teacherIds") String teacherIds);

    /** code 210 jobs, 211 teachers. */
    @GET("api/JobAndTeacher")
    Call<HttpResult<List<JobAndTeacher>>> JobAndTeacher(@Query("code") int code);

    /**
     * Lazy holder for the single proxy. get is synchronized on the class, so concurrent first
     * calls build it only once.
     */
    final class Holder {
        /**
         * Stays null until the first get.
         */
        private static RequestClient requestClient;

        /**
         * Builds the OkHttp client and the Retrofit proxy once, then returns the cached proxy on
         * every later call.
         */
        private static synchronized RequestClient get() {
            // Nothing is rebuilt after the first call, so a change to base_url needs a new
            // process. The user id is read per request, so a login or logout takes effect on the
            // next call.
            if (requestClient == null) {
                // Runs on OkHttp's thread for every request made through this client, before the
                // request is sent.
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                    Request request = chain.request();
                    // Read fresh each time rather than captured at build time.
                    String userId = AppData.getInstance().getUserId();
                    // An empty or null id adds nothing. Only the URL query is checked, so a
                    // request with userId already in its query keeps it unchanged. A userId sent
                    // as a form field, as in commitSave, still gets the query parameter too.
                    if (!TextUtils.isEmpty(userId) && request.url().queryParameter("userId") == null) {
                        // The parameter is appended after any existing ones:
                        // api/initStudyList?page=1&pageSize=10 becomes
                        // api/initStudyList?page=1&pageSize=10&userId=<stored id>.
                        HttpUrl url = request.url().newBuilder().addQueryParameter("userId", userId).build();
                        request = request.newBuilder().url(url).build();
                    }
                    // Sends either the original request or the rebuilt copy.
                    return chain.proceed(request);
                }).build();
                // Retrofit rejects a base URL that does not end in '/', and the relative "api/..."
                // paths resolve against it. The executor applies to enqueue callbacks: each one is
                // posted to the main looper through a new Handler.
                requestClient = new Retrofit.Builder()
                        .baseUrl(AppContext.context.getString(R.string.base_url))
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                        .build()
                        .create(RequestClient.class);
            }
            // The same instance is returned on every call after the first.
            return requestClient;
        }
    }
}

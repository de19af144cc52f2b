/*
 * Retrofit declaration of the server endpoints. Each method returns an unstarted Call, which the
 * caller runs with execute() to block or with enqueue() to get a callback. Relative paths resolve
 * against the base URL that the Retrofit instance was built with.
 */
package ir.belvivio.rabit.mobile.ws;

import ir.belvivio.rabit.mobile.db.entities.ClinicalTrialRandomizationCode;
import ir.belvivio.rabit.mobile.db.entities.Conversation;
import ir.belvivio.rabit.mobile.db.entities.CooperationDetail;
import ir.belvivio.rabit.mobile.db.entities.ErrorLog;
import ir.belvivio.rabit.mobile.db.entities.LoginPackage;
import ir.belvivio.rabit.mobile.db.entities.Message;
import ir.belvivio.rabit.mobile.db.entities.Page;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePathRespond;
import ir.belvivio.rabit.mobile.db.entities.Questioner;
import ir.belvivio.rabit.mobile.db.entities.SurveyRespond;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ServiceAPI {
    /**
     * Both values travel in the query string, and the reply is a LoginPackage, the same type that
     * Sync returns.
     */
    @GET("login.do")
    Call<LoginPackage> login(@Query("mobile") String phoneNo,
                             @Query("code") String code);

    @GET("GenerateCode.do")
    Call<Boolean> GenerateCode(@Query("mobile") String mobile);

    /**
     * Replies with an id, which ServiceAPIDataSender always stores on the local Questionee.
     */
    @POST("SaveQuestionee.do")
    Call<Long> SaveQuestionee(@Body Questionee questionee);

    /**
     * Replies with the saved object, whose id and parentId the sender copies back onto the local
     * record.
     */
    @POST("SaveQuestioneePathRespond.do")
    Call<QuestioneePathRespond> SaveQuestioneePathRespond(@Body QuestioneePathRespond questioneePathRespond);

    @POST("UpdateQuestioner.do")
    Call<Boolean> UpdateQuestioner(@Body Questioner questioner);

    /**
     * Replies with an id, which the sender keeps only when the local record has none.
     */
    @POST("SaveRespond.do")
    Call<Long> SaveRespond(@Body SurveyRespond surveyRespond);

    /**
     * A POST whose parameters go only in the query string, so the request body is empty.
     */
    @POST("Sync.do")
    Call<LoginPackage> Sync(@Query("questionerId") long questionerId, @Query("date") String lastSyncDate);

    @POST("ProposeMembershipByQuestioner.do")
    Call<Boolean> ProposeMembershipByQuestioner(@Query("projectId") long projectId, @Query("questionerId") long questionerId);

    @POST("SendLog.do")
    Call<Boolean> SendLog(@Body List<ErrorLog> errorLogs);

    @GET("isConnect.do")
    Call<Boolean> isConnect();

    /**
     * An absolute URL, which Retrofit uses as given instead of the base URL.
     */
    @GET("https://panel.example/rest/hosts.do")
    Call<List<String>> hosts();

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null conversationId is
     * dropped from the request.
     */
    @GET("getMessages.do")
    Call<Page<Message>> getMessages(@Query("pagenum") int pagenum, @Query("pagesize") int pagesize, @Query("conversationId") Long conversationId);

    @POST("SendMessage.do")
    Call<Message> sendMessage(@Body Message message);

    @GET("getConversationsOfQuestioner.do")
    Call<Page<Conversation>> getConversationsOfQuestioner(@Query("pagenum") int pagenum, @Query("pagesize") int pagesize, @Query("questionerId") long questionerId);

    @POST("SeenMessage.do")
    Call<Boolean> seenMessage(@Query("messageId") long messageId, @Query("questionerId") long questionerId);

    /**
     * A multipart upload carrying one part that the caller builds with MultipartBody.Part.
     */
    @Multipart
    @POST("UploadRespondVoice")
    Call<Boolean> UploadRespondVoice(@Part MultipartBody.Part voice);

    @POST("getConversationOfProject.do")
    Call<Conversation> getConversationOfProject(@Query("projectId") long projectId, @Query("questionerId") long questionerId);

    @GET("getCooperationDetails.do")
    Call<List<CooperationDetail>> getCooperationDetails(@Query("questionerId") long questionerId);

    @POST("getCooperationCountForQuestioner.do")
    Call<Long> getCooperationCountForQuestioner(@Query("questionerId") long questionerId);

    @POST("setCooperationStatusByQuestioner.do")
    Call<Boolean> setCooperationStatusByQuestioner(@Query("projectId") long projectId,
                                                   @Query("questionerId") long questionerId,
                                                   @Query("status") String status);

    @GET("ExploreProjects.do")
    Call<Page<Project>> ExploreProjects(@Query("pagenum") int pagenum, @Query("pagesize") int pagesize);

    /**
     * Combines query parameters with a Questionee serialized as the request body.
     */
    @POST("getLastNotUsedClinicalRandomCode.do")
    Call<ClinicalTrialRandomizationCode> getLastNotUsedClinicalRandomCode(@Query("projectId") long projectId, @Query("center") String center, @Body Questionee questionee);

}

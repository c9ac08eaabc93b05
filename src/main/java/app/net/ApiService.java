/*
 * Declares the app's server endpoints for Retrofit, which builds the implementation at run time
 * from the annotations: HTTP method, path relative to the base URL, query and path parameters, and
 * body or multipart parts. Each method ends in a Continuation and returns Object, which is how a
 * Kotlin suspend function looks from Java, so callers await them from coroutines. Every ApiService
 * reply is wrapped in BaseResp with the payload type as its parameter. ApiServiceDefaults supplies
 * the default value for getVocabularySummary's level.
 */
package app.net;

import app.model.AddVocabularyEntry;
import app.model.ArticleCollectModel;
import app.model.ArticleModel;
import app.model.ArticleProgressModel;
import app.model.ArticleResponseModel;
import app.model.BaseResp;
import app.model.CheckCodeRequestModel;
import app.model.CreateOrderRequest;
import app.model.InterestModel;
import app.model.MembershipDetailItem;
import app.model.MembershipOrder;
import app.model.MembershipPlan;
import app.model.OneKeyRequestModel;
import app.model.OrderModel;
import app.model.PasswordLoginRequestModel;
import app.model.QuizModel;
import app.model.QuizSubmitModel;
import app.model.QuizVocabularyEntry;
import app.model.ReadingQuizSubmit;
import app.model.ReadingQuizQuestion;
import app.model.ReadingRank;
import app.model.SendCodeRequestModel;
import app.model.SystemConfigModel;
import app.model.UpdateInfoModel;
import app.model.UserInfoModel;
import app.model.UserMembership;
import app.model.UserReadingsModel;
import app.model.UserResponseModel;
import app.model.VocabularyCheck;
import app.model.VocabularyEntry;
import app.model.WordDetail;
import app.model.WordLearnResponse;
import app.model.WordLearningSummary;
import app.model.WordStudyItem;
import app.model.WordStudyStatus;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's path instead of
 * replacing it; Retrofit also requires that base URL to end in a slash.
 */
public interface ApiService {

    /**
     * Kept apart from ApiService and returns Unit directly, without a BaseResp wrapper.
     */
    interface EventLogService {
        /**
         * The map's entries become the fields of the request body, and the path has no "api/"
         * prefix, unlike most endpoints in ApiService.
         */
        @POST("event/log")
        @Nullable
        Object logEvent(
                @retrofit2.http.Body @NotNull Map<String, Object> map,
                @NotNull Continuation<? super Unit> continuation
        );
    }

    /**
     * Takes the same request model as getMobile, and both return the UserResponseModel that the
     * login calls also return.
     */
    @POST("api/auth/refresh")
    @Nullable
    Object refreshToken(
            @retrofit2.http.Body @NotNull OneKeyRequestModel request,
            @NotNull Continuation<? super BaseResp<UserResponseModel>> continuation
    );

    /**
     * resetPassword takes this same PasswordLoginRequestModel body but returns no payload.
     */
    @POST("api/auth/password_login")
    @Nullable
    Object loginWithPassword(
            @retrofit2.http.Body @NotNull PasswordLoginRequestModel request,
            @NotNull Continuation<? super BaseResp<UserResponseModel>> continuation
    );

    @POST("api/auth/get_mobile")
    @Nullable
    Object getMobile(
            @retrofit2.http.Body @NotNull OneKeyRequestModel request,
            @NotNull Continuation<? super BaseResp<UserResponseModel>> continuation
    );

    /**
     * Only asks the server to send a code; checking it is a separate call to verifySmsCode, which
     * returns the UserResponseModel.
     */
    @POST("api/auth/send_sms_verify_code")
    @Nullable
    Object sendSmsCode(
            @retrofit2.http.Body @NotNull SendCodeRequestModel request,
            @NotNull Continuation<? super BaseResp<Unit>> continuation
    );

    @POST("api/auth/check_sms_verify_code")
    @Nullable
    Object verifySmsCode(
            @retrofit2.http.Body @NotNull CheckCodeRequestModel request,
            @NotNull Continuation<? super BaseResp<UserResponseModel>> continuation
    );

    @POST("api/auth/reset_password")
    @Nullable
    Object resetPassword(
            @retrofit2.http.Body @NotNull PasswordLoginRequestModel request,
            @NotNull Continuation<? super BaseResp<Unit>> continuation
    );

    /**
     * Neither logout nor deleteAccount has a body or parameter, so the server can tell which user
     * is meant only from the request headers.
     */
    @POST("api/auth/logout")
    @Nullable
    Object logout(@NotNull Continuation<? super BaseResp<Unit>> continuation);

    @POST("api/auth/delete_account")
    @Nullable
    Object deleteAccount(@NotNull Continuation<? super BaseResp<Unit>> continuation);

    @GET("api/system/config")
    @Nullable
    Object getSystemConfig(@NotNull Continuation<? super BaseResp<SystemConfigModel>> continuation);

    /**
     * getInterests and getRoles decode into the same List<InterestModel> type.
     */
    @GET("api/system/interests")
    @Nullable
    Object getInterests(@NotNull Continuation<? super BaseResp<List<InterestModel>>> continuation);

    @GET("api/system/roles")
    @Nullable
    Object getRoles(@NotNull Continuation<? super BaseResp<List<InterestModel>>> continuation);

    /**
     * getCurrentUser, updateUser and updateProfile share the path "api/users/me" and differ only
     * in HTTP method and body encoding.
     */
    @GET("api/users/me")
    @Nullable
    Object getCurrentUser(@NotNull Continuation<? super BaseResp<UserInfoModel>> continuation);

    /**
     * Shares the path "api/users/me" with getCurrentUser and updateProfile. This one sends a
     * UserInfoModel body and returns Unit, not the updated user.
     */
    @POST("api/users/me")
    @Nullable
    Object updateUser(
            @retrofit2.http.Body @NotNull UserInfoModel request,
            @NotNull Continuation<? super BaseResp<Unit>> continuation
    );

    /**
     * A multipart POST: the unnamed part must be a MultipartBody.Part that carries its own name,
     * while nickname and profile get their names from the annotation. Retrofit skips a null part,
     * so a call can send only the fields it changes.
     */
    @retrofit2.http.Multipart
    @POST("api/users/me")
    @Nullable
    Object updateProfile(
            @Part @Nullable MultipartBody.Part avatar,
            @Part("nickname") @Nullable RequestBody nickname,
            @Part("profile") @Nullable RequestBody profile,
            @NotNull Continuation<? super BaseResp<UserInfoModel>> continuation
    );

    @GET("api/users/reading-stats")
    @Nullable
    Object getReadingStats(@NotNull Continuation<? super BaseResp<UserReadingsModel>> continuation);

    /**
     * The path starts with "user/api/" rather than "api/", and the call has no body, so only the
     * request headers can carry the language.
     */
    @POST("user/api/user/language")
    @Nullable
    Object updateLanguage(@NotNull Continuation<? super BaseResp<Unit>> continuation);

    @GET("api/membership/types")
    @Nullable
    Object getMembershipTypes(@NotNull Continuation<? super BaseResp<List<MembershipPlan>>> continuation);

    /**
     * Returns the created order as OrderModel. getOrders lists orders as MembershipOrder, a
     * different type.
     */
    @POST("api/membership/create-order")
    @Nullable
    Object createOrder(
            @retrofit2.http.Body @NotNull CreateOrderRequest request,
            @NotNull Continuation<? super BaseResp<OrderModel>> continuation
    );

    @GET("api/membership/user-status")
    @Nullable
    Object getMembershipStatus(@NotNull Continuation<? super BaseResp<UserMembership>> continuation);

    @GET("api/membership/orders")
    @Nullable
    Object getOrders(@NotNull Continuation<? super BaseResp<List<MembershipOrder>>> continuation);

    @GET("api/membership/history")
    @Nullable
    Object getMembershipHistory(@NotNull Continuation<? super BaseResp<List<MembershipDetailItem>>> continuation);

    /**
     * orderId fills the {order_id} placeholder, for example orderId 7 posts to "api/membership/refund/7".
     */
    @POST("api/membership/refund/{order_id}")
    @Nullable
    Object refundOrder(
            @Path("order_id") int orderId,
            @NotNull Continuation<? super BaseResp<Unit>> continuation
    );

    @GET("api/system/version/info")
    @Nullable
    Object getVersionInfo(@NotNull Continuation<? super BaseResp<UpdateInfoModel>> continuation);

    /**
     * stage is sent as a query parameter, for example stage 2 requests
     * "api/assessment/questions?stage=2".
     */
    @GET("api/assessment/questions")
    @Nullable
    Object getAssessmentQuestions(
            @Query("stage") int stage,
            @NotNull Continuation<? super BaseResp<QuizModel>> continuation
    );

    @POST("api/assessment/submit")
    @Nullable
    Object submitAssessment(
            @retrofit2.http.Body @NotNull QuizSubmitModel request,
            @NotNull Continuation<? super BaseResp<Unit>> continuation
    );

    /**
     * getArticle and getArticleVersions both put the article id in the path, one returning a
     * single ArticleModel and the other a list of them.
     */
    @GET("api/articles/{id}")
    @Nullable
    Object getArticle(
            @Path("id") int articleId,
            @NotNull Continuation<? super BaseResp<ArticleModel>> continuation
    );

    @GET("api/articles/{id}/versions")
    @Nullable
    Object getArticleVersions(
            @Path("id") int articleId,
            @NotNull Continuation<? super BaseResp<List<ArticleModel>>> continuation
    );

    /**
     * Retrofit URL-encodes the keyword, so spaces and non-ASCII text reach the server as percent
     * escapes.
     */
    @GET("api/articles/search")
    @Nullable
    Object searchArticles(
            @Query("keyword") @NotNull String keyword,
            @Query("page") int page,
            @Query("type") int type,
            @NotNull Continuation<? super BaseResp<ArticleResponseModel>> continuation
    );

    /**
     * This endpoint names its page size "size", while getReadingHistory and getCollections use
     * "page_size". Passing the count under the wrong name means the server never receives it.
     */
    @GET("api/recommend")
    @Nullable
    Object getRecommendations(
            @Query("page") int page,
            @Query("size") int size,
            @NotNull Continuation<? super BaseResp<ArticleResponseModel>> continuation
    );

    @GET("api/articles/hot-tags")
    @Nullable
    Object getHotTags(@NotNull Continuation<? super BaseResp<List<String>>> continuation);

    @GET("api/reading/history")
    @Nullable
    Object getReadingHistory(
            @Query("page") int page,
            @Query("page_size") int pageSize,
            @NotNull Continuation<? super BaseResp<ArticleResponseModel>> continuation
    );

    @GET("api/collections")
    @Nullable
    Object getCollections(
            @Query("page") int page,
            @Query("page_size") int pageSize,
            @NotNull Continuation<? super BaseResp<ArticleResponseModel>> continuation
    );

    /**
     * The same call both adds and removes a collection, depending on the server's current state
     * for the article in the body.
     */
    @POST("api/collections/toggle")
    @Nullable
    Object toggleCollection(
            @retrofit2.http.Body @NotNull ArticleCollectModel request,
            @NotNull Continuation<? super BaseResp<Unit>> continuation
    );

    /**
     * Combines a path id with a JSON body, for example articleId 12 posts the progress model to
     * "api/articles/12/progress".
     */
    @POST("api/articles/{id}/progress")
    @Nullable
    Object updateArticleProgress(
            @Path("id") int articleId,
            @retrofit2.http.Body @NotNull ArticleProgressModel request,
            @NotNull Continuation<? super BaseResp<Unit>> continuation
    );

    /**
     * The article is selected by a query parameter here, not by a path segment as in the article
     * endpoints.
     */
    @GET("api/reading/questions")
    @Nullable
    Object getReadingQuestions(
            @Query("article_id") int articleId,
            @NotNull Continuation<? super BaseResp<List<ReadingQuizQuestion>>> continuation
    );

    @POST("api/reading/answers")
    @Nullable
    Object submitReadingAnswers(
            @retrofit2.http.Body @NotNull ReadingQuizSubmit request,
            @NotNull Continuation<? super BaseResp<Unit>> continuation
    );

    /**
     * The three ranking calls differ only in path and share the List<ReadingRank> payload type.
     */
    @GET("api/ranking/article")
    @Nullable
    Object getArticleRanking(@NotNull Continuation<? super BaseResp<List<ReadingRank>>> continuation);

    @GET("api/ranking/time")
    @Nullable
    Object getTimeRankingList(@NotNull Continuation<? super BaseResp<List<ReadingRank>>> continuation);

    @GET("api/ranking/answer")
    @Nullable
    Object getAnswerRanking(@NotNull Continuation<? super BaseResp<List<ReadingRank>>> continuation);

    /**
     * The word becomes one path segment. Retrofit percent-encodes it, so a word that contains a
     * space or a slash stays inside that segment.
     */
    @GET("api/dictionary/words/{word}")
    @Nullable
    Object getWordDefinition(
            @Path("word") @NotNull String word,
            @NotNull Continuation<? super BaseResp<WordDetail>> continuation
    );

    /**
     * Phrases are looked up by numeric id rather than text, but decode into the same WordDetail
     * type as words.
     */
    @GET("api/dictionary/phrases/{id}")
    @Nullable
    Object getPhraseDefinition(
            @Path("id") int id,
            @NotNull Continuation<? super BaseResp<WordDetail>> continuation
    );

    @GET("api/vocabulary/check")
    @Nullable
    Object checkVocabulary(
            @Query("word") @NotNull String word,
            @NotNull Continuation<? super BaseResp<VocabularyCheck>> continuation
    );

    @POST("api/vocabulary")
    @Nullable
    Object addVocabulary(
            @retrofit2.http.Body @NotNull AddVocabularyEntry request,
            @NotNull Continuation<? super BaseResp<Unit>> continuation
    );

    @GET("api/vocabulary")
    @Nullable
    Object getVocabularyList(@NotNull Continuation<? super BaseResp<List<VocabularyEntry>>> continuation);

    /**
     * level and status together select the list, and status is sent as free text, so the caller
     * must pass a value the server recognises.
     */
    @GET("api/vocabulary/fulllist/v2")
    @Nullable
    Object getVocabularyFullList(
            @Query("level") int level,
            @Query("status") @NotNull String status,
            @NotNull Continuation<? super BaseResp<WordLearnResponse>> continuation
    );

    @GET("api/vocabulary/summary")
    @Nullable
    Object getVocabularySummary(
            @Query("level") int level,
            @NotNull Continuation<? super BaseResp<WordLearningSummary>> continuation
    );

    /**
     * Mirrors Kotlin's default-argument bridge for getVocabularySummary. Bit 0 of mask means the
     * caller omitted level, so 0 is used. For example mask 1 with level 5 calls
     * getVocabularySummary(0, continuation), and mask 0 keeps 5.
     */
    final class ApiServiceDefaults {
        public static Object getVocabularySummaryDefault(
                ApiService receiver,
                int level,
                Continuation continuation,
                int mask,
                Object marker
        ) {
            // A non-null marker means a super call with default arguments, which this bridge does
            // not support, so it throws instead of calling the service.
            if (marker != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: getVocabularySummary"
                );
            }
            return receiver.getVocabularySummary((mask & 1) != 0 ? 0 : level, continuation);
        }
    }

    @POST("api/vocabulary/update-status")
    @Nullable
    Object updateVocabularyStatus(
            @retrofit2.http.Body @NotNull WordStudyStatus request,
            @NotNull Continuation<? super BaseResp<Unit>> continuation
    );

    /**
     * getNextVocabulary and getFirstVocabulary take the same level and status filters and return
     * one WordStudyItem each.
     */
    @GET("api/vocabulary/next")
    @Nullable
    Object getNextVocabulary(
            @Query("level") int level,
            @Query("status") @NotNull String status,
            @NotNull Continuation<? super BaseResp<WordStudyItem>> continuation
    );

    @GET("api/vocabulary/first")
    @Nullable
    Object getFirstVocabulary(
            @Query("level") int level,
            @Query("status") @NotNull String status,
            @NotNull Continuation<? super BaseResp<WordStudyItem>> continuation
    );

    /**
     * Deletion is a POST with the entry id in the path, for example id 3 posts to
     * "api/vocabulary/del/3".
     */
    @POST("api/vocabulary/del/{id}")
    @Nullable
    Object deleteVocabulary(
            @Path("id") int id,
            @NotNull Continuation<? super BaseResp<Unit>> continuation
    );

    @POST("api/vocabulary/submit-quiz")
    @Nullable
    Object submitVocabularyQuiz(
            @retrofit2.http.Body @NotNull QuizVocabularyEntry request,
            @NotNull Continuation<? super BaseResp<Unit>> continuation
    );
}

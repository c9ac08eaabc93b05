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
import app.model.ReadingQuizAnswer;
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

import Y6.P0_2;

import Z7.l_2;
import Z7.m_2;

import d8.f_2;
import d8.o_2;
import d8.q_2;
import d8.s_2;
import d8.t_2;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Paths are relative to the client's base URL. Every call suspends through its Continuation, and
 * every call except logEvent returns its payload wrapped in BaseResp.
 */
public interface ApiService {

    /**
     * Kept apart from ApiService and returns P0_2 directly, without a BaseResp wrapper.
     */
    interface EventLogService {
        @o_2("event/log")
        @m_2
        Object logEvent(
                @d8.a_2 @l_2 Map<String, Object> map,
                @l_2 Continuation<? super P0_2> continuation
        );
    }

    /**
     * Takes the same OneKeyRequestModel as getMobile, and both return UserResponseModel.
     */
    @o_2("api/auth/refresh")
    @m_2
    Object refreshToken(
            @d8.a_2 @l_2 OneKeyRequestModel request,
            @l_2 Continuation<? super BaseResp<UserResponseModel>> continuation
    );

    @o_2("api/auth/password_login")
    @m_2
    Object loginWithPassword(
            @d8.a_2 @l_2 PasswordLoginRequestModel request,
            @l_2 Continuation<? super BaseResp<UserResponseModel>> continuation
    );

    @o_2("api/auth/get_mobile")
    @m_2
    Object getMobile(
            @d8.a_2 @l_2 OneKeyRequestModel request,
            @l_2 Continuation<? super BaseResp<UserResponseModel>> continuation
    );

    @o_2("api/auth/send_sms_verify_code")
    @m_2
    Object sendSmsCode(
            @d8.a_2 @l_2 SendCodeRequestModel request,
            @l_2 Continuation<? super BaseResp<P0_2>> continuation
    );

    @o_2("api/auth/check_sms_verify_code")
    @m_2
    Object verifySmsCode(
            @d8.a_2 @l_2 CheckCodeRequestModel request,
            @l_2 Continuation<? super BaseResp<UserResponseModel>> continuation
    );

    /**
     * Reuses PasswordLoginRequestModel, the same body type as loginWithPassword.
     */
    @o_2("api/auth/reset_password")
    @m_2
    Object resetPassword(
            @d8.a_2 @l_2 PasswordLoginRequestModel request,
            @l_2 Continuation<? super BaseResp<P0_2>> continuation
    );

    @o_2("api/auth/logout")
    @m_2
    Object logout(@l_2 Continuation<? super BaseResp<P0_2>> continuation);

    @o_2("api/auth/delete_account")
    @m_2
    Object deleteAccount(@l_2 Continuation<? super BaseResp<P0_2>> continuation);

    @f_2("api/system/config")
    @m_2
    Object getSystemConfig(@l_2 Continuation<? super BaseResp<SystemConfigModel>> continuation);

    @f_2("api/system/interests")
    @m_2
    Object getInterests(@l_2 Continuation<? super BaseResp<List<InterestModel>>> continuation);

    /**
     * Returns the same InterestModel list type as getInterests, so both lists decode with one
     * model.
     */
    @f_2("api/system/roles")
    @m_2
    Object getRoles(@l_2 Continuation<? super BaseResp<List<InterestModel>>> continuation);

    @f_2("api/users/me")
    @m_2
    Object getCurrentUser(@l_2 Continuation<? super BaseResp<UserInfoModel>> continuation);

    /**
     * Shares the path "api/users/me" with getCurrentUser and updateProfile. This one sends a
     * UserInfoModel body and returns P0_2, not the updated user.
     */
    @o_2("api/users/me")
    @m_2
    Object updateUser(
            @d8.a_2 @l_2 UserInfoModel request,
            @l_2 Continuation<? super BaseResp<P0_2>> continuation
    );

    /**
     * Same path as updateUser, but sent as separate parts: an avatar part plus "nickname" and
     * "profile" bodies. Unlike updateUser, it returns the updated UserInfoModel.
     */
    @d8.l_2
    @o_2("api/users/me")
    @m_2
    Object updateProfile(
            @q_2 @m_2 MultipartBody.Part avatar,
            @q_2("nickname") @m_2 RequestBody nickname,
            @q_2("profile") @m_2 RequestBody profile,
            @l_2 Continuation<? super BaseResp<UserInfoModel>> continuation
    );

    @f_2("api/users/reading-stats")
    @m_2
    Object getReadingStats(@l_2 Continuation<? super BaseResp<UserReadingsModel>> continuation);

    /**
     * The only path here that starts with "user/api/" rather than "api/"; the server route differs
     * from the rest.
     */
    @o_2("user/api/user/language")
    @m_2
    Object updateLanguage(@l_2 Continuation<? super BaseResp<P0_2>> continuation);

    @f_2("api/membership/types")
    @m_2
    Object getMembershipTypes(@l_2 Continuation<? super BaseResp<List<MembershipPlan>>> continuation);

    @o_2("api/membership/create-order")
    @m_2
    Object createOrder(
            @d8.a_2 @l_2 CreateOrderRequest request,
            @l_2 Continuation<? super BaseResp<OrderModel>> continuation
    );

    @f_2("api/membership/user-status")
    @m_2
    Object getMembershipStatus(@l_2 Continuation<? super BaseResp<UserMembership>> continuation);

    @f_2("api/membership/orders")
    @m_2
    Object getOrders(@l_2 Continuation<? super BaseResp<List<MembershipOrder>>> continuation);

    @f_2("api/membership/history")
    @m_2
    Object getMembershipHistory(@l_2 Continuation<? super BaseResp<List<MembershipDetailItem>>> continuation);

    /**
     * The order id goes out under the name "order_id"; the path itself has no placeholder.
     */
    @o_2("api/membership/refund")
    @m_2
    Object refundOrder(
            @s_2("order_id") int orderId,
            @l_2 Continuation<? super BaseResp<P0_2>> continuation
    );

    @f_2("api/system/version/info")
    @m_2
    Object getVersionInfo(@l_2 Continuation<? super BaseResp<UpdateInfoModel>> continuation);

    @f_2("api/assessment/questions")
    @m_2
    Object getAssessmentQuestions(
            @t_2("stage") int stage,
            @l_2 Continuation<? super BaseResp<app.model.QuizModel>> continuation
    );

    @o_2("api/assessment/submit")
    @m_2
    Object submitAssessment(
            @d8.a_2 @l_2 app.model.QuizSubmitModel request,
            @l_2 Continuation<? super BaseResp<P0_2>> continuation
    );

    /**
     * articleId fills the {id} placeholder, for example articleId 42 requests "api/articles/42".
     */
    @f_2("api/articles/{id}")
    @m_2
    Object getArticle(
            @s_2("id") int articleId,
            @l_2 Continuation<? super BaseResp<ArticleModel>> continuation
    );

    @f_2("api/articles/{id}/versions")
    @m_2
    Object getArticleVersions(
            @s_2("id") int articleId,
            @l_2 Continuation<? super BaseResp<List<ArticleModel>>> continuation
    );

    /**
     * keyword, page and type all go out as query values. The keyword is a non-null String.
     */
    @f_2("api/articles/search")
    @m_2
    Object searchArticles(
            @t_2("keyword") @l_2 String keyword,
            @t_2("page") int page,
            @t_2("type") int type,
            @l_2 Continuation<? super BaseResp<app.model.ArticleResponseModel>> continuation
    );

    /**
     * The page size goes out as "size" here but as "page_size" in getReadingHistory and
     * getCollections; the server expects each name as written.
     */
    @f_2("api/recommend")
    @m_2
    Object getRecommendations(
            @t_2("page") int page,
            @t_2("size") int size,
            @l_2 Continuation<? super BaseResp<app.model.ArticleResponseModel>> continuation
    );

    @f_2("api/articles/hot-tags")
    @m_2
    Object getHotTags(@l_2 Continuation<? super BaseResp<List<String>>> continuation);

    @f_2("api/reading/history")
    @m_2
    Object getReadingHistory(
            @t_2("page") int page,
            @t_2("page_size") int pageSize,
            @l_2 Continuation<? super BaseResp<app.model.ArticleResponseModel>> continuation
    );

    @f_2("api/collections")
    @m_2
    Object getCollections(
            @t_2("page") int page,
            @t_2("page_size") int pageSize,
            @l_2 Continuation<? super BaseResp<app.model.ArticleResponseModel>> continuation
    );

    @o_2("api/collections/toggle")
    @m_2
    Object toggleCollection(
            @d8.a_2 @l_2 app.model.ArticleCollectModel request,
            @l_2 Continuation<? super BaseResp<P0_2>> continuation
    );

    /**
     * articleId fills {id} in the path, and the progress itself travels in the body.
     */
    @o_2("api/articles/{id}/progress")
    @m_2
    Object updateArticleProgress(
            @s_2("id") int articleId,
            @d8.a_2 @l_2 app.model.ArticleProgressModel request,
            @l_2 Continuation<? super BaseResp<P0_2>> continuation
    );

    @f_2("api/reading/questions")
    @m_2
    Object getReadingQuestions(
            @t_2("article_id") int articleId,
            @l_2 Continuation<? super BaseResp<List<ReadingQuizQuestion>>> continuation
    );

    @o_2("api/reading/answers")
    @m_2
    Object submitReadingAnswers(
            @d8.a_2 @l_2 ReadingQuizAnswer request,
            @l_2 Continuation<? super BaseResp<P0_2>> continuation
    );

    @f_2("api/ranking/article")
    @m_2
    Object getArticleRanking(@l_2 Continuation<? super BaseResp<List<ReadingRank>>> continuation);

    @f_2("api/ranking/time")
    @m_2
    Object getTimeRankingList(@l_2 Continuation<? super BaseResp<List<ReadingRank>>> continuation);

    @f_2("api/ranking/answer")
    @m_2
    Object getAnswerRanking(@l_2 Continuation<? super BaseResp<List<ReadingRank>>> continuation);

    /**
     * The word itself becomes a path segment, unlike checkVocabulary, which sends it as the "word"
     * query value.
     */
    @f_2("api/dictionary/words/{word}")
    @m_2
    Object getWordDefinition(
            @s_2("word") @l_2 String word,
            @l_2 Continuation<? super BaseResp<WordDetail>> continuation
    );

    @f_2("api/dictionary/phrases/{id}")
    @m_2
    Object getPhraseDefinition(
            @s_2("id") int id,
            @l_2 Continuation<? super BaseResp<WordDetail>> continuation
    );

    @f_2("api/vocabulary/check")
    @m_2
    Object checkVocabulary(
            @t_2("word") @l_2 String word,
            @l_2 Continuation<? super BaseResp<VocabularyCheck>> continuation
    );

    @o_2("api/vocabulary")
    @m_2
    Object addVocabulary(
            @d8.a_2 @l_2 AddVocabularyEntry request,
            @l_2 Continuation<? super BaseResp<P0_2>> continuation
    );

    @f_2("api/vocabulary")
    @m_2
    Object getVocabularyList(@l_2 Continuation<? super BaseResp<List<VocabularyEntry>>> continuation);

    /**
     * The "/v2" route returns WordLearnResponse; level and status go out as query values.
     */
    @f_2("api/vocabulary/fulllist/v2")
    @m_2
    Object getVocabularyFullList(
            @t_2("level") int level,
            @t_2("status") @l_2 String status,
            @l_2 Continuation<? super BaseResp<WordLearnResponse>> continuation
    );

    @f_2("api/vocabulary/summary")
    @m_2
    Object getVocabularySummary(
            @t_2("level") int level,
            @l_2 Continuation<? super BaseResp<WordLearningSummary>> continuation
    );

    /**
     * Helper for calling getVocabularySummary with level left at its default value.
     */
    final class ApiServiceDefaults {
        public static Object getVocabularySummaryDefault(
                ApiService receiver,
                int level,
                Continuation continuation,
                int mask,
                Object marker
        ) {
            // A non-null marker is rejected, so this helper only supports plain calls, not super
            // calls.
            if (marker != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: getVocabularySummary"
                );
            }
            // Bit 1 of mask selects the default: mask 1 with level 5 sends level 0, while mask 0
            // with level 5 sends 5.
            return receiver.getVocabularySummary((mask & 1) != 0 ? 0 : level, continuation);
        }
    }

    @o_2("api/vocabulary/update-status")
    @m_2
    Object updateVocabularyStatus(
            @d8.a_2 @l_2 WordStudyStatus request,
            @l_2 Continuation<? super BaseResp<P0_2>> continuation
    );

    /**
     * Takes the same level and status pair as getFirstVocabulary and getVocabularyFullList.
     */
    @f_2("api/vocabulary/next")
    @m_2
    Object getNextVocabulary(
            @t_2("level") int level,
            @t_2("status") @l_2 String status,
            @l_2 Continuation<? super BaseResp<WordStudyItem>> continuation
    );

    @f_2("api/vocabulary/first")
    @m_2
    Object getFirstVocabulary(
            @t_2("level") int level,
            @t_2("status") @l_2 String status,
            @l_2 Continuation<? super BaseResp<WordStudyItem>> continuation
    );

    /**
     * id fills {id} in the path; there is no request body.
     */
    @o_2("api/vocabulary/del/{id}")
    @m_2
    Object deleteVocabulary(
            @s_2("id") int id,
            @l_2 Continuation<? super BaseResp<P0_2>> continuation
    );

    @o_2("api/vocabulary/submit-quiz")
    @m_2
    Object submitVocabularyQuiz(
            @d8.a_2 @l_2 QuizVocabularyEntry request,
            @l_2 Continuation<? super BaseResp<P0_2>> continuation
    );
}

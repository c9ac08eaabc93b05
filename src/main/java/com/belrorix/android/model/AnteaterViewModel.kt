/*
 * Holds one MutableStateFlow per server operation and exposes each one as a read-only StateFlow,
 * so screens can watch the outcome of account, article, vocabulary, quiz, ranking and membership
 * requests. Nearly every action method follows the same path. It launches a coroutine in
 * viewModelScope and returns at once if its state is already Loading. Otherwise it sets Loading,
 * awaits one Net.api call, and stores Success with the response result (or Unit) when the response
 * reports success, or Error with the response message when it does not. A thrown exception becomes
 * Error carrying the exception message, or a fixed fallback text when that message is null. No
 * code here sets a state back to Idle, so a collector that subscribes later sees the last outcome
 * at once, and a few states are shared by several methods that then block one another while one is
 * loading.
 */
package com.belrorix.android.model

import app.model.AddVocabularyEntry
import app.model.ArticleCollectModel
import app.model.ArticleModel
import app.model.ArticleProgressModel
import app.model.ArticleResponseModel
import app.model.CheckCodeRequestModel
import app.model.CreateOrderRequest
import app.model.InterestModel
import app.model.MembershipDetailItem
import app.model.MembershipOrder
import app.model.MembershipPlan
import app.model.OneKeyRequestModel
import app.model.OrderModel
import app.model.PasswordLoginRequestModel
import app.model.QuizModel
import app.model.QuizSubmitModel
import app.model.QuizVocabularyEntry
import app.model.ReadingQuizSubmit
import app.model.ReadingQuizQuestion
import app.model.ReadingRank
import app.model.SendCodeRequestModel
import app.model.UpdateInfoModel
import app.model.UserInfoModel
import app.model.UserMembership
import app.model.UserReadingsModel
import app.model.UserResponseModel
import app.model.VocabularyCheck
import app.model.VocabularyEntry
import app.model.WordDetail
import app.model.WordLearnResponse
import app.model.WordLearningSummary
import app.model.WordStudyItem
import app.model.WordStudyStatus
import app.net.Net
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * Has no constructor parameters and keeps no state beyond the flows below, so every request result
 * lives only in these flows for as long as the ViewModel instance lives.
 */
class AnteaterViewModel : BaseViewModel() {
    /**
     * Receives the UserResponseModel from the getMobile endpoint used by userOneKeyLogin. It is
     * kept apart from the SMS-code and token-refresh results even though all three hold the same
     * type.
     */
    private val _oneKeyState = MutableStateFlow<UiState<UserResponseModel>>(UiState.Idle)
    /**
     * Holds the login result of codeLogin. Sending the code itself is tracked separately in the
     * send-code state, so the two steps can be watched independently.
     */
    private val _codeState = MutableStateFlow<UiState<UserResponseModel>>(UiState.Idle)
    private val _passwordResetState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    private val _sendCodeState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    /**
     * Filled by tokenRefresh, which takes the same request model as the one-key login but writes
     * to this separate flow.
     */
    private val _tokenRefreshState = MutableStateFlow<UiState<UserResponseModel>>(UiState.Idle)
    /**
     * Receives the result of getRoles. It has the same element type as the interests state but is
     * filled by a different endpoint, so the two lists never overwrite each other.
     */
    private val _socialRolesState = MutableStateFlow<UiState<List<InterestModel>>>(UiState.Idle)
    private val _interestsState = MutableStateFlow<UiState<List<InterestModel>>>(UiState.Idle)
    private val _updateUserState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    /**
     * Unlike the plain profile update, which records only Unit, the avatar upload stores the
     * UserInfoModel the server sends back, so the screen can show the updated profile without
     * fetching it again.
     */
    private val _uploadAvatarState = MutableStateFlow<UiState<UserInfoModel>>(UiState.Idle)
    private val _userInfoState = MutableStateFlow<UiState<UserInfoModel>>(UiState.Idle)
    /**
     * Holds the question set fetched by getQuizWordList. Answers to it are tracked in the
     * quiz-submit state.
     */
    private val _wordQuizState = MutableStateFlow<UiState<QuizModel>>(UiState.Idle)
    private val _quizSubmitState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    /**
     * Holds only the most recently loaded page of recommendations. Each call replaces the previous
     * page instead of appending to it.
     */
    private val _articlesRecommendState =
        MutableStateFlow<UiState<ArticleResponseModel>>(UiState.Idle)
    private val _hotTagsState = MutableStateFlow<UiState<List<String>>>(UiState.Idle)
    private val _searchArticleState =
        MutableStateFlow<UiState<ArticleResponseModel>>(UiState.Idle)
    /**
     * Filled by getArticleDetail. The versions state below is filled from the same getArticle
     * endpoint, but the two flows are separate, so each screen sees only its own request.
     */
    private val _articleState = MutableStateFlow<UiState<ArticleModel>>(UiState.Idle)
    private val _articleVersionsState =
        MutableStateFlow<UiState<ArticleModel>>(UiState.Idle)
    private val _versionState = MutableStateFlow<UiState<UpdateInfoModel>>(UiState.Idle)
    /**
     * Holds a word definition. The phrase state that follows uses the same WordDetail type but is
     * filled from the phrase endpoint by numeric id.
     */
    private val _wordQueryState = MutableStateFlow<UiState<WordDetail>>(UiState.Idle)
    private val _phrasesQueryState = MutableStateFlow<UiState<WordDetail>>(UiState.Idle)
    private val _addVocabularyState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    private val _deleteVocabularyState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    /**
     * Holds the unpaged vocabulary list. The V2 state below holds the paged, typed
     * WordLearnResponse, so the two views of the vocabulary stay independent.
     */
    private val _vocabularyListState =
        MutableStateFlow<UiState<List<VocabularyEntry>>>(UiState.Idle)
    private val _vocabularyListV2State =
        MutableStateFlow<UiState<WordLearnResponse>>(UiState.Idle)
    private val _vocabularyCheckState =
        MutableStateFlow<UiState<VocabularyCheck>>(UiState.Idle)
    private val _articleProgressState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    private val _collectState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    private val _logoutState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    private val _accountDestructionState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    private val _translateState = MutableStateFlow<UiState<String>>(UiState.Idle)

    /**
     * Collections and reading history share the ArticleResponseModel type but are stored
     * separately, and each keeps only its latest page.
     */
    private val _collectionsState = MutableStateFlow<UiState<ArticleResponseModel>>(UiState.Idle)
    private val _historyState = MutableStateFlow<UiState<ArticleResponseModel>>(UiState.Idle)
    private val _readingsState = MutableStateFlow<UiState<UserReadingsModel>>(UiState.Idle)
    /**
     * Holds the questions fetched by getReadingQuiz. Submitting answers reports through the
     * reading-quiz submit state, not this one.
     */
    private val _readingQuizState = MutableStateFlow<UiState<List<ReadingQuizQuestion>>>(UiState.Idle)
    private val _readingQuizSubmitState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    /**
     * Holds the learning summary fetched by getVocabularySummary for a given id.
     */
    private val _vocabularySummaryState = MutableStateFlow<UiState<WordLearningSummary>>(UiState.Idle)
    private val _vocabularyQuizState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    /**
     * Shared by getVocabularyFirst and getVocabularyNext. A "next" request made while the first
     * item is still loading is dropped, so the two never run together.
     */
    private val _vocabularyLearnState = MutableStateFlow<UiState<WordStudyItem>>(UiState.Idle)
    /**
     * Written by markVocabularyMastered whatever WordStudyStatus was sent, so Success here means
     * only that the status update was accepted.
     */
    private val _markMasteredState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    /**
     * Shared by three ranking methods (answer accuracy, article count and reading time). While any
     * one of them is loading, the other two are dropped, and the state holds whichever list
     * finished last with nothing in it that tells which ranking it is.
     */
    private val _readingRankState = MutableStateFlow<UiState<List<ReadingRank>>>(UiState.Idle)
    private val _membershipTypesState = MutableStateFlow<UiState<List<MembershipPlan>>>(UiState.Idle)
    private val _membershipOrdersState = MutableStateFlow<UiState<List<MembershipOrder>>>(UiState.Idle)
    private val _membershipStatusState = MutableStateFlow<UiState<UserMembership>>(UiState.Idle)
    private val _membershipHistoryState = MutableStateFlow<UiState<List<MembershipDetailItem>>>(UiState.Idle)
    /**
     * Stores the OrderModel the server returns for a newly created order.
     */
    private val _createOrderState = MutableStateFlow<UiState<OrderModel>>(UiState.Idle)
    /**
     * Records only whether the refund request was accepted; no refund data is kept.
     */
    private val _refundOrderState = MutableStateFlow<UiState<Unit>>(UiState.Idle)

    /**
     * Only success or failure is recorded here. No local session data is cleared by this method.
     */
    fun deleteAccount() {
        viewModelScope.launch {
            // viewModelScope dispatches on the main thread, so this check and the Loading
            // assignment after it run with no suspension in between. Of two back-to-back calls,
            // only the first gets through and the second is silently ignored.
            if (_accountDestructionState.value is UiState.Loading) return@launch
            // Loading is set before the network call suspends. That is what makes the guard above
            // reject a second call while the first is still running.
            _accountDestructionState.value = UiState.Loading
            try {
                val res = Net.api.deleteAccount()
                // The request can fail in two ways. A response that arrives but reports failure
                // keeps the server's message, while transport or parsing failures reach the catch
                // block instead.
                if (res.success) {
                    _accountDestructionState.value = UiState.Success(Unit)
                } else {
                    _accountDestructionState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                // A null exception message is replaced by a fixed text, so an Error state always
                // carries a non-null string from this path.
                _accountDestructionState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * The entry is forwarded unchanged, and the response result is dropped in favour of Unit, so
     * callers that want the new list must reload it.
     */
    fun addVocabulary(entry: AddVocabularyEntry) {
        viewModelScope.launch {
            if (_addVocabularyState.value is UiState.Loading) return@launch
            _addVocabularyState.value = UiState.Loading
            try {
                val res = Net.api.addVocabulary(entry)
                if (res.success) {
                    _addVocabularyState.value = UiState.Success(Unit)
                } else {
                    _addVocabularyState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _addVocabularyState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * There is one check state for all words. If a second word is checked while the first is still
     * loading, the call is ignored and the state ends up describing the first word.
     */
    fun checkVocabulary(word: String) {
        viewModelScope.launch {
            if (_vocabularyCheckState.value is UiState.Loading) return@launch
            _vocabularyCheckState.value = UiState.Loading
            try {
                // The word is passed exactly as given; this method does no trimming or case
                // change.
                val res = Net.api.checkVocabulary(word)
                if (res.success) {
                    _vocabularyCheckState.value = UiState.Success(res.result)
                } else {
                    _vocabularyCheckState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _vocabularyCheckState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Verifies the SMS code and, on success, stores the returned UserResponseModel. Saving any
     * token from it is left to whoever collects codeState.
     */
    fun codeLogin(model: CheckCodeRequestModel) {
        viewModelScope.launch {
            if (_codeState.value is UiState.Loading) return@launch
            _codeState.value = UiState.Loading
            try {
                val res = Net.api.verifySmsCode(model)
                if (res.success) {
                    _codeState.value = UiState.Success(res.result)
                } else {
                    _codeState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _codeState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Whether the article is added to or removed from the collection depends only on the model
     * sent to toggleCollection. The state records only that the call succeeded.
     */
    fun collectArticleOp(model: ArticleCollectModel) {
        viewModelScope.launch {
            if (_collectState.value is UiState.Loading) return@launch
            _collectState.value = UiState.Loading
            try {
                val res = Net.api.toggleCollection(model)
                if (res.success) {
                    _collectState.value = UiState.Success(Unit)
                } else {
                    _collectState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _collectState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Creates an order and keeps the returned OrderModel. An exception with no message falls back
     * to a fixed Chinese text instead of the English one used by most methods.
     */
    fun createOrder(request: CreateOrderRequest) {
        viewModelScope.launch {
            if (_createOrderState.value is UiState.Loading) return@launch
            _createOrderState.value = UiState.Loading
            try {
                val res = Net.api.createOrder(request)
                if (res.success) {
                    _createOrderState.value = UiState.Success(res.result)
                } else {
                    _createOrderState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _createOrderState.value = UiState.Error(e.message ?: "创建订单失败")
            }
        }
    }

    /**
     * The id is sent as is. A second delete started while one is still loading is dropped, so
     * deleting several entries quickly requires waiting for each to finish.
     */
    fun deleteVocabulary(id: Int) {
        viewModelScope.launch {
            if (_deleteVocabularyState.value is UiState.Loading) return@launch
            _deleteVocabularyState.value = UiState.Loading
            try {
                val res = Net.api.deleteVocabulary(id)
                if (res.success) {
                    _deleteVocabularyState.value = UiState.Success(Unit)
                } else {
                    _deleteVocabularyState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _deleteVocabularyState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Exposes the mutable flow typed as read-only StateFlow, so collectors cannot assign to it
     * through this property.
     */
    val accountDestructionState: StateFlow<UiState<Unit>> get() = _accountDestructionState

    val addVocabularyState: StateFlow<UiState<Unit>> get() = _addVocabularyState

    /**
     * Loads one article by id. A second id requested while the first is loading is ignored, so the
     * state keeps the first article.
     */
    fun getArticleDetail(articleId: Int) {
        viewModelScope.launch {
            if (_articleState.value is UiState.Loading) return@launch
            _articleState.value = UiState.Loading
            try {
                val res = Net.api.getArticle(articleId)
                if (res.success) {
                    _articleState.value = UiState.Success(res.result)
                } else {
                    _articleState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _articleState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val articleProgressState: StateFlow<UiState<Unit>> get() = _articleProgressState

    val articleState: StateFlow<UiState<ArticleModel>> get() = _articleState

    /**
     * Calls the same getArticle endpoint as getArticleDetail but writes to its own state. Both can
     * therefore be in flight at once without blocking each other through the Loading guard.
     */
    fun getArticleVersions(articleId: Int) {
        viewModelScope.launch {
            if (_articleVersionsState.value is UiState.Loading) return@launch
            _articleVersionsState.value = UiState.Loading
            try {
                val res = Net.api.getArticle(articleId)
                if (res.success) {
                    _articleVersionsState.value = UiState.Success(res.result)
                } else {
                    _articleVersionsState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _articleVersionsState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val articleVersionsState: StateFlow<UiState<ArticleModel>> get() = _articleVersionsState

    val articlesRecommendState: StateFlow<UiState<ArticleResponseModel>> get() =
        _articlesRecommendState

    val codeState: StateFlow<UiState<UserResponseModel>> get() = _codeState

    val collectState: StateFlow<UiState<Unit>> get() = _collectState

    /**
     * With the default page size, getCollections(3) asks for page 3 with 20 items per page. The
     * resulting page replaces any earlier one in the state.
     */
    fun getCollections(page: Int, pageSize: Int = 20) {
        viewModelScope.launch {
            if (_collectionsState.value is UiState.Loading) return@launch
            _collectionsState.value = UiState.Loading
            try {
                val res = Net.api.getCollections(page, pageSize)
                if (res.success) {
                    _collectionsState.value = UiState.Success(res.result)
                } else {
                    _collectionsState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _collectionsState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val collectionsState: StateFlow<UiState<ArticleResponseModel>> get() = _collectionsState

    val createOrderState: StateFlow<UiState<OrderModel>> get() = _createOrderState

    val deleteVocabularyState: StateFlow<UiState<Unit>> get() = _deleteVocabularyState

    /**
     * Same paging rules as getCollections, but against the reading-history endpoint; pageSize
     * defaults to 20 when omitted.
     */
    fun getHistory(page: Int, pageSize: Int = 20) {
        viewModelScope.launch {
            if (_historyState.value is UiState.Loading) return@launch
            _historyState.value = UiState.Loading
            try {
                val res = Net.api.getReadingHistory(page, pageSize)
                if (res.success) {
                    _historyState.value = UiState.Success(res.result)
                } else {
                    _historyState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _historyState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val historyState: StateFlow<UiState<ArticleResponseModel>> get() = _historyState

    /**
     * Takes no arguments and stores the tag strings exactly as returned.
     */
    fun getHotTags() {
        viewModelScope.launch {
            if (_hotTagsState.value is UiState.Loading) return@launch
            _hotTagsState.value = UiState.Loading
            try {
                val res = Net.api.getHotTags()
                if (res.success) {
                    _hotTagsState.value = UiState.Success(res.result)
                } else {
                    _hotTagsState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _hotTagsState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val hotTagsState: StateFlow<UiState<List<String>>> get() = _hotTagsState

    /**
     * Fills the interests state. getSocialRoles uses a different endpoint and its own state even
     * though it returns the same element type.
     */
    fun getInterests() {
        viewModelScope.launch {
            if (_interestsState.value is UiState.Loading) return@launch
            _interestsState.value = UiState.Loading
            try {
                val res = Net.api.getInterests()
                if (res.success) {
                    _interestsState.value = UiState.Success(res.result)
                } else {
                    _interestsState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _interestsState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val interestsState: StateFlow<UiState<List<InterestModel>>> get() = _interestsState

    val logoutState: StateFlow<UiState<Unit>> get() = _logoutState

    val markMasteredState: StateFlow<UiState<Unit>> get() = _markMasteredState

    /**
     * Loads the membership detail items. When the exception has no message, the Error holds a
     * fixed Chinese fallback text.
     */
    fun getMembershipHistory() {
        viewModelScope.launch {
            if (_membershipHistoryState.value is UiState.Loading) return@launch
            _membershipHistoryState.value = UiState.Loading
            try {
                val res = Net.api.getMembershipHistory()
                if (res.success) {
                    _membershipHistoryState.value = UiState.Success(res.result)
                } else {
                    _membershipHistoryState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _membershipHistoryState.value = UiState.Error(e.message ?: "获取会员明细失败")
            }
        }
    }

    val membershipHistoryState: StateFlow<UiState<List<MembershipDetailItem>>> get() =
        _membershipHistoryState

    /**
     * Loads the membership order list through the getOrders endpoint, using the same Loading guard
     * and error handling as the other membership calls.
     */
    fun getMembershipOrders() {
        viewModelScope.launch {
            if (_membershipOrdersState.value is UiState.Loading) return@launch
            _membershipOrdersState.value = UiState.Loading
            try {
                val res = Net.api.getOrders()
                if (res.success) {
                    _membershipOrdersState.value = UiState.Success(res.result)
                } else {
                    _membershipOrdersState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _membershipOrdersState.value = UiState.Error(e.message ?: "获取订单列表失败")
            }
        }
    }

    val membershipOrdersState: StateFlow<UiState<List<MembershipOrder>>> get() =
        _membershipOrdersState

    /**
     * Stores the current membership as a UserMembership. Nothing here changes membership; it only
     * reads it.
     */
    fun getMembershipStatus() {
        viewModelScope.launch {
            if (_membershipStatusState.value is UiState.Loading) return@launch
            _membershipStatusState.value = UiState.Loading
            try {
                val res = Net.api.getMembershipStatus()
                if (res.success) {
                    _membershipStatusState.value = UiState.Success(res.result)
                } else {
                    _membershipStatusState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _membershipStatusState.value = UiState.Error(e.message ?: "获取会员状态失败")
            }
        }
    }

    val membershipStatusState: StateFlow<UiState<UserMembership>> get() = _membershipStatusState

    /**
     * Loads the available plans. Together with createOrder, this is the part of the order flow
     * that lives in this class.
     */
    fun getMembershipTypes() {
        viewModelScope.launch {
            if (_membershipTypesState.value is UiState.Loading) return@launch
            _membershipTypesState.value = UiState.Loading
            try {
                val res = Net.api.getMembershipTypes()
                if (res.success) {
                    _membershipTypesState.value = UiState.Success(res.result)
                } else {
                    _membershipTypesState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _membershipTypesState.value = UiState.Error(e.message ?: "获取会员套餐失败")
            }
        }
    }

    val membershipTypesState: StateFlow<UiState<List<MembershipPlan>>> get() = _membershipTypesState

    val oneKeyState: StateFlow<UiState<UserResponseModel>> get() = _oneKeyState

    val passwordResetState: StateFlow<UiState<Unit>> get() = _passwordResetState

    /**
     * Looks up a phrase by numeric id, whereas getWordInfo looks up a word by its text. Results go
     * to separate states.
     */
    fun getPhraseInfo(phraseId: Int) {
        viewModelScope.launch {
            if (_phrasesQueryState.value is UiState.Loading) return@launch
            _phrasesQueryState.value = UiState.Loading
            try {
                val res = Net.api.getPhraseDefinition(phraseId)
                if (res.success) {
                    _phrasesQueryState.value = UiState.Success(res.result)
                } else {
                    _phrasesQueryState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _phrasesQueryState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val phrasesQueryState: StateFlow<UiState<WordDetail>> get() = _phrasesQueryState

    val quizSubmitState: StateFlow<UiState<Unit>> get() = _quizSubmitState

    /**
     * The id selects which assessment's questions are fetched. The answers go back through
     * submitQuizWord.
     */
    fun getQuizWordList(id: Int) {
        viewModelScope.launch {
            if (_wordQuizState.value is UiState.Loading) return@launch
            _wordQuizState.value = UiState.Loading
            try {
                val res = Net.api.getAssessmentQuestions(id)
                if (res.success) {
                    _wordQuizState.value = UiState.Success(res.result)
                } else {
                    _wordQuizState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _wordQuizState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Writes to the shared ranking state, so it is ignored while the article-count or reading-time
     * ranking is still loading.
     */
    fun getReadingAccuracyRank() {
        viewModelScope.launch {
            if (_readingRankState.value is UiState.Loading) return@launch
            _readingRankState.value = UiState.Loading
            try {
                val res = Net.api.getAnswerRanking()
                if (res.success) {
                    _readingRankState.value = UiState.Success(res.result)
                } else {
                    _readingRankState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _readingRankState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Same shared-state behaviour as the accuracy ranking, using the article-ranking endpoint.
     */
    fun getReadingArticlesRank() {
        viewModelScope.launch {
            if (_readingRankState.value is UiState.Loading) return@launch
            _readingRankState.value = UiState.Loading
            try {
                val res = Net.api.getArticleRanking()
                if (res.success) {
                    _readingRankState.value = UiState.Success(res.result)
                } else {
                    _readingRankState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _readingRankState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Fetches the question list for the given id. The order of the list is kept as the server sent
     * it.
     */
    fun getReadingQuiz(id: Int) {
        viewModelScope.launch {
            if (_readingQuizState.value is UiState.Loading) return@launch
            _readingQuizState.value = UiState.Loading
            try {
                val res = Net.api.getReadingQuestions(id)
                if (res.success) {
                    _readingQuizState.value = UiState.Success(res.result)
                } else {
                    _readingQuizState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _readingQuizState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val readingQuizState: StateFlow<UiState<List<ReadingQuizQuestion>>> get() = _readingQuizState

    val readingQuizSubmitState: StateFlow<UiState<Unit>> get() = _readingQuizSubmitState

    val readingRankState: StateFlow<UiState<List<ReadingRank>>> get() = _readingRankState

    /**
     * The third writer of the shared ranking state. A screen that switches ranking tabs quickly
     * can have the later tab's request dropped while the earlier one is loading.
     */
    fun getReadingTimesRank() {
        viewModelScope.launch {
            if (_readingRankState.value is UiState.Loading) return@launch
            _readingRankState.value = UiState.Loading
            try {
                val res = Net.api.getTimeRankingList()
                if (res.success) {
                    _readingRankState.value = UiState.Success(res.result)
                } else {
                    _readingRankState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _readingRankState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val readingsState: StateFlow<UiState<UserReadingsModel>> get() = _readingsState

    /**
     * Unlike the collection and history methods, size has no default and must be passed. The page
     * is forwarded unchanged and replaces the previous one in the state.
     */
    fun getRecommendArticleList(page: Int, size: Int) {
        viewModelScope.launch {
            if (_articlesRecommendState.value is UiState.Loading) return@launch
            _articlesRecommendState.value = UiState.Loading
            try {
                val res = Net.api.getRecommendations(page, size)
                if (res.success) {
                    _articlesRecommendState.value = UiState.Success(res.result)
                } else {
                    _articlesRecommendState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _articlesRecommendState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val refundOrderState: StateFlow<UiState<Unit>> get() = _refundOrderState

    val searchArticleState: StateFlow<UiState<ArticleResponseModel>> get() = _searchArticleState

    val sendCodeState: StateFlow<UiState<Unit>> get() = _sendCodeState

    /**
     * Fetches roles via getRoles and stores them as InterestModel items in a state separate from
     * the interests list.
     */
    fun getSocialRoles() {
        viewModelScope.launch {
            if (_socialRolesState.value is UiState.Loading) return@launch
            _socialRolesState.value = UiState.Loading
            try {
                val res = Net.api.getRoles()
                if (res.success) {
                    _socialRolesState.value = UiState.Success(res.result)
                } else {
                    _socialRolesState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _socialRolesState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val socialRolesState: StateFlow<UiState<List<InterestModel>>> get() = _socialRolesState

    val tokenRefreshState: StateFlow<UiState<UserResponseModel>> get() = _tokenRefreshState

    val translateState: StateFlow<UiState<String>> get() = _translateState

    val updateUserState: StateFlow<UiState<Unit>> get() = _updateUserState

    val uploadAvatarState: StateFlow<UiState<UserInfoModel>> get() = _uploadAvatarState

    val userInfoState: StateFlow<UiState<UserInfoModel>> get() = _userInfoState

    /**
     * Refreshes the stored profile from getCurrentUser. After a successful uploadAvatar, the
     * avatar state already holds a profile, but this state does not change until this method runs.
     */
    fun getUserProfile() {
        viewModelScope.launch {
            if (_userInfoState.value is UiState.Loading) return@launch
            _userInfoState.value = UiState.Loading
            try {
                val res = Net.api.getCurrentUser()
                if (res.success) {
                    _userInfoState.value = UiState.Success(res.result)
                } else {
                    _userInfoState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _userInfoState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Fetches reading statistics into the readings state. It shares no state with the ranking
     * methods.
     */
    fun getUserReadings() {
        viewModelScope.launch {
            if (_readingsState.value is UiState.Loading) return@launch
            _readingsState.value = UiState.Loading
            try {
                val res = Net.api.getReadingStats()
                if (res.success) {
                    _readingsState.value = UiState.Success(res.result)
                } else {
                    _readingsState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _readingsState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val versionState: StateFlow<UiState<UpdateInfoModel>> get() = _versionState

    val vocabularyCheckState: StateFlow<UiState<VocabularyCheck>> get() = _vocabularyCheckState

    /**
     * Requests the first study item for id, filtered by the status chosen from mastered. While
     * this is loading, both this method and getVocabularyNext are ignored because they share one
     * state.
     */
    fun getVocabularyFirst(id: Int, mastered: Boolean) {
        viewModelScope.launch {
            if (_vocabularyLearnState.value is UiState.Loading) return@launch
            _vocabularyLearnState.value = UiState.Loading
            try {
                // For example, mastered = true sends "mastered" and mastered = false sends
                // "learning". No other status value can be produced here.
                val status = if (mastered) "mastered" else "learning"
                val res = Net.api.getFirstVocabulary(id, status)
                if (res.success) {
                    _vocabularyLearnState.value = UiState.Success(res.result)
                } else {
                    _vocabularyLearnState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                // The fallback text here is a Chinese message, not the English one most other
                // methods use.
                _vocabularyLearnState.value = UiState.Error(e.message ?: "获取数据失败")
            }
        }
    }

    val vocabularyLearnState: StateFlow<UiState<WordStudyItem>> get() = _vocabularyLearnState

    /**
     * Fetches the whole vocabulary list with no paging parameters.
     */
    fun getVocabularyList() {
        viewModelScope.launch {
            if (_vocabularyListState.value is UiState.Loading) return@launch
            _vocabularyListState.value = UiState.Loading
            try {
                val res = Net.api.getVocabularyList()
                if (res.success) {
                    _vocabularyListState.value = UiState.Success(res.result)
                } else {
                    _vocabularyListState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _vocabularyListState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val vocabularyListState: StateFlow<UiState<List<VocabularyEntry>>> get() =
        _vocabularyListState

    /**
     * Both page and type are forwarded unchanged; this method does not check the type string.
     */
    fun getVocabularyListV2(page: Int, type: String) {
        viewModelScope.launch {
            if (_vocabularyListV2State.value is UiState.Loading) return@launch
            _vocabularyListV2State.value = UiState.Loading
            try {
                val res = Net.api.getVocabularyFullList(page, type)
                if (res.success) {
                    _vocabularyListV2State.value = UiState.Success(res.result)
                } else {
                    _vocabularyListV2State.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _vocabularyListV2State.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val vocabularyListV2State: StateFlow<UiState<WordLearnResponse>> get() =
        _vocabularyListV2State

    /**
     * Uses the same status mapping as getVocabularyFirst and passes id unchanged to
     * getNextVocabulary. The returned item replaces the one held in the shared learn state.
     */
    fun getVocabularyNext(id: Int, mastered: Boolean) {
        viewModelScope.launch {
            if (_vocabularyLearnState.value is UiState.Loading) return@launch
            _vocabularyLearnState.value = UiState.Loading
            try {
                val status = if (mastered) "mastered" else "learning"
                val res = Net.api.getNextVocabulary(id, status)
                if (res.success) {
                    _vocabularyLearnState.value = UiState.Success(res.result)
                } else {
                    _vocabularyLearnState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _vocabularyLearnState.value = UiState.Error(e.message ?: "获取数据失败")
            }
        }
    }

    val vocabularyQuizState: StateFlow<UiState<Unit>> get() = _vocabularyQuizState

    /**
     * id is forwarded to getVocabularySummary, and the summary replaces any earlier one in the
     * state.
     */
    fun getVocabularySummary(id: Int) {
        viewModelScope.launch {
            if (_vocabularySummaryState.value is UiState.Loading) return@launch
            _vocabularySummaryState.value = UiState.Loading
            try {
                val res = Net.api.getVocabularySummary(id)
                if (res.success) {
                    _vocabularySummaryState.value = UiState.Success(res.result)
                } else {
                    _vocabularySummaryState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _vocabularySummaryState.value = UiState.Error(e.message ?: "获取数据失败")
            }
        }
    }

    val vocabularySummaryState: StateFlow<UiState<WordLearningSummary>> get() = _vocabularySummaryState

    /**
     * Looks up a word by its text. While one lookup is loading, a lookup of another word is
     * ignored, so the state shows the first word's definition.
     */
    fun getWordInfo(word: String) {
        viewModelScope.launch {
            if (_wordQueryState.value is UiState.Loading) return@launch
            _wordQueryState.value = UiState.Loading
            try {
                val res = Net.api.getWordDefinition(word)
                if (res.success) {
                    _wordQueryState.value = UiState.Success(res.result)
                } else {
                    _wordQueryState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _wordQueryState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    val wordQueryState: StateFlow<UiState<WordDetail>> get() = _wordQueryState

    val wordQuizState: StateFlow<UiState<QuizModel>> get() = _wordQuizState

    /**
     * The server logout result is only recorded in the state. No token or cached user data is
     * removed by this method.
     */
    fun logout() {
        viewModelScope.launch {
            if (_logoutState.value is UiState.Loading) return@launch
            _logoutState.value = UiState.Loading
            try {
                val res = Net.api.logout()
                if (res.success) {
                    _logoutState.value = UiState.Success(Unit)
                } else {
                    _logoutState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _logoutState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Sends the given WordStudyStatus to updateVocabularyStatus unchanged, so any status the model
     * allows can be set through this method, not only mastered.
     */
    fun markVocabularyMastered(status: WordStudyStatus) {
        viewModelScope.launch {
            if (_markMasteredState.value is UiState.Loading) return@launch
            _markMasteredState.value = UiState.Loading
            try {
                val res = Net.api.updateVocabularyStatus(status)
                if (res.success) {
                    _markMasteredState.value = UiState.Success(Unit)
                } else {
                    _markMasteredState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _markMasteredState.value = UiState.Error(e.message ?: "操作失败")
            }
        }
    }

    /**
     * Forwards the request model as is and records only success or failure, not any data the
     * response may carry.
     */
    fun resetPassword(model: PasswordLoginRequestModel) {
        viewModelScope.launch {
            if (_passwordResetState.value is UiState.Loading) return@launch
            _passwordResetState.value = UiState.Loading
            try {
                val res = Net.api.resetPassword(model)
                if (res.success) {
                    _passwordResetState.value = UiState.Success(Unit)
                } else {
                    _passwordResetState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _passwordResetState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * One progress state covers every article. If progress for any article is posted while an
     * earlier post is still loading, the new post is dropped rather than queued.
     */
    fun postArticleProgress(articleId: Int, progress: ArticleProgressModel) {
        viewModelScope.launch {
            if (_articleProgressState.value is UiState.Loading) return@launch
            _articleProgressState.value = UiState.Loading
            try {
                val res = Net.api.updateArticleProgress(articleId, progress)
                if (res.success) {
                    _articleProgressState.value = UiState.Success(Unit)
                } else {
                    _articleProgressState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _articleProgressState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Posts the entry to submitVocabularyQuiz and records only whether it was accepted. A null
     * exception message is replaced by a Chinese fallback text.
     */
    fun postVocabularyQuiz(entry: QuizVocabularyEntry) {
        viewModelScope.launch {
            if (_vocabularyQuizState.value is UiState.Loading) return@launch
            _vocabularyQuizState.value = UiState.Loading
            try {
                val res = Net.api.submitVocabularyQuiz(entry)
                if (res.success) {
                    _vocabularyQuizState.value = UiState.Success(Unit)
                } else {
                    _vocabularyQuizState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _vocabularyQuizState.value = UiState.Error(e.message ?: "获取数据失败")
            }
        }
    }

    /**
     * Sends a refund request for the given order id. On success, the order list in the orders
     * state is not refreshed by this method.
     */
    fun refundOrder(orderId: Int) {
        viewModelScope.launch {
            if (_refundOrderState.value is UiState.Loading) return@launch
            _refundOrderState.value = UiState.Loading
            try {
                val res = Net.api.refundOrder(orderId)
                if (res.success) {
                    _refundOrderState.value = UiState.Success(Unit)
                } else {
                    _refundOrderState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _refundOrderState.value = UiState.Error(e.message ?: "退款申请失败")
            }
        }
    }

    /**
     * The keyword, page and size are forwarded unchanged, so an empty keyword is sent to the
     * server as is.
     */
    fun searchArticleList(keyword: String, page: Int, size: Int) {
        viewModelScope.launch {
            if (_searchArticleState.value is UiState.Loading) return@launch
            _searchArticleState.value = UiState.Loading
            try {
                val res = Net.api.searchArticles(keyword, page, size)
                if (res.success) {
                    _searchArticleState.value = UiState.Success(res.result)
                } else {
                    _searchArticleState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _searchArticleState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Requests an SMS code. Success here only means the request was accepted, and verification is
     * a separate step done by codeLogin.
     */
    fun sendCode(model: SendCodeRequestModel) {
        viewModelScope.launch {
            if (_sendCodeState.value is UiState.Loading) return@launch
            _sendCodeState.value = UiState.Loading
            try {
                val res = Net.api.sendSmsCode(model)
                if (res.success) {
                    _sendCodeState.value = UiState.Success(Unit)
                } else {
                    _sendCodeState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _sendCodeState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Submits the answers to an assessment loaded by getQuizWordList; only the outcome is kept.
     */
    fun submitQuizWord(model: QuizSubmitModel) {
        viewModelScope.launch {
            if (_quizSubmitState.value is UiState.Loading) return@launch
            _quizSubmitState.value = UiState.Loading
            try {
                val res = Net.api.submitAssessment(model)
                if (res.success) {
                    _quizSubmitState.value = UiState.Success(Unit)
                } else {
                    _quizSubmitState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _quizSubmitState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Submits reading-quiz answers. The result is tracked in its own state, so the loaded
     * questions in readingQuizState stay in place.
     */
    fun submitReadingQuiz(answer: ReadingQuizSubmit) {
        viewModelScope.launch {
            if (_readingQuizSubmitState.value is UiState.Loading) return@launch
            _readingQuizSubmitState.value = UiState.Loading
            try {
                val res = Net.api.submitReadingAnswers(answer)
                if (res.success) {
                    _readingQuizSubmitState.value = UiState.Success(Unit)
                } else {
                    _readingQuizSubmitState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _readingQuizSubmitState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Sends the refresh request and stores the returned UserResponseModel. Storing the new token
     * anywhere else is left to the collector.
     */
    fun tokenRefresh(model: OneKeyRequestModel) {
        viewModelScope.launch {
            if (_tokenRefreshState.value is UiState.Loading) return@launch
            _tokenRefreshState.value = UiState.Loading
            try {
                val res = Net.api.refreshToken(model)
                if (res.success) {
                    _tokenRefreshState.value = UiState.Success(res.result)
                } else {
                    _tokenRefreshState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _tokenRefreshState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    fun translate(text: String) {
    }

    /**
     * Sends the whole UserInfoModel and keeps only Unit. Unlike uploadAvatar, it does not put the
     * updated profile into any state.
     */
    fun updateUserProfile(model: UserInfoModel) {
        viewModelScope.launch {
            if (_updateUserState.value is UiState.Loading) return@launch
            _updateUserState.value = UiState.Loading
            try {
                val res = Net.api.updateUser(model)
                if (res.success) {
                    _updateUserState.value = UiState.Success(Unit)
                } else {
                    _updateUserState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _updateUserState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Each argument may be null, so any mix of avatar, nickname and gender can be sent, and parts
     * that are null are passed to updateProfile as null.
     */
    fun uploadAvatar(file: File?, nickname: String?, gender: String?) {
        viewModelScope.launch {
            if (_uploadAvatarState.value is UiState.Loading) return@launch
            _uploadAvatarState.value = UiState.Loading
            try {
                // The file is sent under the form field "avatar" with the fixed file name
                // "avatar.png" whatever its real type. OkHttp's asRequestBody reads the file only
                // when the request body is written.
                val filePart = file?.asRequestBody("image/*".toMediaTypeOrNull())?.let {
                    MultipartBody.Part.createFormData("avatar", "avatar.png", it)
                }
                // Nickname and gender are sent as separate plain-text parts. A non-null empty
                // string still produces a part.
                val nicknamePart = nickname?.toRequestBody("text/plain".toMediaTypeOrNull())
                val genderPart = gender?.toRequestBody("text/plain".toMediaTypeOrNull())
                val res = Net.api.updateProfile(filePart, nicknamePart, genderPart)
                if (res.success) {
                    _uploadAvatarState.value = UiState.Success(res.result)
                } else {
                    _uploadAvatarState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                // If the file cannot be read while the request is being written, the exception
                // lands here. A null message is replaced by a Chinese fallback text.
                _uploadAvatarState.value = UiState.Error(e.message ?: "上传失败")
            }
        }
    }

    /**
     * Sends the one-key login request to getMobile and stores the returned UserResponseModel in
     * the one-key state.
     */
    fun userOneKeyLogin(model: OneKeyRequestModel) {
        viewModelScope.launch {
            if (_oneKeyState.value is UiState.Loading) return@launch
            _oneKeyState.value = UiState.Loading
            try {
                val res = Net.api.getMobile(model)
                if (res.success) {
                    _oneKeyState.value = UiState.Success(res.result)
                } else {
                    _oneKeyState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _oneKeyState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }

    /**
     * Fetches update info. Deciding whether to prompt for an update is left to whoever collects
     * versionState.
     */
    fun versionCheck() {
        viewModelScope.launch {
            if (_versionState.value is UiState.Loading) return@launch
            _versionState.value = UiState.Loading
            try {
                val res = Net.api.getVersionInfo()
                if (res.success) {
                    _versionState.value = UiState.Success(res.result)
                } else {
                    _versionState.value = UiState.Error(res.message)
                }
            } catch (e: Exception) {
                _versionState.value = UiState.Error(e.message ?: "unknown error!")
            }
        }
    }
}

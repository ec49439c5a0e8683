/*
 * Validates and sends the general feedback comment, then reports the outcome through observable
 * fields. sendFeedback rejects blank input before any request and raises the progress flag around
 * the request. On success it logs an analytics event and fires feedbackSentLiveData. On failure it
 * posts the error together with its parsed server response.
 */
package com.dorrifen.menuwhite.viewmodels.feedback

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.ProfileType
import com.dorrifen.menuwhite.models.feedback.FeedbackError
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.GeneralFeedbackRequestBody

/**
 * Sends the customer's general feedback. An empty comment is not sent; a longer one than the
 * screen allows is cut to its first [MAX_COMMENT_LENGTH] characters.
 */
class GeneralFeedbackFragmentViewModel(
    application: Application,
    private val coreModule: MenuCoreModule,
    private val analyticsCallback: AnalyticsCallback
) : AndroidViewModel(application) {

    /**
     * Carries no value; firing it means the server accepted the feedback.
     */
    private val _feedbackSentLiveData = SingleLiveEvent<Void>()
    val feedbackSentLiveData: LiveData<Void> = _feedbackSentLiveData

    private val _processSendFeedback = SingleLiveEvent<Boolean>()
    val processSendFeedback: LiveData<Boolean> = _processSendFeedback

    /**
     * True asks the screen to show the "write_feedback" message on the comment field.
     */
    private val _errorTextWithMessage = SingleLiveEvent<Boolean>()
    val errorTextWithMessage: LiveData<Boolean> = _errorTextWithMessage

    private val _errorFeedback = SingleLiveEvent<FeedbackError>()
    val errorFeedback: LiveData<FeedbackError> = _errorFeedback

    /**
     * This reads the application each time it is used, so no context is held beyond the
     * ViewModel's own application.
     */
    private val applicationContext: Context
        get() = getApplication()

    fun sendFeedback(comment: String, screenName: Int) {
        // Trimming comes before the empty check, so a comment of only spaces or line breaks counts
        // as empty. The check returns before any progress is shown.
        val trimmedComment = comment.trim()
        if (trimmedComment.isEmpty()) {
            _errorTextWithMessage.postValue(true)
            return
        }
        // Both callbacks reset this to false, so the progress indicator ends whether the request
        // succeeds or fails.
        _processSendFeedback.postValue(true)
        // For example, a trimmed comment of 1200 characters is sent as its first 1000; shorter
        // comments are sent whole.
        coreModule.postGeneralFeedback(GeneralFeedbackRequestBody(trimmedComment.take(MAX_COMMENT_LENGTH)), {
            _processSendFeedback.postValue(false)
            logFeedbackSent(screenName)
            _feedbackSentLiveData.call()
        }, { error ->
            _processSendFeedback.postValue(false)
            // The error may be null, and the parsed response is then null as well.
            _errorFeedback.postValue(FeedbackError(error, error?.let { ErrorHelper.parseErrorResponse(it) }))
        })
    }

    /**
     * screenName is a string resource id resolved with getString for the source page. The link
     * location is always the continue button.
     */
    private fun logFeedbackSent(screenName: Int) {
        analyticsCallback.logEventData(
            EventData.Builder(ProfileType.SEND_GENERAL_FEEDBACK)
                .addCustomAttribute(
                    applicationContext.getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                    applicationContext.getString(screenName)
                )
                .addCustomAttribute(
                    Attributes.LINK_LOCATION.value(applicationContext),
                    LinkLocations.CONTINUE_BUTTON.value(applicationContext)
                )
                .build()
        )
    }

    companion object {
        /**
         * This is also the length sendFeedback cuts comments to.
         */
        const val MAX_COMMENT_LENGTH = 1000
    }
}

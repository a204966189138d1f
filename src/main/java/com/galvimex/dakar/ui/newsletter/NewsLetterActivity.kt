/*
 * Runs a newsletter sign-up screen inside the app drawer, where the user enters an email and ticks
 * at least one of two consent boxes, newsletter or partners. Both the confirm button and the
 * keyboard's Done action validate the address and then call the subscription endpoint on an IO
 * thread. On success the progress dialog closes, stored consent purposes are updated from the same
 * two flags, and a success label appears. One disposable holds the pending request, so a new
 * submit or destroying the activity cancels it.
 */
package com.galvimex.dakar.ui.newsletter

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BaseDrawerActivity
import com.galvimex.dakar.ui.ProgressDialogCustom
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.OneTrustUtils
import com.galvimex.dakar.util.onetrust.OneTrust
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_news_letter.*
import org.json.JSONObject

class NewsLetterActivity : BaseDrawerActivity() {

    override fun getLayoutId() = R.layout.activity_news_letter
    /**
     * Disposed before each new request and in onDestroy, so at most one request is pending and
     * none outlives the activity.
     */
    private var sendEmailDisposable: Disposable? = null

    private var progressDialog: ProgressDialogCustom = ProgressDialogCustom()

    override fun getDrawerItemMenu(): ItemMenu {
        return ItemMenu.NEWSLETTER
    }

    companion object {

        fun getLaunchIntent(context: Context) =
                Intent(context, NewsLetterActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before subscribeNewsletter, which shows and dismisses this dialog.
        progressDialog.create(this, getString(R.string.dialog_wait_text))

        // Applies the rule from the current checkbox states, so with both boxes unchecked the
        // button starts disabled.
        setStateConfirmButton(this)

        confirm.setOnClickListener {
            validateAndSendEmail()
        }
        emailInput.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    // Repeats the button's enabled rule: with both boxes unchecked, Done is
                    // consumed but nothing is sent.
                    if (partnersAcceptance.isChecked || newsletterAcceptance.isChecked)
                        validateAndSendEmail()
                    return@OnEditorActionListener true
                }
                else -> {
                }
            }
            // Other actions return false, so the editor's default handling still runs.
            false
        })
        // Every toggle re-evaluates the button; for example, unchecking the only checked box
        // disables it.
        newsletterAcceptance.setOnCheckedChangeListener { buttonView, isChecked ->
            setStateConfirmButton(buttonView.context)

        }
        partnersAcceptance.setOnCheckedChangeListener { buttonView, isChecked ->
            setStateConfirmButton(buttonView.context)

        }
    }

    private fun validateAndSendEmail() {
        val email = emailInput.text.toString()
        // A matching address sends the request and clears any earlier error; a non-matching one
        // shows the error text and sends nothing.
        if (validateEmail(email)) {
            subscribeNewsletter(newsletterAcceptance.isChecked, partnersAcceptance
                    .isChecked, email)
            emailInputLayout.error = null
        } else {
            emailInputLayout.error = getString(R.string.newsletter_errorSubscribe_text)
        }
    }

    private fun validateEmail(email: CharSequence): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun subscribeNewsletter(newsletterAcceptance: Boolean, partnersAcceptance: Boolean, email: String) {
        // Hides the label left over from a previous successful submission before the new request
        // starts.
        showSuccessMessage(false)
        sendEmailDisposable?.dispose()

        progressDialog.show()
        val locale = AppUtils.locale
        // Each consent is sent as 1 when checked and 0 otherwise, so newsletter-only gives 1 and
        // 0.
        sendEmailDisposable = DakarApi.thefanclubApiManager.userSubscription(email, locale, if (newsletterAcceptance) 1 else 0, if (partnersAcceptance) 1 else 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<String>() {
                    override fun onSuccess(response: String) {
                        progressDialog.dismiss()
                        updatePurposes(newsletterAcceptance, partnersAcceptance)
                        showSuccessMessage(true)
                    }

                    // On failure only the dialog closes: no message is shown, the success label
                    // stays hidden and no purposes are updated.
                    override fun onError(e: Throwable) {
                        progressDialog.dismiss()
                    }
                })
    }

    /**
     * Loads the purposes for the device id and sets the two matching labels to active or
     * withdrawn, leaving other labels unchanged. It then saves the whole list back. A null list
     * saves nothing, and the save result is ignored.
     */
    private fun updatePurposes(newsletterAcceptance: Boolean, partnersAcceptance: Boolean) {
        OneTrustUtils.loadPurposes(AppUtils.getUuid(this)) { purposes ->
            if (purposes != null) {
                for (purpose in purposes) {
                    when (purpose.label) {
                        OneTrustUtils.NEWS_LETTERS_ASO -> {
                            purpose.transactionStatus = if (newsletterAcceptance) OneTrustUtils.ACTIVE_STATUS else OneTrustUtils.WITHDRAWN_STATUS
                        }
                        OneTrustUtils.NEWS_LETTERS_PARTNERS -> {
                            purpose.transactionStatus = if (partnersAcceptance) OneTrustUtils.ACTIVE_STATUS else OneTrustUtils.WITHDRAWN_STATUS
                        }
                    }
                }
                OneTrustUtils.updatePurposes(AppUtils.getUuid(this), purposes, object : OneTrust.SaveCallback {
                    override fun onSaveComplete(jsonObject: JSONObject?, e: Exception?) {
                    }
                })
            }
        }
    }

    private fun showSuccessMessage(value: Boolean) {
        // INVISIBLE keeps the label's space reserved, so the layout does not shift when it
        // appears.
        subscribeSuccess.visibility = if (value) View.VISIBLE else View.INVISIBLE
    }

    private fun setStateConfirmButton(context: Context) {

        val enabled = partnersAcceptance.isChecked || newsletterAcceptance.isChecked
        // API level 16 and below uses the older setBackgroundDrawable call; later levels set the
        // background property.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            confirm.setBackgroundDrawable(ContextCompat.getDrawable(context,
                    if (!enabled) R.drawable.bg_news_letter_disable else R.drawable.bg_news_letter_enable))
        } else {
            confirm.background = ContextCompat.getDrawable(context,
                    if (!enabled) R.drawable.bg_news_letter_disable else R.drawable.bg_news_letter_enable)
        }
        // The drawable and the enabled flag change together, so the button's look matches whether
        // it accepts clicks.
        confirm.isEnabled = enabled
    }

    override fun onDestroy() {
        super.onDestroy()
        sendEmailDisposable?.dispose()
    }
}

// Stand-in for the view accessors that the Kotlin Android Extensions plugin (not available to the
// Maven build) generated for layout activity_news_letter: one Activity extension property per id
// that NewsLetterActivity uses, looking the view up by id.
package kotlinx.android.synthetic.main.activity_news_letter

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.galvimex.dakar.R
import com.google.android.material.textfield.TextInputLayout

val Activity.confirm: Button
    get() = findViewById(R.id.confirm)

val Activity.emailInput: EditText
    get() = findViewById(R.id.emailInput)

val Activity.emailInputLayout: TextInputLayout
    get() = findViewById(R.id.emailInputLayout)

val Activity.newsletterAcceptance: CheckBox
    get() = findViewById(R.id.newsletterAcceptance)

val Activity.partnersAcceptance: CheckBox
    get() = findViewById(R.id.partnersAcceptance)

val Activity.subscribeSuccess: TextView
    get() = findViewById(R.id.subscribeSuccess)

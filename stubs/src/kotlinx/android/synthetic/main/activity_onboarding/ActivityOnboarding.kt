// Stand-in for the view accessors that the Kotlin Android Extensions plugin (not available to the
// Maven build) generated for layout activity_onboarding: one Activity extension property per id
// that OnBoardingActivity uses, looking the view up by id.
package kotlinx.android.synthetic.main.activity_onboarding

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.galvimex.dakar.R

val Activity.txt_terms: TextView
    get() = findViewById(R.id.txt_terms)

val Activity.cguCheckBox_terms: CheckBox
    get() = findViewById(R.id.cguCheckBox_terms)

val Activity.btn_accept: Button
    get() = findViewById(R.id.btn_accept)

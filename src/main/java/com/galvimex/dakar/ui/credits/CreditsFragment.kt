/*
 * A fragment that only supplies the credits layout; newInstance builds it through withArguments
 * with an empty block.
 */
package com.galvimex.dakar.ui.credits

import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.kotlin.extensions.withArguments

class CreditsFragment : BaseDakarFragment() {
    override fun getLayoutId() = R.layout.fragment_credits

    companion object {

        @JvmStatic
        fun newInstance() = CreditsFragment().withArguments {  }
    }
}

/*
 * Dialog fragment with no behaviour of its own, built by a factory that calls withArguments with
 * an empty block.
 */
package com.galvimex.dakar.ui.notifications

import androidx.fragment.app.DialogFragment
import com.galvimex.kotlin.extensions.withArguments

class NotificationEmailDialogFragment : DialogFragment() {

    companion object {

        fun newInstance(): NotificationEmailDialogFragment = NotificationEmailDialogFragment().withArguments {
        }
    }
}

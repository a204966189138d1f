/*
 * Wraps a styled ProgressDialog that can't be cancelled. create must run first, because show and
 * dismiss do nothing while the dialog is null.
 */
package com.galvimex.dakar.ui

import android.app.ProgressDialog
import android.content.Context
import com.galvimex.dakar.R

class ProgressDialogCustom {
    var progressDialog: ProgressDialog? = null

    fun create(context: Context, message: String) {
        progressDialog = ProgressDialog(context, R.style.ProgressDialogStyle)
        progressDialog?.setMessage(message)

        // Neither a tap outside nor the back key closes it.
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)
    }

    fun show() {
        progressDialog?.show()
    }

    fun dismiss() {
        progressDialog?.dismiss()
    }
}

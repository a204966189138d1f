/*
 * Shows one notification switch per consent purpose and keeps OneTrust and the local notification
 * settings in step. After the view is created, purposes are loaded for the device UUID. Tagged
 * ones take their status from local state, and then the switches are built: one for each stage
 * purpose and one shared by all rankings purposes, plus a general switch. Each toggle edits the
 * transactionStatus in purposes and saves the whole list. The save callback re-arms the switches
 * and copies each purpose's active state back into NotificationUtils. A Boolean tag on each switch
 * gates its listener, so checks set in code while the tag is false are ignored.
 */
package com.galvimex.dakar.ui.notifications

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.model.onetrust.Purpose
import com.galvimex.dakar.ui.ProgressDialogCustom
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.NotificationUtils
import com.galvimex.dakar.util.OneTrustUtils
import com.galvimex.dakar.util.onetrust.OneTrust
import com.galvimex.kotlin.extensions.withArguments
import org.json.JSONObject

class NotificationsFragment : BaseDakarFragment() {

    /**
     * True from the start of a save until its callback runs.
     */
    private var updatingAll = false
    /**
     * Starts empty, so a save asked for before the load completes does nothing.
     */
    private var purposes: List<Purpose> = ArrayList()
    private var progressDialog = ProgressDialogCustom()

    /**
     * Holds the item switches only, not the general switch; their tags are always set together.
     */
    private val listSwitches = mutableListOf<SwitchCompat>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here so that any later save can show it.
        progressDialog.create(view.context, getString(R.string.dialog_wait_text))
        loadPurpose(view.context)
    }

    private fun loadPurpose(context: Context) {
        OneTrustUtils.loadPurposes(AppUtils.getUuid(context)) { list ->
            // The load can complete after the view is gone, and initSwitches needs it.
            if (view == null) return@loadPurposes
            // A null list counts as empty: no stage switches are built, but the rankings switch is
            // still added.
            purposes = list ?: emptyList()
            for (purpose in purposes) {
                // Only purposes whose label is in tagsMap are overridden. For example, an enabled
                // tagged label becomes ACTIVE_STATUS; untagged purposes keep their loaded status.
                if (NotificationUtils.tagsMap.containsKey(purpose.label)) {
                    purpose.transactionStatus = if (NotificationUtils.isEnabled(purpose.label ?: "")) OneTrustUtils.ACTIVE_STATUS else OneTrustUtils.WITHDRAWN_STATUS
                }
            }
            initSwitches(context)
        }
    }

    private fun updatePurposes(context: Context) {
        if (purposes.isEmpty()) {
            return
        }
        updatingAll = true
        progressDialog.show()

        OneTrustUtils.updatePurposes(AppUtils.getUuid(context), purposes, object : OneTrust.SaveCallback {
            override fun onSaveComplete(jsonObject: JSONObject?, e: Exception?) {
                // A late callback on a detached fragment changes nothing, and NotificationUtils is
                // not updated either.
                if (!isAdded) return

                progressDialog.dismiss()
                updatingAll = false
                // This runs before the general switch's tag is set back to true, so after a
                // single-switch save this check set in code is not taken as user input.
                updateGeneralSwitchState()
                enableSwitches(listSwitches, true)
                enableSwitch(requireView().findViewById(R.id.generalNotificationSwitch), true)
                for (purpose in purposes) {
                    // Local state follows the statuses held here; the callback's jsonObject and e
                    // are not read.
                    NotificationUtils.setEnabled(purpose.label ?: "", purpose.isActive)
                }
            }
        })
    }

    private fun initSwitches(context: Context) {
        // Runs before the listener is attached, so setting the first value triggers nothing.
        updateGeneralSwitchState()
        enableSwitches(listSwitches, true)
        enableSwitch(requireView().findViewById(R.id.generalNotificationSwitch), true)
        requireView().findViewById<SwitchCompat>(R.id.generalNotificationSwitch).setOnCheckedChangeListener { _, isChecked ->
            if (isEnableSwitch(requireView().findViewById(R.id.generalNotificationSwitch))) {
                enableAllNotifications(context, isChecked)
            }
        }
        // Substring match on the label; null labels fall into neither list, and a label with both
        // keys falls into both.
        val rankings = purposes.filter { it.label?.contains(RANKINGS_KEY) == true }
        val stages = purposes.filter { it.label?.contains(STAGE_KEY) == true }

        for (purpose in stages) {
            requireView().findViewById<LinearLayout>(R.id.stageContainer).addView(initSwitchView(context, purpose))
        }
        // all rankings purposes share a single switch
        requireView().findViewById<LinearLayout>(R.id.stageContainer).addView(initSwitchView(context, rankings))

        // At the earlier call listSwitches was still empty; this call arms the switches just
        // built.
        enableSwitches(listSwitches, true)
    }

    private fun initSwitchView(context: Context, purpose: Purpose): View {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_notification_item, null, false)
        val switch = view.findViewById<SwitchCompat>(R.id.switch_compat)
        switch.text = purpose.name
        switch.isChecked = NotificationUtils.isEnabled(purpose.label ?: "")
        switch.setOnCheckedChangeListener { _, isChecked ->
            if (isEnableSwitch(switch)) {
                enableNotification(context, purpose, isChecked)
            }
        }
        listSwitches.add(switch)
        return view
    }

    private fun initSwitchView(context: Context, rankings: List<Purpose>): View {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_notification_item, null, false)
        val switch = view.findViewById<SwitchCompat>(R.id.switch_compat)
        switch.text = getString(R.string.menu_rankings)
        // On if any rankings purpose is enabled. With two rankings purposes and only one enabled,
        // the switch shows checked.
        var isEnable = false
        for (purpose in rankings) {
            if (NotificationUtils.isEnabled(purpose.label ?: "")) {
                isEnable = true
                break
            }
        }
        switch.isChecked = isEnable
        switch.setOnCheckedChangeListener { _, isChecked ->
            if (isEnableSwitch(switch)) {
                // Each purpose goes through enableNotification, so N rankings purposes start N
                // separate saves.
                rankings.forEach { enableNotification(context, it, isChecked) }
            }
        }
        listSwitches.add(switch)
        return view
    }

    private fun enableAllNotifications(context: Context, value: Boolean) {
        // Disarming the item switches first keeps the isChecked changes below from each calling
        // enableNotification.
        enableSwitches(listSwitches, false)
        changeAllSwitchState(value)
        for (purpose in purposes) {
            // Every purpose is changed, including those not in tagsMap.
            purpose.transactionStatus = if (value) OneTrustUtils.ACTIVE_STATUS else OneTrustUtils.WITHDRAWN_STATUS
        }
        updatePurposes(context)
    }

    private fun enableNotification(context: Context, purpose: Purpose, value: Boolean) {
        // Disarms the general switch so that the recheck in the save callback cannot call
        // enableAllNotifications.
        enableSwitch(requireView().findViewById(R.id.generalNotificationSwitch), false)
        // Only the first purpose with the same label is changed.
        purposes.firstOrNull { it.label == purpose.label }?.let {
            it.transactionStatus = if (value) OneTrustUtils.ACTIVE_STATUS else OneTrustUtils.WITHDRAWN_STATUS
        }
        updatePurposes(context)
    }

    private fun updateGeneralSwitchState() {
        val generalSwitch = requireView().findViewById<SwitchCompat>(R.id.generalNotificationSwitch)
        // On when any purpose known to tagsMap is active; if all are withdrawn, it is off.
        generalSwitch.isChecked = purposes.any { NotificationUtils.tagsMap.contains(it.label) && it.isActive }
    }

    private fun changeAllSwitchState(value: Boolean) {
        for (switch in listSwitches) {
            switch.isChecked = value
        }
    }

    // the switch tag tells whether a change of the switch should be handled
    private fun isEnableSwitch(switchCompat: SwitchCompat) = switchCompat.tag as? Boolean ?: false

    private fun enableSwitch(switchCompat: SwitchCompat, value: Boolean) {
        switchCompat.tag = value
    }

    private fun enableSwitches(switchesCompat: List<SwitchCompat>, value: Boolean) {
        for (switch in switchesCompat) {
            switch.tag = value
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_notification

    companion object {
        /**
         * Matched as substrings of purpose labels.
         */
        private const val STAGE_KEY = "stage"
        private const val RANKINGS_KEY = "rankings"

        @JvmStatic
        fun newInstance() = NotificationsFragment().withArguments {
        }
    }
}

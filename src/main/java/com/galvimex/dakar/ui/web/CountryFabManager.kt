/*
 * Manages a group of floating action buttons, one per country: the main button shows the selected
 * country, and the others appear when the group is expanded. Clicking the main button toggles
 * `isExpanded` and animates the buttons in or out. Clicking another button swaps its country with
 * the main button's country in `btnMap`, reports the new main code to the listener, redraws every
 * flag and label, and collapses the group. Callers construct the manager with the main button
 * first, then call `addButton` once for each other country.
 */
package com.galvimex.dakar.ui.web

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.galvimex.dakar.R
import com.galvimex.dakar.model.init.WebviewConfig
import com.galvimex.dakar.util.ImageUtils
import com.galvimex.dakar.util.PreferenceUtils

class CountryFabManager(
    private val onCountryChanged: OnCountryChangedListener,
    private val mainButton: FabContainer,
    mainCountry: WebviewConfig.LiveDakar?
) {

    /**
     * Application context taken from the main fab; it is used only to load the expand and collapse
     * animations.
     */
    private val context = mainButton.fab.context.applicationContext

    interface OnCountryChangedListener {

        fun onCountryChanged(country: String)
    }

    /**
     * As a plain class it compares by identity, so each instance is a distinct key in `btnMap`
     * even when two wrap similar views.
     */
    class FabContainer(val fab: FloatingActionButton, val text: TextView)

    /**
     * Changed only by `expandContainer` and `collapseContainer`; the main fab's click reads it to
     * choose the direction.
     */
    private var isExpanded = false

    /**
     * Maps each button to the country it currently shows, and the value may be null. Insertion
     * order is kept, and swaps replace values without reordering keys.
     */
    private var btnMap = LinkedHashMap<FabContainer, WebviewConfig.LiveDakar?>()

    init {
        btnMap[mainButton] = mainCountry

        mainButton.fab.setOnClickListener {
            if (isExpanded) {
                collapseContainer()
            } else {
                expandContainer()
            }
        }
    }

    private fun expandContainer() {
        isExpanded = true

        btnMap.forEach {
            // The main fab stays visible in both states, so only its label animates, while every
            // other button animates both its fab and its label.
            if (it.key == mainButton) {
                animateView(it.key.text, false)
            } else {
                animateView(it.key.fab, false)
                animateView(it.key.text, false)
            }
        }
    }

    private fun collapseContainer() {
        isExpanded = false

        btnMap.forEach {
            if (it.key == mainButton) {
                animateView(it.key.text, true)
            } else {
                animateView(it.key.fab, true)
                animateView(it.key.text, true)
            }
        }
    }

    /**
     * Loads the collapse or expand animation, gives it an overshoot interpolator, and sets the
     * final visibility only when the animation ends.
     */
    private fun animateView(view: View, isCollapse: Boolean) {

        val anim: Animation
        if (isCollapse) {
            anim = AnimationUtils.loadAnimation(context, R.anim.country_fab_collapse_anim)
        } else {
            anim = AnimationUtils.loadAnimation(context, R.anim.country_fab_expand_anim)
        }

        anim.interpolator = OvershootInterpolator()
        anim.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                if (isCollapse) {
                    // INVISIBLE keeps the view's layout space, so the remaining buttons do not
                    // shift position.
                    view.visibility = View.INVISIBLE
                } else {
                    view.visibility = View.VISIBLE
                }
            }
        })

        view.startAnimation(anim)
    }

    /**
     * Gives the button the swap handler, records its country, and then redraws all buttons, not
     * just the new one.
     */
    fun addButton(button: FabContainer, country: WebviewConfig.LiveDakar?) {
        button.fab.setOnClickListener(onClickListener)

        btnMap[button] = country

        notifyCountryHasChanged()
    }

    /**
     * For example, if the main button shows A and the clicked button shows B, the main button ends
     * with B, the clicked one with A, and the listener receives B's code.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener { v ->
        val clickedItem = getItemByView(v as FloatingActionButton)

        btnMap.apply {
            // Both values are read before either put, so the swap uses the original pair.
            val btnCountry = get(clickedItem)!!
            val mainButtonCountry = get(mainButton)!!

            put(clickedItem!!, mainButtonCountry)
            put(mainButton, btnCountry)
        }

        onCountryChanged.onCountryChanged(btnMap[mainButton]!!.code!!)

        notifyCountryHasChanged()

        collapseContainer()
    }

    private fun getItemByView(v: FloatingActionButton): FabContainer? {
        btnMap.forEach {
            if (it.key.fab == v) {
                return it.key
            }
        }

        return null
    }

    /**
     * Builds each flag URL as `countriesBaseUrl` + code + ".png", so a base of "B/" and the code
     * "arg" give "B/arg.png". A null base or country appends the text "null" instead.
     */
    private fun notifyCountryHasChanged() {
        btnMap.forEach {
            val initConfig = PreferenceUtils.initConfig
            val flagUrl = StringBuilder()
                .append(initConfig?.pilotConfig?.countriesBaseUrl)
                .append(if (it.value != null) it.value!!.code else null)
                .append(".png")
                .toString()

            ImageUtils.loadFitCenter(it.key.fab, flagUrl)

            it.key.text.text = getCountryName(it.value)
        }
    }

    /**
     * A null country yields a null label.
     */
    private fun getCountryName(country: WebviewConfig.LiveDakar?): String? {
        return country?.name
    }
}

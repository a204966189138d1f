/*
 * Scales ViewPager pages by their distance from the centre, shrinking neighbours to a floor and
 * pages further out smaller still.
 */
package com.galvimex.dakar.util

import android.view.View
import androidx.viewpager.widget.ViewPager

class ZoomPageTransformer : ViewPager.PageTransformer {
	override fun transformPage(page: View, position: Float) {
		val absPosition = Math.abs(position)
		// For example position 0.1 gives 0.9, position 0.4 is held at the 0.75 floor, and any
		// position of 1 or more gives 0.25.
		val scaleValue = if (absPosition >= 1) 0.25f else Math.max(MIN_SCALE, 1 - absPosition)
		page.scaleX = scaleValue
		page.scaleY = scaleValue
	}

	companion object {
		const val MIN_SCALE = 0.75f
	}
}

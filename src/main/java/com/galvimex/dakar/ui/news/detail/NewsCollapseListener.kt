/*
 * Callback reporting whether the news view is collapsed.
 */
package com.galvimex.dakar.ui.news.detail

interface NewsCollapseListener {
    fun onCollapse(isCollapsed: Boolean)
}

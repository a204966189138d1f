/*
 * Contract a drawer host implements to receive menu selections, which may be null.
 */
package com.galvimex.dakar.ui.menu

interface NavigationDrawerMenuListener {
    fun closeDrawerMenu()

    fun getDrawerItemMenu(): ItemMenu?

    fun onDrawerMenuItemClicked(itemMenu: ItemMenu?)
}

/*
 * Lists the drawer entries, each pairing a string resource for its label with a drawable for its
 * icon; MenuAdapter reads both when it binds a row. Some entries share a drawable, so the constant
 * itself, not its resources, identifies a choice.
 */
package com.galvimex.dakar.ui.menu

import com.galvimex.dakar.R

/**
 * Declaration order is not display order: DrawerMenuFragment decides which entries appear and in
 * what sequence, and HOME, FAVORITES and NOTIFICATION are served by fixed views, not the list.
 */
enum class ItemMenu(val text: Int, val icon: Int) {
    HOME(R.string.menu_home, R.drawable.ic_menu_home),
    FAVORITES(R.string.menu_favorites, R.drawable.ic_menu_favorites),
    /**
     * The label comes from the preference center title string, not a menu string.
     */
    NOTIFICATION(R.string.preference_center_title, R.drawable.ic_menu_notification),
    NEWS(R.string.menu_news, R.drawable.ic_menu_news),
    LIVE(R.string.menu_live, R.drawable.ic_dakar_map),
    RANKINGS(R.string.menu_rankings, R.drawable.ic_menu_rankings),
    ROUTE(R.string.menu_courses, R.drawable.ic_menu_courses),
    PHOTO_VIDEO(R.string.menu_video, R.drawable.ic_menu_photo),
    PILOTS(R.string.menu_pilots, R.drawable.ic_menu_pilots),
    SOCIAL_HUB(R.string.menu_social_hub, R.drawable.ic_menu_social_hub),
    RACE_WITH_BFGOODRICH(R.string.menu_bfgoodrich, R.drawable.ic_menu_race_with_bgfoodrich),
    MOBILE_GAME(R.string.menu_mobile_game, R.drawable.ic_menu_mobile_game),
    PARTNERS(R.string.menu_partners, R.drawable.ic_menu_partners),
    CREDITS(R.string.menu_credits, R.drawable.ic_menu_credits),
    SPECTATOR(R.string.menu_spectator, R.drawable.ic_menu_specator),
    LIVE_DAKAR(R.string.menu_live_dakar_animations, R.drawable.ic_menu_dakar_live),
    SHOP(R.string.menu_shop, R.drawable.ic_menu_shop),
    SHARE(R.string.menu_share, R.drawable.ic_menu_share),
    TERM_OF_USE(R.string.webview_termsOfUse_title, R.drawable.ic_menu_home),
    PRIVACY_POLICY(R.string.webview_privacyPolicy_title, R.drawable.ic_menu_home),
    /**
     * Reuses the news icon, so only the label tells it apart from NEWS.
     */
    NEWSLETTER(R.string.menu_newsletter, R.drawable.ic_menu_news),
    SSV(R.string.menu_ssv, R.drawable.ic_menu_ssv),
    ENVIRONMENTAL(R.string.menu_environmental, R.drawable.ic_menu_specator),
    CLASSIC(R.string.menu_classic, R.drawable.ic_menu_classic)
}

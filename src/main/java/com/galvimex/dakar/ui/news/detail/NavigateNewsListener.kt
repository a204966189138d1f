/*
 * Callback for moving to another news article.
 */
package com.galvimex.dakar.ui.news.detail

import com.galvimex.dakar.model.news.News

interface NavigateNewsListener {
    fun navigateToNews(news: News)
}

package com.galvimex.dakar.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Shows a web page. JavaScript is on and links open inside the fragment's own web view.
 */
class WebFragment : Fragment() {

    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = WebView(inflater.context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
        webView = this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString(ARG_URL)?.let { webView?.loadUrl(it) }
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    /**
     * Loads the URL in the shown page and returns true; returns false when there is no view yet,
     * so that the caller shows a new fragment instead.
     */
    fun setUrl(url: String): Boolean {
        val view = webView ?: return false
        arguments?.putString(ARG_URL, url)
        view.loadUrl(url)
        return true
    }

    companion object {
        private const val ARG_URL = "url"

        /**
         * A null URL shows an empty page.
         */
        fun newInstance(url: String?): WebFragment = WebFragment().apply {
            arguments = Bundle().apply { putString(ARG_URL, url) }
        }
    }
}

// Stand-in for the maker's Kotlin extensions library, which is not served here: the three
// extensions the app calls (ImageView.load, SimpleDateFormat.parseDateOrNull,
// Fragment.withArguments), written from their call sites.
package com.galvimex.kotlin.extensions

import android.os.Bundle
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Loads [url] into this view through Glide, showing [placeholder] while it loads (and for a null
 * url).
 */
fun ImageView.load(url: String?, @DrawableRes placeholder: Int) {
    Glide.with(this)
        .load(url)
        .placeholder(placeholder)
        .into(this)
}

/**
 * Parses [text] with this format, or returns null when it is null or does not fit the pattern.
 */
fun SimpleDateFormat.parseDateOrNull(text: String?): Date? {
    if (text == null) return null
    return try {
        parse(text)
    } catch (e: ParseException) {
        null
    }
}

/**
 * Gives this fragment a new arguments bundle filled by [block], and returns the fragment.
 */
fun <T : Fragment> T.withArguments(block: Bundle.() -> Unit): T {
    arguments = Bundle().apply(block)
    return this
}

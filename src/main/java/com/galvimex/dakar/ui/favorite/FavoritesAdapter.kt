/*
 * Shows pilots in a RecyclerView, grouped under letter header rows, narrowed either by a name
 * filter or to favorites only, and lets each pilot's star add or remove it from the favorites
 * database. setPilots flattens the container's index into dataList as a header string followed by
 * that letter's matching Pilot rows. getItemViewType tells the rows apart by their runtime type,
 * and getLayoutResId and onBind use that type to pick the layout and binding. favoriteList is
 * shared by the filters, the star icons and the star clicks, and it changes through the favorites
 * setter or after a database call succeeds.
 */
package com.galvimex.dakar.ui.favorite

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import com.galvimex.dakar.R
import com.galvimex.dakar.base.adapter.BaseBindingAdapter
import com.galvimex.dakar.base.adapter.BindableViewHolder
import com.galvimex.dakar.databinding.ListItemFavoritesBinding
import com.galvimex.dakar.databinding.ListItemFavoritesLetterBinding
import com.galvimex.dakar.db.DbUtils
import com.galvimex.dakar.model.pilot.Pilot
import com.galvimex.dakar.model.pilot.PilotContainer
import com.viethoa.RecyclerViewFastScroller
import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import io.github.inflationx.calligraphy3.TypefaceUtils
import io.reactivex.observers.DisposableSingleObserver
import java.util.Locale

class FavoritesAdapter : BaseBindingAdapter(), RecyclerViewFastScroller.BubbleTextGetter {

    companion object {
        const val TYPE_PILOT = 1
        const val TYPE_ALPHABET = 2
    }

    /**
     * Holds the mode from the last setPilots call, which compares against it to skip rebuilding.
     */
    var isFavsOnly = false

    /**
     * Holds only String headers and Pilot rows, because getItemViewType throws for any other type.
     */
    private val dataList = mutableListOf<Any>()
    val data: List<Any> get() = dataList

    private val favoriteList = mutableListOf<String>()
    var favorites: List<String>
        get() = favoriteList
        set(value) {
            favoriteList.clear()
            favoriteList.addAll(value)
            notifyDataSetChanged()
        }

    /**
     * filterListFavoritesOnly reads this field rather than a parameter.
     */
    var filter: String? = null

    private var pilotContainer: PilotContainer? = null

    /**
     * Returns the first character of a header, or of a pilot's last name, for the fast-scroll
     * bubble, so "Smith" gives "S". Returns null for an out-of-range position, an empty string or
     * a null last name.
     */
    override fun getTextToShowInBubble(pos: Int): String? {
        return dataList.getOrNull(pos)?.let {
            when (it) {
                is String -> if (it.isNotEmpty()) it.substring(0, 1) else null
                is Pilot -> it.lastName?.let {
                    if (it.isNotEmpty()) it.substring(0, 1) else null
                }
                else -> null
            }
        }
    }

    fun setPilots(pilotContainer: PilotContainer?, filter: String?, isFavoritesOnly: Boolean) {
        // Rows are rebuilt only when the pilots, the filter or the favorites-only mode change. A
        // call with the same pilots, filter and mode keeps the current rows.
        if (pilotContainer === this.pilotContainer && filter == this.filter && isFavoritesOnly == isFavsOnly) return
        this.pilotContainer = pilotContainer
        isFavsOnly = isFavoritesOnly
        // This must be assigned before the loop below, because filterListFavoritesOnly reads the
        // field.
        this.filter = filter
        dataList.clear()
        // Letters are visited in index order, and a missing letter list counts as empty. A header
        // is added only when at least one pilot survives the filter. For example, index [A, B] in
        // favorites-only mode, where only two A pilots are favorites, gives ["A", pilot, pilot].
        pilotContainer?.index?.forEach { alphabet ->
            val list = pilotContainer.data?.get(alphabet).let {
                if (isFavoritesOnly) filterListFavoritesOnly(it) else filterList(it, filter)
            }
            if (list.isNotEmpty()) {
                dataList.add(alphabet)
                dataList.addAll(list)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Keeps pilots whose number is in favoriteList. A non-empty filter must also appear in the
     * first or last name, ignoring case, and a null name counts as empty.
     */
    private fun filterListFavoritesOnly(pilots: List<Pilot>?): List<Pilot> = (if (filter.isNullOrEmpty()) pilots?.filter { favoriteList.contains(it.number) } else pilots?.filter { favoriteList.contains(it.number) && ((it.firstName ?: "").lowercase(Locale.ENGLISH).contains(filter!!, true) || (it.lastName ?: "").lowercase(Locale.ENGLISH).contains(filter!!, true)) }).orEmpty()

    /**
     * With no filter every pilot is kept. Otherwise the match is a case-insensitive substring, so
     * "mar" matches "Martin".
     */
    private fun filterList(pilots: List<Pilot>?, filter: String?): List<Pilot> = if (filter.isNullOrEmpty()) pilots.orEmpty() else pilots?.filter { (it.firstName ?: "").lowercase(Locale.ENGLISH).contains(filter, true) || (it.lastName ?: "").lowercase(Locale.ENGLISH).contains(filter, true) }.orEmpty()

    private fun isFavorite(pilot: Pilot): Boolean {
        return favoriteList.contains(pilot.number)
    }

    override fun getItemViewType(position: Int): Int = when (val item = getItem(position)) {
        is String -> TYPE_ALPHABET // alphabet
        is Pilot -> TYPE_PILOT // pilot
        else -> throw IllegalArgumentException("Unknown type for item $item")
    }

    override fun getLayoutResId(viewType: Int) = when (viewType) {
        TYPE_ALPHABET -> R.layout.list_item_favorites_letter
        TYPE_PILOT -> R.layout.list_item_favorites
        else -> throw IllegalArgumentException("Unknown type $viewType")
    }

    override fun onBind(holder: BindableViewHolder<*>, position: Int) {
        val context = holder.context
        when (holder.itemViewType) {
            TYPE_PILOT -> {
                val pilot = getItem(position) as Pilot
                (holder.bindings as ListItemFavoritesBinding).apply {
                    // The click chooses delete or insert from this value, captured at bind time.
                    // The rebind after a successful call captures the new state.
                    val favorite = isFavorite(pilot)
                    star.setImageResource(if (favorite) R.drawable.star else R.drawable.star_outline)
                    star.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // A pilot with no number can't be toggled.
                            val number = pilot.number ?: return
                            if (favorite) {
                                DbUtils.deleteFavoriteObservable(context, number).subscribeWith(object : DisposableSingleObserver<Long>() {
                                    override fun onSuccess(t: Long) {
                                        // The list changes only when the database result is
                                        // positive. A result of 0 or an error leaves the star as
                                        // it was.
                                        if (t > 0) {
                                            favoriteList.remove(number)
                                            // Uses the holder's position at callback time, since
                                            // rows may have moved since binding.
                                            notifyItemChanged(holder.adapterPosition)
                                        }
                                    }

                                    override fun onError(e: Throwable) {
                                    }
                                })
                            } else {
                                DbUtils.insertFavoriteObservable(context, pilot).subscribeWith(object : DisposableSingleObserver<Long>() {
                                    override fun onSuccess(t: Long) {
                                        if (t > 0) {
                                            favoriteList.add(number)
                                            notifyItemChanged(holder.adapterPosition)
                                        }
                                    }

                                    override fun onError(e: Throwable) {
                                    }
                                })
                            }
                        }
                    })
                    val nameText = SpannableStringBuilder().append(pilot.firstName)
                            .append(" ")
                            .append(pilot.lastName)
                    // The bold span runs from the end of the first name to the end of the text.
                    // For "Ana Lopez" it covers characters 3 to 9, which is " Lopez".
                    nameText.setSpan(CalligraphyTypefaceSpan(
                            TypefaceUtils.load(context.assets, context.getString(R.string.font_path_bold))),
                            pilot.firstName?.length ?: 0, nameText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    name.text = nameText
                }
            }
            TYPE_ALPHABET -> {
                val alphabet = getItem(position) as String
                (holder.bindings as ListItemFavoritesLetterBinding).apply {
                    name.text = alphabet
                }
            }
        }
    }

    /**
     * Throws for an out-of-range position, unlike the getOrNull lookup in getTextToShowInBubble.
     */
    fun getItem(position: Int): Any = dataList[position]

    override fun getItemCount() = dataList.size
}

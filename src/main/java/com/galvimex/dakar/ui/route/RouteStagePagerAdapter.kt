/*
 * Builds one card per extended route for the ViewPager in RouteFragment. Each card is inflated
 * straight into the container, and its root view is returned as the page key. A card shows the
 * stage name, endpoints and date, an optional news or video summary row and an optional winner
 * row. Its taps open the news, video and route detail screens. RouteFragment also uses getRoute
 * and getRoutePosition to translate between pager indexes and routes.
 */
package com.galvimex.dakar.ui.route

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.viewpager.widget.PagerAdapter

import com.galvimex.dakar.R
import com.galvimex.dakar.databinding.ListItemRouteStageBinding
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.model.route.Route
import com.galvimex.dakar.model.route.detail.ExtendedRoute
import com.galvimex.dakar.ui.multimedia.dailymotion.DailyMotionActivity
import com.galvimex.dakar.ui.news.detail.NewsDetailsActivity
import com.galvimex.dakar.ui.route.detail.RouteDetailActivity
import com.galvimex.dakar.util.AppUtils

import java.util.Date

class RouteStagePagerAdapter(val category: DakarCategory, val routes: List<ExtendedRoute>): PagerAdapter() {

    override fun getCount(): Int {
        return routes.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val extendedRoute = routes[position]
        val route = extendedRoute.route
        val context = container.context
        val binding = ListItemRouteStageBinding.inflate(LayoutInflater.from(context), container, true)
        val root = binding.root
        root.tag = position

        // Stages dated after now get a white background; stages already run use the light brown
        // one.
        val bgColor = ContextCompat.getColor(context,
                if (route.date.after(Date())) R.color.white else R.color.app_brown_ultra_light)
        binding.routeContainer.setBackgroundColor(bgColor)

        binding.stageName.text = route.getName(context)
        binding.departure.text = route.departure
        binding.arrival.text = route.arrival
        binding.date.text = AppUtils.getDateFormat().format(route.date)

        // News and video
        val hasNews = extendedRoute.news != null
        val hasVideo = extendedRoute.videoId != null
        // The summary row disappears entirely when there is neither news nor video; otherwise only
        // the available buttons show.
        binding.resumeContainer.isGone = !hasNews && !hasVideo
        binding.resumeText.isVisible = hasNews
        binding.resumeVideo.isVisible = hasVideo

        binding.resumeText.setOnClickListener {
            extendedRoute.news?.let {
                context.startActivity(NewsDetailsActivity
                        .getLaunchIntent(context, listOf(it), 0))
            }
        }
        binding.resumeVideo.setOnClickListener {
            it.context.startActivity(DailyMotionActivity
                    .getLaunchIntent(it.context, extendedRoute.videoId))
        }

        //Winner
        if (!TextUtils.isEmpty(route.lastName)) {
            // A winner is shown only when a last name is present, with the pilot number rendered
            // as, for example, "12 |" before the name.
            binding.pilotNumber.text = "${route.pilotNumber} |"
            binding.pilotName.text = route.lastName
            binding.separator.isVisible = true
            binding.winnerContainer.isVisible = true
        } else {
            binding.separator.isGone = true
            binding.winnerContainer.isGone = true
        }

        // Tapping anywhere else on the card opens the stage detail for this route in the adapter's
        // category.
        root.setOnClickListener {
            context.startActivity(RouteDetailActivity.getLaunchIntent(context,
                    route.id ?: "", category))
        }

        return root
    }

    /**
     * Returns null for an index outside the list instead of throwing.
     */
    fun getRoute(position: Int): Route? {
        return routes.getOrNull(position)?.route
    }

    /**
     * Matches routes by stage number and returns the first matching index, or 0 when nothing
     * matches.
     */
    fun getRoutePosition(r: Route?): Int {
        routes.forEachIndexed { index, route ->
            if (r?.stageNumber == route.route.stageNumber) {
                return index
            }
        }
        return 0
    }

    /**
     * This works because instantiateItem returns the inflated root view itself, which
     * isViewFromObject compares by equality.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }
}

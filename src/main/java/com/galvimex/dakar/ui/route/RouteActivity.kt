/*
 * Shows a zoomable map image above a pager with one route fragment per category, with swiping
 * turned off. `onCreate` loads the config, hooks the pager listener and sets up the map. In
 * `initDakarMap`, Glide loads the drawable, and when it is ready the zoom limits and the aspect
 * factors `xMult`/`yMult` are set. A route reported through `onRouteSelectChanged` is looked up as
 * a map point, and after a delay `scrollTo` pans to it and then zooms. `attacher` must exist
 * before any scroll, and the aspect factors stay 1 until the image has loaded.
 */
package com.galvimex.dakar.ui.route

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.DakarPhotoViewAttacher
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BasePagerDrawerActivity
import com.galvimex.dakar.model.init.InitConfig
import com.galvimex.dakar.model.init.RoutePoint
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.model.route.Route
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.XitiTracker

class RouteActivity : BasePagerDrawerActivity(), RouteSelectChangeListener {
    val image by lazy {
        findViewById<ImageView>(R.id.dakar_map)
    }
    var currentRoute: Route? = null

    /**
     * Aspect-correction factors that start at 1; on image load, only one of the two is changed.
     */
    private var xMult = 1f
    private var yMult = 1f

    private var config: InitConfig? = null
    /**
     * Indexes `AppUtils.categories`, the same list the pager adapter is built from, so page
     * positions match categories.
     */
    private val onPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            XitiTracker.hitParcoursPage(AppUtils.categories[position])
            setCurrentCategory(AppUtils.categories[position])
        }
    }

    override fun getLayoutId() = R.layout.activity_routes

    /**
     * A null route is ignored and `currentRoute` is kept. If the config or the stage point is
     * missing, the point is null and no scroll happens.
     */
    override fun onRouteSelectChanged(route: Route?) {
        route?.let {
            currentRoute = it
            val point = config?.route?.findPoint(it.stageNumber)
            scrollToPosition(point)
        }
    }

    override fun createPagerAdapter() =
        RoutesPagerAdapter(applicationContext, supportFragmentManager, AppUtils.categories)


    override fun getDrawerItemMenu() = ItemMenu.ROUTE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        config = DakarApi.initConfig
        viewPager.enableSwipe = false
        viewPager.addOnPageChangeListener(onPageChangeListener)
        initDakarMap()

        XitiTracker.hitParcoursPage(AppUtils.categories[0])
    }

    private fun scrollToPosition(point: RoutePoint?) {
        // The lambda runs 200 ms later on the view's message queue; a null point does nothing at
        // that time.
        image.postDelayed({ point?.let { scrollTo(it.x, it.y, true) } }, 200)
    }

    /**
     * Takes normalized map coordinates and stretches them around the centre: x' =
     * (mult·(2x−1)+1)/2. For example, with xMult 1.5, x 0.6 becomes (1.5·0.2+1)/2 = 0.65, while
     * 0.5 always stays 0.5.
     */
    private fun scrollTo(xOld: Float, yOld: Float, animate: Boolean) {
        val xImage = xMult * (2 * xOld - 1) + 1
        val yImage = yMult * (2 * yOld - 1) + 1
        val xImageTo = xImage / 2
        val yImageTo = yImage / 2
        // Worked offset: with a view 1000 wide and `displayRect.left` −200, the view centre is 700
        // into the drawn image. A target of 0.65 on an image 1400 wide is 910, so the drag is −210
        // and the image moves left.
        val displayRect = attacher.displayRect

        // Get the Center Point of the ImageView
        val imageViewCenterX = image.width / 2 - displayRect.left
        val imageViewCenterY = image.height / 2 - displayRect.top

        // Scale it by the Given Scaling Amount
        val scaledHorizontalCenter = xImageTo * displayRect.width()
        val scaledVerticalCenter = yImageTo * displayRect.height()

        // Calculate the offsets to be made
        val needDragByX = imageViewCenterX - scaledHorizontalCenter
        val needDragByY = imageViewCenterY - scaledVerticalCenter

        if (animate) {
            val animator = ValueAnimator.ofFloat(0f, 1f)
            // Each frame drags only the fraction gained since the last frame, so all frame drags
            // add up to the full offset.
            var lastValue = 0f

            animator.addUpdateListener {
                val newValue = it.animatedValue as Float
                val dragByX = needDragByX * (newValue - lastValue)
                val dragByY = needDragByY * (newValue - lastValue)
                attacher.onDrag(dragByX, dragByY)
                lastValue = newValue
            }

            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)

                    // The zoom pivot uses coordinates computed before the pan began.
                    attacher.setScale(
                        ZOOM_MEDIUM,
                        scaledHorizontalCenter,
                        scaledVerticalCenter,
                        true
                    )
                }
            })

            animator.duration = 500
            animator.start()
        } else {
            // Without animation, a single drag is done and no zoom follows.
            attacher.onDrag(needDragByX, needDragByY)
        }
    }

    /**
     * Assigned in `initDakarMap` from `onCreate`; reading it earlier throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var attacher: DakarPhotoViewAttacher

    private fun initDakarMap() {
        attacher = DakarPhotoViewAttacher(image)

        // The drawable goes through Glide with a centre crop and no memory caching.
        Glide.with(image.context).load(
            ContextCompat.getDrawable(
                image.context,
                R.drawable.dakar_map_2021
            )
        )
            .apply(RequestOptions.centerCropTransform().skipMemoryCache(true))
            .listener(object : RequestListener<Drawable> {
                // Returning false leaves failure handling to Glide's default behaviour.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean = false

                // Returning true tells Glide not to set the resource on the target itself, which
                // is why the drawable is set by hand here.
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    image.setImageDrawable(resource)
                    attacher.minimumScale = ZOOM_MIN
                    attacher.maximumScale = ZOOM_MAX
                    // Falls back to 0.5625 when the config gives no map ratio.
                    val dakarMapRatio: Float = config?.route?.mapRatio ?: 0.5625f
                    // The view's aspect ratio divided by the map's. A 1080×1920 view gives
                    // 0.5625/0.5625 = 1, so xMult = 1. A square view gives about 1.78, so yMult
                    // becomes 1.78.
                    val ratio =
                        (image.measuredWidth.toFloat() / image.measuredHeight) / dakarMapRatio

                    if (ratio > 1.0f) {
                        yMult = ratio
                    } else {
                        xMult = 1.0f / ratio
                    }
                    return true
                }
            }).into(image)
    }

    /**
     * Creates one `RouteFragment` per category and takes page titles from each category's label.
     */
    class RoutesPagerAdapter(
        context: Context,
        fm: FragmentManager,
        private val categories: List<DakarCategory>
    ) : FragmentStatePagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {
        private val appContext = context.applicationContext

        override fun getItem(position: Int) =
            RouteFragment.newInstance(categories[position])

        override fun getCount() = categories.size

        override fun getPageTitle(position: Int) =
            appContext.getString(categories[position].labelId)

        /**
         * POSITION_NONE makes the pager rebuild every fragment on each data-set change.
         */
        override fun getItemPosition(obj: Any) = POSITION_NONE
    }

    companion object {
        @JvmStatic
        fun getLaunchIntent(context: Context) =
            Intent(context, RouteActivity::class.java)

        private var ZOOM_MIN = 1.0f
        const val ZOOM_MAX = 3.0f
        const val INITIAL_X = 0.52f
        const val INITIAL_Y = 0.48f
        const val ZOOM_MEDIUM = 2.2f
    }
}

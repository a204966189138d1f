/*
 * Wraps a Retrofit service whose calls return raw response strings, and turns each string into
 * model objects with one shared Gson instance, exposing every call as an RxJava Single. The
 * service is built lazily on first use, with an OkHttp client that carries two interceptors and
 * whatever DakarApi adds to the builder, and its calls are subscribed on the io scheduler. Many
 * methods pass the current AppUtils.locale and map the body through a single container class. A
 * few combine calls: pilots are grouped into teams, and extended routes zip route stages with
 * summary news and playlist videos, using empty lists when the news or video call fails.
 */
package com.galvimex.dakar.api.thefanclub

import android.content.Context

import com.google.gson.Gson
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.model.home.HomeMediaContainer
import com.galvimex.dakar.model.home.HomeMediaItem
import com.galvimex.dakar.model.image.Gallery
import com.galvimex.dakar.model.image.Image
import com.galvimex.dakar.model.image.PhotoList
import com.galvimex.dakar.model.news.News
import com.galvimex.dakar.model.news.NewsContainer
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.model.pilot.PilotContainer
import com.galvimex.dakar.model.pilot.PilotTeam
import com.galvimex.dakar.model.ranking.RankingContainer
import com.galvimex.dakar.model.ranking.RankingItem
import com.galvimex.dakar.model.ranking.withdrawals.WithdrawalsContainer
import com.galvimex.dakar.model.ranking.withdrawals.WithdrawalsItem
import com.galvimex.dakar.model.route.Route
import com.galvimex.dakar.model.route.RouteContainer
import com.galvimex.dakar.model.route.detail.ExtendedRoute
import com.galvimex.dakar.model.route.detail.RouteDetailContainer
import com.galvimex.dakar.model.route.detail.RouteDetailData
import com.galvimex.dakar.model.stage.StageContainer
import com.galvimex.dakar.model.video.DmVideoContainer
import com.galvimex.dakar.model.video.Video
import com.galvimex.dakar.model.video.VideosContainer
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.isSummaryForRoute
import com.galvimex.signretrofit.NetcoCurlInterceptor
import com.readystatesoftware.chuck.ChuckInterceptor

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class TheFanClubApiManager(val context: Context) {

    /**
     * Built on first access rather than in the constructor, so the client setup and the base URL
     * lookup happen only once a request is actually made.
     */
    private val theFanClubService: TheFanClubApiService by lazy {
        createTheFanClubService()
    }

    /**
     * Shared by every mapper below, because the scalars converter hands each response over as a
     * plain String and parsing happens here.
     */
    val gson = Gson()

    private fun createTheFanClubService(): TheFanClubApiService {
        val interceptor = NetcoCurlInterceptor.Builder().enableBaseLogging(false).build()

        val httpClient = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(ChuckInterceptor(context))
        // Called before httpClient.build(), so anything it sets on the builder reaches the client
        // that Retrofit uses.
        DakarApi.createCacheForOkHTTP(httpClient)

        return Retrofit.Builder()
            .baseUrl(context.getString(R.string.thefanclub_base_url))
            .client(httpClient.build())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
            .create(TheFanClubApiService::class.java)
    }

    /**
     * The category Int is sent as its decimal string, so the default 0 goes out as "0"; this
     * differs from getSummaryNews only in the filter string passed as the second argument.
     */
    fun getNewsList(page: Int, count: Int, category: Int = 0): Single<List<News>> {
        return theFanClubService.getNews(AppUtils.locale, "1,10", count, page, category.toString())
            .map {
                gson.fromJson(it, NewsContainer::class.java).newsList
            }
    }

    /**
     * Private, and used in this class only by getExtendedRoutes.
     */
    private fun getSummaryNews(page: Int, count: Int, category: Int = 0): Single<List<News>> {
        return theFanClubService.getNews(AppUtils.locale, "2", count, page, category.toString())
            .map {
                gson.fromJson(it, NewsContainer::class.java).newsList
            }
    }

    fun getInterviews(page: Int, count: Int): Single<List<News>> {
        return theFanClubService.getInterviews(AppUtils.locale, count, page).map {
            gson.fromJson(it, NewsContainer::class.java).newsList
        }
    }

    fun getPhotosByGallery(galleryId: String, page: Int): Single<List<Image>> {
        return theFanClubService.getPhotosByGallery(galleryId, "18", page.toString())
            .map { gson.fromJson(it, PhotoList::class.java).images }
    }

    /**
     * The getter builds a new Single on each read, so every access issues its own request once
     * subscribed.
     */
    val listGalleries: Single<Gallery>
        get() = theFanClubService.getListGalleries(AppUtils.locale).map {
            gson.fromJson(it, Gallery::class.java)
        }


    fun getDailyMotionVideos(stage: String): Single<List<Video>> {
        return theFanClubService.getDailymotionVideos(AppUtils.locale, stage)
            .map { gson.fromJson(it, VideosContainer::class.java).videoList }
    }

    val homeMediaItems: Single<List<HomeMediaItem>>
        get() = theFanClubService.getHeaderHome(AppUtils.locale)
            .map { gson.fromJson(it, HomeMediaContainer::class.java).items }

    val filterStages: Single<StageContainer>
        get() = theFanClubService.getFilterStages(AppUtils.locale).map {
            gson.fromJson(it, StageContainer::class.java)
        }

    fun getPilots(category: Int): Single<PilotContainer> {
        return theFanClubService.getPilots(category).map {
            gson.fromJson(it, PilotContainer::class.java)
        }
    }

    /**
     * Pilots are folded into a HashMap keyed by number: a team is looked up by pilot.number but
     * stored under the new team's own number, so grouping depends on those two being equal. Teams
     * whose pilot is null are dropped, the rest are sorted by AppUtils.getNumber of the team
     * number, and the result is copied into a mutable list.
     */
    fun getPilotTeams(category: Int): Single<List<PilotTeam>> {
        return getPilots(category)
            .map { pilotContainer ->
                pilotContainer.pilots.fold(
                    HashMap<String?, PilotTeam>()
                ) { map, pilot ->
                    val team = map[pilot.number] ?: PilotTeam(pilot).also {
                        map[it.number] = it
                    }
                    // Every pilot, including the one that just created the team, is passed to
                    // addPilot.
                    team.addPilot(pilot)
                    map
                }.values
                    .filter { it.pilot != null }
                    .sortedBy { AppUtils.getNumber(it.number) }
                    .fold(mutableListOf<PilotTeam>()) { list, team ->
                        list.add(team)
                        list
                    }
            }
    }

    /**
     * merge subscribes to both requests at once, so the teams of the two categories arrive in
     * response order and are not re-sorted; a failure in either request fails the combined Single.
     * If category is 6, the same teams are fetched twice and both copies are kept.
     */
    fun getAllPilots(category: Int): Single<List<PilotTeam>> {
        // Teams of the requested category are merged with those of category 6
        return Observable.merge(listOf(category, 6).map {
            getPilotTeams(it).toObservable()
        })
            .flatMap {
                Observable.fromIterable(it)
            }
            .toList()
    }

    fun getRouteStages(category: Int): Single<RouteContainer> {
        return theFanClubService.getRouteStages(AppUtils.locale, category).map {
            gson.fromJson(it, RouteContainer::class.java)
        }
    }

    /**
     * Same request as getRouteStages, but only the routes list is returned.
     */
    fun getRouteStagesFiltered(category: Int): Single<List<Route>> {
        return theFanClubService.getRouteStages(AppUtils.locale, category)
            .map {
                gson.fromJson(it, RouteContainer::class.java).routes
            }
    }

    fun getRankings(
        category: Int,
        stageId: String?,
        page: Int,
        limit: Int
    ): Single<List<RankingItem>> {
        return theFanClubService.getRankings(category, stageId, page, limit)
            .map {
                // A missing rankings field becomes an empty list, so subscribers receive a list
                // rather than null.
                gson.fromJson(it, RankingContainer::class.java).rankings ?: emptyList()
            }
    }

    fun getRankingsWithdrawals(
        category: Int
    ): Single<List<WithdrawalsItem>> {
        return theFanClubService.getRankingsWithdrawals(category)
            .map {
                gson.fromJson(it, WithdrawalsContainer::class.java).rankings ?: emptyList()
            }
    }


    fun getRouteStageDetail(stageId: String?): Single<RouteDetailData> {
        return theFanClubService.getRouteStageDetail(stageId, AppUtils.locale)
            .map {
                gson.fromJson(it, RouteDetailContainer::class.java).routeData
            }
    }

    /**
     * zip emits only after all three sources succeed; a failure in the route stages call fails the
     * whole result, while news and video failures are replaced by empty lists. For each route, the
     * first news item whose fkStageId equals route.stringNum is attached, along with the id of the
     * first video that isSummaryForRoute accepts. For example, with routes "1" and "2" and a
     * single news item whose fkStageId is "2", route "1" gets null news and route "2" gets that
     * item.
     */
    fun getExtendedRoutes(category: Int): Single<List<ExtendedRoute>> {
        return Single.zip(getRouteStagesFiltered(category), getSummaryNews(
            1,
            20,
            category
        )
            .onErrorResumeNext {
                Single.just(emptyList())
            }, getRouteVideos(), Function3<List<Route>, List<News>, List<Video>, List<ExtendedRoute>> { routes, news, videos ->
            routes.map { route ->
                ExtendedRoute(
                    route,
                    news.find { it.fkStageId == route.stringNum },
                    videos.find {
                        it.isSummaryForRoute(
                            route,
                            DakarCategory.getCategory(category)?.dmTag
                        )
                    }?.id
                )
            }
        })
    }

    fun getRouteVideos(): Single<List<Video>> {
        // When videoSummaries is null, the string template puts the text null into the playlist
        // path.
        val playlistId = DakarApi.initConfig.videoSummaries?.videoId
        // Asks for page 1 with at most 100 videos, most recent first, and only the id and tags
        // fields.
        val url =
            context.getString(R.string.dailymotion_api_url) + "playlist/$playlistId/videos?fields=id,tags&sort=recent&page=1&limit=100"
        return theFanClubService.getContentByUrl(url)
            .map {
                gson.fromJson(it, DmVideoContainer::class.java).videoList
            }
            .onErrorResumeNext {
                Single.just(emptyList())
            }
    }


    /**
     * The acceptance flags are sent as their decimal strings, and the response body is returned as
     * the raw String without any parsing.
     */
    fun userSubscription(
        email: String,
        language: String = "",
        newsletterAcceptance: Int,
        partnersAcceptance: Int
    ):
            Single<String> {
        return theFanClubService.userSubscription(
            email,
            language,
            newsletterAcceptance.toString(),
            partnersAcceptance.toString()
        )
    }

}

/*
 * Resolves Android data binding objects for the app's 29 bindable layouts. A caller passes a
 * layout resource ID and an inflated root view. getDataBinder turns the resource ID into a private
 * sequential code through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag against the
 * expected "layout/<name>_0" string, and builds the matching binding class. getLayoutId works in
 * the other direction, from a tag string to the resource ID, through the InnerLayoutIdLookup
 * table, and convertBrIdToString names property IDs through InnerBrLookup. The tables and the
 * switch must list the same layouts, or the two directions disagree.
 */
package com.galvimex.dakar;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galvimex.dakar.databinding.ListItemAdBindingImpl;
import com.galvimex.dakar.databinding.ListItemFabCountryBindingImpl;
import com.galvimex.dakar.databinding.ListItemFavoritesBindingImpl;
import com.galvimex.dakar.databinding.ListItemFavoritesLetterBindingImpl;
import com.galvimex.dakar.databinding.ListItemHomeCounterBindingImpl;
import com.galvimex.dakar.databinding.ListItemMenuBindingImpl;
import com.galvimex.dakar.databinding.ListItemNewsBindingImpl;
import com.galvimex.dakar.databinding.ListItemNewsDetailBannerBindingImpl;
import com.galvimex.dakar.databinding.ListItemNewsDetailContentBindingImpl;
import com.galvimex.dakar.databinding.ListItemNewsDetailOtherBindingImpl;
import com.galvimex.dakar.databinding.ListItemNewsDetailRelatedTitleBindingImpl;
import com.galvimex.dakar.databinding.ListItemNewsDetailSubtitleBindingImpl;
import com.galvimex.dakar.databinding.ListItemNewsDetailTitleBindingImpl;
import com.galvimex.dakar.databinding.ListItemNotificationItemBigBindingImpl;
import com.galvimex.dakar.databinding.ListItemNotificationItemBindingImpl;
import com.galvimex.dakar.databinding.ListItemNotificationItemSmallBindingImpl;
import com.galvimex.dakar.databinding.ListItemNotificationTitleBindingImpl;
import com.galvimex.dakar.databinding.ListItemPhotoAlbumBindingImpl;
import com.galvimex.dakar.databinding.ListItemPhotoListBindingImpl;
import com.galvimex.dakar.databinding.ListItemPilotBindingImpl;
import com.galvimex.dakar.databinding.ListItemRankingBindingImpl;
import com.galvimex.dakar.databinding.ListItemRouteStageBindingImpl;
import com.galvimex.dakar.databinding.ListItemSocialBindingImpl;
import com.galvimex.dakar.databinding.ListItemStageBindingImpl;
import com.galvimex.dakar.databinding.ListItemVideoBindingImpl;
import com.galvimex.dakar.databinding.SpinnerItemRouteBindingImpl;
import com.galvimex.dakar.databinding.SpinnerItemRouteDropdownBindingImpl;
import com.galvimex.dakar.databinding.SpinnerItemStageBindingImpl;
import com.galvimex.dakar.databinding.SpinnerItemStageDropdownBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the androidx DataBinderMapper contract through static tables only, so every instance
 * reads the same lookups and keeps no fields of its own.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private codes run from 1 to 29 with no gaps, and none is 0. SparseIntArray.get returns 0 for
   * an absent key, and getDataBinder treats 0 as an unregistered layout. Adding a layout needs
   * four matching pieces: a new code here, a put in the static block, a switch case, and a tag
   * entry in InnerLayoutIdLookup.
   */
  private static final int LAYOUT_LISTITEMAD = 1;

  private static final int LAYOUT_LISTITEMFABCOUNTRY = 2;

  private static final int LAYOUT_LISTITEMFAVORITES = 3;

  private static final int LAYOUT_LISTITEMFAVORITESLETTER = 4;

  private static final int LAYOUT_LISTITEMHOMECOUNTER = 5;

  private static final int LAYOUT_LISTITEMMENU = 6;

  private static final int LAYOUT_LISTITEMNEWS = 7;

  private static final int LAYOUT_LISTITEMNEWSDETAILBANNER = 8;

  private static final int LAYOUT_LISTITEMNEWSDETAILCONTENT = 9;

  private static final int LAYOUT_LISTITEMNEWSDETAILOTHER = 10;

  private static final int LAYOUT_LISTITEMNEWSDETAILRELATEDTITLE = 11;

  private static final int LAYOUT_LISTITEMNEWSDETAILSUBTITLE = 12;

  private static final int LAYOUT_LISTITEMNEWSDETAILTITLE = 13;

  private static final int LAYOUT_LISTITEMNOTIFICATIONITEM = 14;

  private static final int LAYOUT_LISTITEMNOTIFICATIONITEMBIG = 15;

  private static final int LAYOUT_LISTITEMNOTIFICATIONITEMSMALL = 16;

  private static final int LAYOUT_LISTITEMNOTIFICATIONTITLE = 17;

  private static final int LAYOUT_LISTITEMPHOTOALBUM = 18;

  private static final int LAYOUT_LISTITEMPHOTOLIST = 19;

  private static final int LAYOUT_LISTITEMPILOT = 20;

  private static final int LAYOUT_LISTITEMRANKING = 21;

  private static final int LAYOUT_LISTITEMROUTESTAGE = 22;

  private static final int LAYOUT_LISTITEMSOCIAL = 23;

  private static final int LAYOUT_LISTITEMSTAGE = 24;

  private static final int LAYOUT_LISTITEMVIDEO = 25;

  private static final int LAYOUT_SPINNERITEMROUTE = 26;

  private static final int LAYOUT_SPINNERITEMROUTEDROPDOWN = 27;

  private static final int LAYOUT_SPINNERITEMSTAGE = 28;

  /**
   * The highest code, 29, matches the initial capacities given to both tables. Those capacities
   * are sizing hints only, so a 30th entry would still be stored after the backing arrays grow.
   */
  private static final int LAYOUT_SPINNERITEMSTAGEDROPDOWN = 29;

  /**
   * Keys are R.layout resource IDs and values are the private codes above. The static block fills
   * it once when the class is initialized, and the shown code only reads it after that.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(29);

  static {
    // Each put pairs one layout resource with its code, for example R.layout.list_item_ad with 1.
    // A repeated resource key would overwrite the earlier code and leave that code's switch case
    // unreachable.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_ad, LAYOUT_LISTITEMAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_fab_country, LAYOUT_LISTITEMFABCOUNTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_favorites, LAYOUT_LISTITEMFAVORITES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_favorites_letter, LAYOUT_LISTITEMFAVORITESLETTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_home_counter, LAYOUT_LISTITEMHOMECOUNTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_menu, LAYOUT_LISTITEMMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_news, LAYOUT_LISTITEMNEWS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_news_detail_banner, LAYOUT_LISTITEMNEWSDETAILBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_news_detail_content, LAYOUT_LISTITEMNEWSDETAILCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_news_detail_other, LAYOUT_LISTITEMNEWSDETAILOTHER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_news_detail_related_title, LAYOUT_LISTITEMNEWSDETAILRELATEDTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_news_detail_subtitle, LAYOUT_LISTITEMNEWSDETAILSUBTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_news_detail_title, LAYOUT_LISTITEMNEWSDETAILTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_notification_item, LAYOUT_LISTITEMNOTIFICATIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_notification_item_big, LAYOUT_LISTITEMNOTIFICATIONITEMBIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_notification_item_small, LAYOUT_LISTITEMNOTIFICATIONITEMSMALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_notification_title, LAYOUT_LISTITEMNOTIFICATIONTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_photo_album, LAYOUT_LISTITEMPHOTOALBUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_photo_list, LAYOUT_LISTITEMPHOTOLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_pilot, LAYOUT_LISTITEMPILOT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_ranking, LAYOUT_LISTITEMRANKING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_route_stage, LAYOUT_LISTITEMROUTESTAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_social, LAYOUT_LISTITEMSOCIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_stage, LAYOUT_LISTITEMSTAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_video, LAYOUT_LISTITEMVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.spinner_item_route, LAYOUT_SPINNERITEMROUTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.spinner_item_route_dropdown, LAYOUT_SPINNERITEMROUTEDROPDOWN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.spinner_item_stage, LAYOUT_SPINNERITEMSTAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.spinner_item_stage_dropdown, LAYOUT_SPINNERITEMSTAGEDROPDOWN);
  }

  /**
   * Builds the binding for a layout with a single root view. An unknown resource ID yields null
   * rather than an error, so a caller can try other mappers. A known ID either returns a new
   * binding or throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.list_item_news gives 7, while a resource ID that the static block never
    // put gives 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read before the switch, so any registered layout whose root view has no tag
      // fails here with a RuntimeException, whichever layout it is.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case calls equals on a fixed string literal, so a tag that is not a String fails the
      // match and reaches the IllegalArgumentException instead of causing a ClassCastException.
      switch(localizedLayoutId) {
        case  LAYOUT_LISTITEMAD: {
          // Example: a view tagged "layout/list_item_ad_0" with layoutId R.layout.list_item_ad
          // yields a ListItemAdBindingImpl. The trailing _0 is part of the exact match, so a tag
          // with any other suffix is rejected.
          if ("layout/list_item_ad_0".equals(tag)) {
            return new ListItemAdBindingImpl(component, view);
          }
          // A tag that is non-null but wrong, such as the tag of another layout, is reported with
          // the received value so the mismatch can be traced.
          throw new IllegalArgumentException("The tag for list_item_ad is invalid. Received: " + tag);
        }
        // Every case has the same shape: the literal embeds the layout file name. Renaming a
        // layout file means changing this literal, the thrown message and the InnerLayoutIdLookup
        // key together.
        case  LAYOUT_LISTITEMFABCOUNTRY: {
          if ("layout/list_item_fab_country_0".equals(tag)) {
            return new ListItemFabCountryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_fab_country is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMFAVORITES: {
          if ("layout/list_item_favorites_0".equals(tag)) {
            return new ListItemFavoritesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_favorites is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMFAVORITESLETTER: {
          if ("layout/list_item_favorites_letter_0".equals(tag)) {
            return new ListItemFavoritesLetterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_favorites_letter is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMHOMECOUNTER: {
          if ("layout/list_item_home_counter_0".equals(tag)) {
            return new ListItemHomeCounterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_home_counter is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMMENU: {
          if ("layout/list_item_menu_0".equals(tag)) {
            return new ListItemMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMNEWS: {
          if ("layout/list_item_news_0".equals(tag)) {
            return new ListItemNewsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_news is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMNEWSDETAILBANNER: {
          if ("layout/list_item_news_detail_banner_0".equals(tag)) {
            return new ListItemNewsDetailBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_news_detail_banner is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMNEWSDETAILCONTENT: {
          if ("layout/list_item_news_detail_content_0".equals(tag)) {
            return new ListItemNewsDetailContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_news_detail_content is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMNEWSDETAILOTHER: {
          if ("layout/list_item_news_detail_other_0".equals(tag)) {
            return new ListItemNewsDetailOtherBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_news_detail_other is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMNEWSDETAILRELATEDTITLE: {
          if ("layout/list_item_news_detail_related_title_0".equals(tag)) {
            return new ListItemNewsDetailRelatedTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_news_detail_related_title is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMNEWSDETAILSUBTITLE: {
          if ("layout/list_item_news_detail_subtitle_0".equals(tag)) {
            return new ListItemNewsDetailSubtitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_news_detail_subtitle is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMNEWSDETAILTITLE: {
          if ("layout/list_item_news_detail_title_0".equals(tag)) {
            return new ListItemNewsDetailTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_news_detail_title is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMNOTIFICATIONITEM: {
          if ("layout/list_item_notification_item_0".equals(tag)) {
            return new ListItemNotificationItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_notification_item is invalid. Received: " + tag);
        }
        // The three notification item layouts (plain, big and small) each have their own code, tag
        // and binding class. A view tagged for one of them is rejected by the cases of the other
        // two.
        case  LAYOUT_LISTITEMNOTIFICATIONITEMBIG: {
          if ("layout/list_item_notification_item_big_0".equals(tag)) {
            return new ListItemNotificationItemBigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_notification_item_big is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMNOTIFICATIONITEMSMALL: {
          if ("layout/list_item_notification_item_small_0".equals(tag)) {
            return new ListItemNotificationItemSmallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_notification_item_small is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMNOTIFICATIONTITLE: {
          if ("layout/list_item_notification_title_0".equals(tag)) {
            return new ListItemNotificationTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_notification_title is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMPHOTOALBUM: {
          if ("layout/list_item_photo_album_0".equals(tag)) {
            return new ListItemPhotoAlbumBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_photo_album is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMPHOTOLIST: {
          if ("layout/list_item_photo_list_0".equals(tag)) {
            return new ListItemPhotoListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_photo_list is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMPILOT: {
          if ("layout/list_item_pilot_0".equals(tag)) {
            return new ListItemPilotBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_pilot is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMRANKING: {
          if ("layout/list_item_ranking_0".equals(tag)) {
            return new ListItemRankingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_ranking is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMROUTESTAGE: {
          if ("layout/list_item_route_stage_0".equals(tag)) {
            return new ListItemRouteStageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_route_stage is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMSOCIAL: {
          if ("layout/list_item_social_0".equals(tag)) {
            return new ListItemSocialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_social is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMSTAGE: {
          if ("layout/list_item_stage_0".equals(tag)) {
            return new ListItemStageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_stage is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMVIDEO: {
          if ("layout/list_item_video_0".equals(tag)) {
            return new ListItemVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_video is invalid. Received: " + tag);
        }
        // Spinner layouts follow the list item pattern, with separate resource IDs, tags and
        // binding classes for the closed item and its dropdown row.
        case  LAYOUT_SPINNERITEMROUTE: {
          if ("layout/spinner_item_route_0".equals(tag)) {
            return new SpinnerItemRouteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for spinner_item_route is invalid. Received: " + tag);
        }
        case  LAYOUT_SPINNERITEMROUTEDROPDOWN: {
          if ("layout/spinner_item_route_dropdown_0".equals(tag)) {
            return new SpinnerItemRouteDropdownBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for spinner_item_route_dropdown is invalid. Received: " + tag);
        }
        case  LAYOUT_SPINNERITEMSTAGE: {
          if ("layout/spinner_item_stage_0".equals(tag)) {
            return new SpinnerItemStageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for spinner_item_stage is invalid. Received: " + tag);
        }
        // This last case handles code 29. The switch has no default branch, but every code stored
        // in INTERNAL_LAYOUT_ID_LOOKUP has a case here, so any positive lookup result returns or
        // throws inside the switch.
        case  LAYOUT_SPINNERITEMSTAGEDROPDOWN: {
          if ("layout/spinner_item_stage_dropdown_0".equals(tag)) {
            return new SpinnerItemStageDropdownBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for spinner_item_stage_dropdown is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup returned 0, meaning the layout ID is not one of the 29
    // registered here.
    return null;
  }

  /**
   * Overload for bindings that span several root views. No layout has a case in this method, so on
   * every path that does not throw it returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checking for a null or empty array first means views[0] below cannot fail with a null or
    // index error.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for registered layouts. A missing tag there
      // throws the same RuntimeException as the single-view overload.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverses the tag check in getDataBinder by mapping a tag string to its R.layout resource ID.
   * It returns 0 for a null tag or for a tag not in InnerLayoutIdLookup.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning early on null means InnerLayoutIdLookup is never touched, so its table is not
    // built for a null tag.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/list_item_pilot_0" yields R.layout.list_item_pilot.
    // "layout/list_item_pilot_1" is absent, so get returns null, and the ternary turns that into 0
    // before unboxing, which avoids a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Names a property ID. The only registered ID is BR._all (0), which maps to "_all". Any other ID
   * returns null, because SparseArray.get yields null for an absent key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Lists the mapper from the androidx data binding baseAdapters package as the one dependency.
   * Callers that walk dependencies can then ask it about layouts and IDs this class does not know.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A holder class: because it is a separate nested class, its table is built on first access to
   * sKeys, not when the outer class loads. Mapping views never pays for it unless a property name
   * is requested.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // BR._all is 0, so this stores the name "_all" at index 0, the only entry in the array.
      sKeys.put(BR._all, "_all");
    }
  }

  /**
   * Holds the tag-to-resource table used only by getLayoutId. Like InnerBrLookup, it is
   * initialized on first access rather than with the outer class.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are the exact tag strings that getDataBinder compares against, and values are the
     * R.layout IDs those tags belong to. Each key must equal the literal in the matching switch
     * case, or getLayoutId and getDataBinder disagree about a view.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(29);

    static {
      // Example entry: "layout/list_item_ad_0" maps back to R.layout.list_item_ad, the same
      // resource that INTERNAL_LAYOUT_ID_LOOKUP maps to code 1.
      sKeys.put("layout/list_item_ad_0", com.galvimex.dakar.R.layout.list_item_ad);
      sKeys.put("layout/list_item_fab_country_0", com.galvimex.dakar.R.layout.list_item_fab_country);
      sKeys.put("layout/list_item_favorites_0", com.galvimex.dakar.R.layout.list_item_favorites);
      sKeys.put("layout/list_item_favorites_letter_0", com.galvimex.dakar.R.layout.list_item_favorites_letter);
      sKeys.put("layout/list_item_home_counter_0", com.galvimex.dakar.R.layout.list_item_home_counter);
      sKeys.put("layout/list_item_menu_0", com.galvimex.dakar.R.layout.list_item_menu);
      sKeys.put("layout/list_item_news_0", com.galvimex.dakar.R.layout.list_item_news);
      sKeys.put("layout/list_item_news_detail_banner_0", com.galvimex.dakar.R.layout.list_item_news_detail_banner);
      sKeys.put("layout/list_item_news_detail_content_0", com.galvimex.dakar.R.layout.list_item_news_detail_content);
      sKeys.put("layout/list_item_news_detail_other_0", com.galvimex.dakar.R.layout.list_item_news_detail_other);
      sKeys.put("layout/list_item_news_detail_related_title_0", com.galvimex.dakar.R.layout.list_item_news_detail_related_title);
      sKeys.put("layout/list_item_news_detail_subtitle_0", com.galvimex.dakar.R.layout.list_item_news_detail_subtitle);
      sKeys.put("layout/list_item_news_detail_title_0", com.galvimex.dakar.R.layout.list_item_news_detail_title);
      sKeys.put("layout/list_item_notification_item_0", com.galvimex.dakar.R.layout.list_item_notification_item);
      sKeys.put("layout/list_item_notification_item_big_0", com.galvimex.dakar.R.layout.list_item_notification_item_big);
      sKeys.put("layout/list_item_notification_item_small_0", com.galvimex.dakar.R.layout.list_item_notification_item_small);
      sKeys.put("layout/list_item_notification_title_0", com.galvimex.dakar.R.layout.list_item_notification_title);
      sKeys.put("layout/list_item_photo_album_0", com.galvimex.dakar.R.layout.list_item_photo_album);
      sKeys.put("layout/list_item_photo_list_0", com.galvimex.dakar.R.layout.list_item_photo_list);
      sKeys.put("layout/list_item_pilot_0", com.galvimex.dakar.R.layout.list_item_pilot);
      sKeys.put("layout/list_item_ranking_0", com.galvimex.dakar.R.layout.list_item_ranking);
      sKeys.put("layout/list_item_route_stage_0", com.galvimex.dakar.R.layout.list_item_route_stage);
      sKeys.put("layout/list_item_social_0", com.galvimex.dakar.R.layout.list_item_social);
      sKeys.put("layout/list_item_stage_0", com.galvimex.dakar.R.layout.list_item_stage);
      sKeys.put("layout/list_item_video_0", com.galvimex.dakar.R.layout.list_item_video);
      sKeys.put("layout/spinner_item_route_0", com.galvimex.dakar.R.layout.spinner_item_route);
      sKeys.put("layout/spinner_item_route_dropdown_0", com.galvimex.dakar.R.layout.spinner_item_route_dropdown);
      sKeys.put("layout/spinner_item_stage_0", com.galvimex.dakar.R.layout.spinner_item_stage);
      // This is the last of the 29 entries, one per layout code. The fully qualified R reference
      // names the same class that the outer lookup uses unqualified from this package.
      sKeys.put("layout/spinner_item_stage_dropdown_0", com.galvimex.dakar.R.layout.spinner_item_stage_dropdown);
    }
  }
}

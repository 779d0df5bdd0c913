/*
 * Builds the home screen as a vertical stack of content cards. Each JSON object from the home
 * resource goes to a composite of card providers. The goal-scorer and player-info providers are
 * chosen by the object's "layout" value, and the two match providers by its "placeholder" value.
 * Those two draw the first cached fixture or result, and only when its date falls in a window
 * around now. Rows inside cards get their click behaviour from a ResourceClickSupport, which
 * yields a link for a JSON object and opens it. The layout is rebuilt when the base class asks for
 * it or once a minute has passed since the last timed rebuild.
 */
package com.lordatro.android.news.fragment.root;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.common.binding.ViewBinder;
import com.lordatro.android.core.ClickSupport;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.core.ViewUtils;
import com.lordatro.android.core.contentcard.CardViewContentCardProvider;
import com.lordatro.android.core.contentcard.CompositeContentCardProvider;
import com.lordatro.android.core.contentcard.ContentCardUtils;
import com.lordatro.android.core.contentcard.filters.StringPropertyValueFilter;
import com.lordatro.android.news.NavigationUtil;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.news.contentcard.ResourceClickSupport;
import com.lordatro.android.news.contentcard.TwoColCenteredContentCardProvider;
import com.lordatro.android.news.fragment.root.binding.TeamFixtureViewBinding;
import com.lordatro.android.team.ResourceCache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment
        extends LinearLayoutRootFragment {
    /**
     * Placeholder values matched against an object's "placeholder" property by
     * MatchViewContentCardProvider; display() also compares against them to pick a time window.
     */
    static String NEXT_MATCH = "next-match";
    static String PREVIOUS_MATCH = "previous-match";
    /**
     * Set when the fragment is created, so the first timed rebuild comes at least a minute after
     * construction.
     */
    private long mLastRefresh = System.currentTimeMillis();

    public HomeFragment() {
        setResource(Resource.HOME);
    }

    @Override
    protected boolean shouldWeRefreshLayout(final List<JSONObject> pResource) {
        // If the base class already asks for a rebuild, true is returned without touching
        // mLastRefresh, so the one-minute timer is only reset by a timed rebuild.
        if (super.shouldWeRefreshLayout(pResource)) {
            return true;
        }
        // Example: with 61,000 ms since the last timed rebuild the check passes, the timestamp
        // moves to now and true is returned; at 59,000 ms false is returned and nothing changes.
        if (System.currentTimeMillis() - mLastRefresh > 60_000) {
            mLastRefresh = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    protected void populateView(final View pRoot,
                                final LayoutInflater pLayoutInflater,
                                final List<JSONObject> pContent) {
        // Each object in pContent is handed to the composite, which holds five providers; cards
        // are added to the LinearLayout with id inner, and the providers below pick their objects
        // by a string property.
        ContentCardUtils.createContentCards(pContent,
                                            (LinearLayout) pRoot.findViewById(R.id.inner),
                                            new CompositeContentCardProvider(new TwoColCenteredContentCardProvider(new ResourceClickSupport(getActivity()),
                                                                                                                   pRoot.getContext()),
                                                                             new CardViewContentCardProvider(new StringPropertyValueFilter("layout",
                                                                                                                                           "goal-scorers")) {
                                                                                 // The CardView argument is not used here;
                                                                                 // goal-scorer rows are added straight to pParent.
                                                                                 @Override
                                                                                 protected void createContentCard(final JSONObject pObject,
                                                                                                                  final LinearLayout pParent,
                                                                                                                  final CardView card,
                                                                                                                  final LayoutInflater pLayoutInflater,
                                                                                                                  final Activity pActivity) {
                                                                                     layoutGoalScorers(pLayoutInflater,
                                                                                                       pObject,
                                                                                                       pParent);
                                                                                 }
                                                                             },
                                                                             new CardViewContentCardProvider(new StringPropertyValueFilter("layout",
                                                                                                                                           "two-row-player-info")) {
                                                                                 // As above, the CardView argument is ignored and
                                                                                 // player rows go into pParent.
                                                                                 @Override
                                                                                 protected void createContentCard(final JSONObject pObject,
                                                                                                                  final LinearLayout pParent,
                                                                                                                  final CardView card,
                                                                                                                  final LayoutInflater pLayoutInflater,
                                                                                                                  final Activity pActivity) {
                                                                                     layoutPlayerInfo(pLayoutInflater,
                                                                                                      pObject,
                                                                                                      pParent);
                                                                                 }
                                                                             },
                                                                             new MatchViewContentCardProvider(NEXT_MATCH,
                                                                                                              Resource.FIXTURE,
                                                                                                              Resource.FIXTURE_ITEM),
                                                                             new MatchViewContentCardProvider(PREVIOUS_MATCH,
                                                                                                              Resource.RESULT,
                                                                                                              Resource.RESULT_ITEM)),
                                            pLayoutInflater,
                                            getActivity());
    }

    /**
     * The link is worked out once, when the row is bound, and the listener captures it, so a click
     * opens what the element linked to at bind time.
     */
    private void addClickSupport(final View pView,
                                 final ClickSupport pClickSupport,
                                 final JSONObject pElement) {
        final Object link = pClickSupport.link(pElement);
        // With no link the view is only made non-clickable; a listener set on it earlier is not
        // removed here.
        if (link == null) {
            pView.setClickable(false);
        } else {
            pView.setClickable(true);
            pView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View pView) {
                    pClickSupport.open(link);
                }
            });
        }
    }

    /**
     * Adds one inflated player row to inner for every element of the object's "content" array,
     * fills its name and details, loads its icon, then makes it clickable when the element has a
     * link.
     */
    private void layoutPlayerInfo(final LayoutInflater pLayoutInflater,
                                  final JSONObject content,
                                  final LinearLayout inner) {
        final Activity activity = getActivity();
        final JSONArray array = content.optJSONArray("content");
        // An empty array adds nothing; the loop would also run zero times, so this check only
        // guards the loop.
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // Inflating with a null parent returns the layout's root view unattached; it is
                // attached below with inner.addView.
                final View view = pLayoutInflater.inflate(R.layout.home_player_info,
                                                          null);
                final JSONObject object = array.optJSONObject(i);
                ((TextView) view.findViewById(R.id.home_player_info_name)).setText(JSONUtil.getString(object,
                                                                                                     "name"));
                ((TextView) view.findViewById(R.id.home_player_info_details)).setText(JSONUtil.getString(object,
                                                                                                         "details"));
                final String icon = JSONUtil.getString(object,
                                                       "icon");
                // A blank icon hides the image view at once; otherwise the image is fetched
                // through Volley's in-memory-cache image loader.
                if (StringUtils.isBlank(icon)) {
                    view.findViewById(R.id.home_player_info_icon).setVisibility(View.GONE);
                } else {
                    VolleyClient.instance(activity).inMemoryCacheImageLoader().get(icon,
                                                                                   new ImageLoader.ImageListener() {
                                                                                       @Override
                                                                                       public void onResponse(final ImageLoader.ImageContainer pImageContainer,
                                                                                                              final boolean isImmediate) {
                                                                                           // Volley's ImageLoader may call onResponse first
                                                                                           // with isImmediate true and no bitmap yet, then
                                                                                           // again once the image is loaded, so this can run
                                                                                           // twice and the first call may set a null bitmap.
                                                                                           CircleImageView imageView = view.findViewById(R.id.home_player_info_icon);
                                                                                           imageView.setImageBitmap(pImageContainer.getBitmap());
                                                                                       }

                                                                                       @Override
                                                                                       public void onErrorResponse(final VolleyError error) {
                                                                                           view.findViewById(R.id.home_player_info_icon).setVisibility(View.GONE);
                                                                                       }
                                                                                   });
                }
                // These run after both texts are set, so they act on the values just bound.
                ViewUtils.hideIfEmpty((TextView) view.findViewById(R.id.home_player_info_name));
                ViewUtils.hideIfEmpty((TextView) view.findViewById(R.id.home_player_info_details));
                inner.addView(view);
                // Each row gets its own ResourceClickSupport built from the current activity.
                addClickSupport(view,
                                new ResourceClickSupport(activity),
                                object);
            }
        }
    }

    /**
     * Fills one inflated goal-scorer table with five fixed slots, one per leading element of the
     * "content" array. Slots past the end of the array are hidden and elements after the fifth are
     * ignored. Example: with 3 elements, slots one to three are filled and slots four and five are
     * set to GONE. An empty array adds no table at all.
     */
    private void layoutGoalScorers(final LayoutInflater pLayoutInflater,
                                   final JSONObject content,
                                   final LinearLayout inner) {
        final Activity activity = getActivity();
        final JSONArray array = content.optJSONArray("content");
        if (array.length() > 0) {
            final View view = pLayoutInflater.inflate(R.layout.home_goalscorers,
                                                      null);
            // The table is attached before the slots are bound; Binding looks its views up in this
            // inflated view, not in inner.
            inner.addView(view);
            // Local class holding the views of one table slot; it captures activity for image
            // loading and click support.
            class Binding {
                private TextView name;
                private TextView goals;
                private TextView assists;
                private CircleImageView icon;
                /**
                 * The slot's container view, hidden when there is no data for the slot and given
                 * the click handling when there is.
                 */
                private View parent;

                Binding(final View pTable,
                        final int pParent,
                        final int pName,
                        final int pGoals,
                        final int pAssist,
                        final int pIcon) {
                    // Views are looked up by the id arguments in the inflated table, so each
                    // instance binds one slot row.
                    parent = pTable.findViewById(pParent);
                    name = (TextView) pTable.findViewById(pName);
                    goals = (TextView) pTable.findViewById(pGoals);
                    assists = (TextView) pTable.findViewById(pAssist);
                    icon = pTable.findViewById(pIcon);
                }

                /**
                 * Binds the element at index into this slot, or hides the whole slot when the
                 * array is too short.
                 */
                void bind(final JSONArray pArray,
                          final int index) {
                    // Bounds check: for index 3 and an array of length 3 the else branch hides the
                    // slot.
                    if (pArray.length() > index) {
                        final JSONObject object = pArray.optJSONObject(index);
                        name.setText(JSONUtil.getString(object,
                                                        "name"));
                        goals.setText(JSONUtil.getString(object,
                                                         "goals"));
                        assists.setText(JSONUtil.getString(object,
                                                           "assists"));
                        final String iconUrl = JSONUtil.getString(object,
                                                                  "icon");
                        // Same icon rule as player rows: blank URL or failed load hides the icon,
                        // otherwise the bitmap is set, possibly twice as Volley calls back.
                        if (StringUtils.isNotBlank(iconUrl)) {
                            VolleyClient.instance(activity).inMemoryCacheImageLoader().get(iconUrl,
                                                                                           new ImageLoader.ImageListener() {
                                                                                               @Override
                                                                                               public void onResponse(final ImageLoader.ImageContainer pImageContainer,
                                                                                                                      final boolean isImmediate) {
                                                                                                   icon.setImageBitmap(pImageContainer.getBitmap());
                                                                                               }

                                                                                               @Override
                                                                                               public void onErrorResponse(final VolleyError error) {
                                                                                                   icon.setVisibility(View.GONE);
                                                                                               }
                                                                                           });
                        } else {
                            icon.setVisibility(View.GONE);
                        }
                        // The click target is the slot container, so the whole slot row opens the
                        // scorer's link.
                        addClickSupport(parent,
                                        new ResourceClickSupport(activity),
                                        object);
                    } else {
                        parent.setVisibility(View.GONE);
                    }
                }
            }
            // The five slots are bound in order with indexes 0 to 4; the ids for each slot come
            // from the home_goalscorers layout.
            new Binding(view,
                        R.id.home_goal_one,
                        R.id.home_goal_one_name,
                        R.id.home_goal_one_goals,
                        R.id.home_goal_one_assists,
                        R.id.home_goal_one_icon).bind(array,
                                                      0);
            new Binding(view,
                        R.id.home_goal_two,
                        R.id.home_goal_two_name,
                        R.id.home_goal_two_goals,
                        R.id.home_goal_two_assists,
                        R.id.home_goal_two_icon).bind(array,
                                                      1);
            new Binding(view,
                        R.id.home_goal_three,
                        R.id.home_goal_three_name,
                        R.id.home_goal_three_goals,
                        R.id.home_goal_three_assists,
                        R.id.home_goal_three_icon).bind(array,
                                                        2);
            new Binding(view,
                        R.id.home_goal_four,
                        R.id.home_goal_four_name,
                        R.id.home_goal_four_goals,
                        R.id.home_goal_four_assists,
                        R.id.home_goal_four_icon).bind(array,
                                                       3);
            new Binding(view,
                        R.id.home_goal_five,
                        R.id.home_goal_five_name,
                        R.id.home_goal_five_goals,
                        R.id.home_goal_five_assists,
                        R.id.home_goal_five_icon).bind(array,
                                                       4);
        }
    }

    /**
     * Content card for one match, selected by an object's "placeholder" value. It reads the cached
     * list for mResource, shows only its first entry through TeamFixtureViewBinding and only while
     * display() allows it; otherwise the card is hidden. As an inner class it uses
     * HomeFragment.this for the resource and activity.
     */
    class MatchViewContentCardProvider
            extends CardViewContentCardProvider {
        /**
         * Placeholder this provider answers to; also decides which date window display() applies.
         */
        private final String mPlaceHolder;
        /**
         * Resource whose cached list supplies the match shown.
         */
        private final Resource mResource;
        /**
         * Resource the match is opened as when the card is clicked and the match has not been
         * promoted.
         */
        private final Resource mSubResource;

        MatchViewContentCardProvider(final String pPlaceHolder,
                                     final Resource pResource,
                                     final Resource pSubResource) {
            // The filter makes this provider take only objects whose "placeholder" property equals
            // pPlaceHolder.
            super(new StringPropertyValueFilter("placeholder",
                                                pPlaceHolder));
            mPlaceHolder = pPlaceHolder;
            mResource = pResource;
            mSubResource = pSubResource;
        }

        @Override
        protected void createContentCard(final JSONObject pObject,
                                         final LinearLayout pParent,
                                         final CardView card,
                                         final LayoutInflater pLayoutInflater,
                                         final Activity pActivity) {
            // A null or empty cache result hides the card instead of leaving an empty one.
            final List<JSONObject> list = ResourceCache.get(mResource,
                                                            pActivity,
                                                            true);
            if (list != null && list.size() > 0) {
                final TeamFixtureViewBinding binding = new TeamFixtureViewBinding(pActivity,
                                                                                  HomeFragment.this.getResource());
                // Only the first entry of the cached list is shown.
                final JSONObject match = list.get(0);
                if (display(match)) {
                    binding.onBind(match,
                                   ViewBinder.noop);
                    // Padding is cleared so the bound match view sits flush inside the card.
                    binding.getView().setPadding(0,
                                                 0,
                                                 0,
                                                 0);
                    pParent.addView(binding.getView());
                    // The listener goes on the card, not the bound view, so the whole card is
                    // clickable.
                    setOnClickListener(card,
                                       new View.OnClickListener() {
                                           @Override
                                           public void onClick(final View pView) {
                                               // isPromotedTo is read at click time: when it
                                               // returns an object, that object is opened as
                                               // LIVE_ITEM; otherwise the match itself is opened as
                                               // mSubResource.
                                               if (binding.isPromotedTo() == null) {
                                                   NavigationUtil.openAsIntent(match,
                                                                               mSubResource,
                                                                               HomeFragment.this.getActivity());
                                               } else {
                                                   NavigationUtil.openAsIntent(binding.isPromotedTo(),
                                                                               Resource.LIVE_ITEM,
                                                                               HomeFragment.this.getActivity());
                                               }
                                           }
                                       });
                    // The card is made visible explicitly, since the other branches set it to
                    // GONE.
                    card.setVisibility(View.VISIBLE);
                } else {
                    card.setVisibility(View.GONE);
                }
            } else {
                card.setVisibility(View.GONE);
            }
        }

        /**
         * Decides from the match's "date" millis whether it is recent enough to show. A next match
         * shows when its date is before now plus seven days, which includes past dates. A previous
         * match shows when its date is after now minus one day. Example: a missing date reads as
         * 0, which passes the next-match test and fails the previous-match test. Any other
         * placeholder returns false.
         */
        private boolean display(final JSONObject pMatch) {
            final long date = pMatch.optLong("date");
            if (NEXT_MATCH.equals(mPlaceHolder)) {
                final Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH,
                             7);
                if (date < calendar.getTimeInMillis()) {
                    return true;
                }
            } else if (PREVIOUS_MATCH.equals(mPlaceHolder)) {
                final Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH,
                             -1);
                if (date > calendar.getTimeInMillis()) {
                    return true;
                }
            }
            return false;
        }
    }
}

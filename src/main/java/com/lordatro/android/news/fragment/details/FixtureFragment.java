/*
 * Renders a football match report held as the JSON details object. populateView first fills the
 * fixed header views: the date, the crests, the team names, and either the score or each side's
 * recent form. It then appends cards to the match_content layout in call order: game details,
 * lineup, substitutes, timeline, statistics and sidelined. Each list card is an anonymous
 * CardViewContentCardProvider whose createContentCard adds one row per entry, and the card title
 * is passed in a small JSON object under "title". A card whose source data is absent or empty is
 * not added, except game details, which is always added.
 */
package com.lordatro.android.news.fragment.details;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.volley.toolbox.ImageLoader;
import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.core.contentcard.CardViewContentCardProvider;
import com.lordatro.android.core.contentcard.ContentCardProvider;
import com.lordatro.android.core.contentcard.filters.TrueFilter;
import com.lordatro.android.news.App;
import com.lordatro.android.news.LiveUtils;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.Team;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.news.contentcard.TwoColCenteredContentCardProvider;
import com.lordatro.android.support.volley.SimpleImageListener;
import com.lordatro.android.team.util.ViewUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FixtureFragment extends DetailsFragment {

	/**
	 * Constants are compared with the "type" string of timeline events through name().
	 */
	enum EventType {
		goal, yellow_card, red_card, red_yellow_card, sub_in, sub_out, goal_miss, assist, penalty_missed
	}

	/**
	 * LinkedHashMap keeps insertion order, so this order sets the on-screen order of statistics
	 * rows whatever order the JSON array uses, and only keys listed here are ever shown. Both
	 * shots-on/off-target keys come before "shots", so the skip flag in populateStatistics is
	 * already set when "shots" is reached.
	 */
	private static final Map<String, Integer> keyTranslation = new LinkedHashMap<String, Integer>() {{
		put("shots-on-target", R.string.match_statistics_shots_on_target);
		put("shots-off-target", R.string.match_statistics_shots_off_target);
		put("shots", R.string.match_statistics_shots);
		put("fouls", R.string.match_statistics_fouls);
		put("corners", R.string.match_statistics_corners);
		put("offside", R.string.match_statistics_offside);
		put("possession", R.string.match_statistics_possession);
		put("yellow-cards", R.string.match_statistics_yellow_cards);
		put("red-cards", R.string.match_statistics_red_cards);
		put("saves", R.string.match_statistics_saves);
	}};

	/**
	 * Uses FIXTURE_ITEM as the resource.
	 */
	public static FixtureFragment newInstance(final JSONObject pMatchReport) {
		return newInstance(Resource.FIXTURE_ITEM, pMatchReport);
	}

	public static FixtureFragment newInstance(final Resource pResource, final JSONObject pMatchReport) {
		FixtureFragment fragment = new FixtureFragment();
		fragment.initialize(pResource, pMatchReport);
		return fragment;
	}

	/**
	 * Sets state directly on a new instance; after re-creation the base classes restore both
	 * values from the saved bundle instead.
	 */
	void initialize(final Resource pResource, final JSONObject pMatchReport) {
		setResource(pResource);
		setDetails(pMatchReport);
	}

	@Override
	protected View createView(final LayoutInflater pInflater, final ViewGroup pContainer) {
		return pInflater.inflate(R.layout.fixture_fragment, pContainer, false);
	}

	@Override
	protected void populateView(final View pView, final LayoutInflater pInflater) {
		// The header and team methods fill fixed views of the inflated layout; every later call
		// appends a card to matchContent, so their order here is the order on screen.
		LinearLayout matchContent = (LinearLayout) pView.findViewById(R.id.match_content);
		populateHeader(pView);
		populateTeams(pView);
		populateGameDetails(pInflater, matchContent);

		populateLineup(matchContent, pInflater, "lineup", R.string.match_lineup);
		populateLineup(matchContent, pInflater, "substitutes", R.string.match_substitutes);

		populateEvents(pInflater, matchContent);
		populateStatistics(pInflater, matchContent);

		populateLineup(matchContent, pInflater, "sidelined", R.string.match_sidelined);
	}

	private void populateStatistics(final LayoutInflater pInflater, final ViewGroup pParent) {
		// Statistics, formation and coach are read once, outside the provider; the card is added
		// if any one of them is present.
		final JSONArray statistics = JSONUtil.getArray(getDetails(), "statistics");
		final JSONObject formation = getDetails().optJSONObject("formations");
		final JSONObject coach = getDetails().optJSONObject("coach");

		if (statistics.length() > 0 || formation != null || coach != null) {
			ContentCardProvider provider = new CardViewContentCardProvider(TrueFilter.instance()) {
				@Override
				protected void createContentCard(JSONObject pObject, LinearLayout pParent, CardView pCardView, LayoutInflater pLayoutInflater, Activity pActivity) {
					// Coach and formation rows, when present, come before all keyed statistics
					// rows.
					if (coach != null) {
						View view = pInflater.inflate(R.layout.fixture_fragment_statistics_single_row, pParent, false);
						pParent.addView(view);
						TextView statisticText = (TextView) view.findViewById(R.id.match_statisticText);
						statisticText.setText(FixtureFragment.this.getResources().getString(R.string.match_coach));

						FixtureFragment.this.populateTextView(view.findViewById(R.id.match_statisticHomeTeam), coach, "home");
						FixtureFragment.this.populateTextView(view.findViewById(R.id.match_statisticAwayTeam), coach, "away");
					}
					if (formation != null) {
						View view = pInflater.inflate(R.layout.fixture_fragment_statistics_single_row, pParent, false);
						pParent.addView(view);
						TextView statisticText = (TextView) view.findViewById(R.id.match_statisticText);
						statisticText.setText(FixtureFragment.this.getResources().getString(R.string.match_formation));

						FixtureFragment.this.populateTextView(view.findViewById(R.id.match_statisticHomeTeam), formation, "home");
						FixtureFragment.this.populateTextView(view.findViewById(R.id.match_statisticAwayTeam), formation, "away");
					}
					// The total "shots" row is skipped once a shots-on/off-target row was shown
					boolean seenShots = false;
					// The outer loop over keyTranslation sets the row order, and the inner loop
					// scans the whole array for each key. A key that appears twice in the array
					// gives two rows, and a key not in the map gives none.
					for (Map.Entry<String, Integer> statisticEntry : keyTranslation.entrySet()) {
						// Example: with shots-on-target and shots both present, the on-target row
						// sets seenShots first, so "shots" is skipped; with only "shots" present,
						// its row is shown.
						if (seenShots && statisticEntry.getKey().equals("shots")) {
							continue;
						}
						for (int idx = 0; idx < statistics.length(); idx++) {
							JSONObject item = statistics.optJSONObject(idx);
							String key = JSONUtil.getString(item, "key");
							if (key.equals(statisticEntry.getKey())) {
								View view = pInflater.inflate(R.layout.fixture_fragment_statistics_single_row, pParent, false);
								// key equals a map key at this point, so the lookup finds a string
								// resource.
								final String keyLocalized = FixtureFragment.this.getResources().getString(keyTranslation.get(key));
								pParent.addView(view);
								FixtureFragment.this.populateTextView(view.findViewById(R.id.match_statisticHomeTeam), item, "home");
								final TextView statisticText = (TextView) view.findViewById(R.id.match_statisticText);
								statisticText.setText(keyLocalized);
								FixtureFragment.this.populateTextView(view.findViewById(R.id.match_statisticAwayTeam), item, "away");
								// Only a row that was actually added sets the flag, so an
								// on/off-target key absent from the array does not hide the total.
								if (statisticEntry.getKey().equals("shots-on-target") ||
										statisticEntry.getKey().equals("shots-off-target")) {
									seenShots = true;
								}
							}
						}
					}
				}
			};
			JSONObject obj = new JSONObject();
			JSONUtil.put(obj, "title", getResources().getString(R.string.match_statistics));
			// The provider gets its title from the "title" entry of this otherwise empty object.
			pParent.addView(provider.createContentCard(obj, pInflater, getActivity()));
		}
	}

	private void populateLineup(final ViewGroup pParent, final LayoutInflater pInflater, final
	String pProperty, final int pTitleKey) {
		// pProperty names an object with "home" and "away" player arrays whose entries are read by
		// "name"; lineup, substitutes and sidelined all use this shape.
		final JSONObject lineup = getDetails().optJSONObject(pProperty);
		if (lineup != null) {
			final JSONArray homeArray = JSONUtil.getArray(lineup, "home");
			final JSONArray awayArray = JSONUtil.getArray(lineup, "away");
			// The card is skipped when the object is absent or when both sides are empty.
			if (homeArray.length() > 0 || awayArray.length() > 0) {
				ContentCardProvider provider = new CardViewContentCardProvider(TrueFilter.instance()) {
					@Override
					protected void createContentCard(JSONObject pObject, LinearLayout pParent, CardView pCardView, LayoutInflater pLayoutInflater, Activity pActivity) {
						// One row per index up to the longer side. Example: 11 home and 9 away
						// entries give 11 rows, and in the last two rows the away view stays as
						// inflated.
						for (int idx = 0; idx < Math.max(homeArray.length(), awayArray.length()); idx++) {
							View view = pInflater.inflate(R.layout.fixture_fragment_lineup_one_line, pParent, false);
							if (idx < homeArray.length()) {
								JSONObject item = homeArray.optJSONObject(idx);
								View homePlayer = view.findViewById(R.id.match_home);
								FixtureFragment.this.populateTextView(homePlayer, item, "name");
							}
							if (idx < awayArray.length()) {
								JSONObject item = awayArray.optJSONObject(idx);
								View awayPlayer = view.findViewById(R.id.match_away);
								FixtureFragment.this.populateTextView(awayPlayer, item, "name");
							}
							pParent.addView(view);
						}
					}
				};
				final String titleText = pParent.getResources().getString(pTitleKey);
				JSONObject obj = new JSONObject();
				JSONUtil.put(obj, "title", titleText);
				pParent.addView(provider.createContentCard(obj, pInflater, getActivity()));
			}
		}
	}

	private void populateEvents(final LayoutInflater pInflater, final ViewGroup pParent) {
		// Each event becomes one row: its text goes in the column named by its "team" ("home" or
		// "away"), and its "type" chooses the icon.
		final JSONArray events = JSONUtil.getArray(getDetails(), "events");
		if (events.length() > 0) {
			JSONObject obj = new JSONObject();
			JSONUtil.put(obj, "title", pParent.getResources().getString(R.string.match_timeline));
			ContentCardProvider provider = new CardViewContentCardProvider(TrueFilter.instance()) {
				@Override
				protected void createContentCard(JSONObject pObject, LinearLayout pParent, CardView pCardView, LayoutInflater pLayoutInflater, Activity pActivity) {
					for (int idx = 0; idx < events.length(); idx++) {
						JSONObject item = events.optJSONObject(idx);
						try {
							// An IllegalArgumentException while building a row drops only that
							// event; the loop continues with the next one.
							View view = pInflater.inflate(R.layout.fixture_fragment_event_single_row, pParent, false);
							final TextView homeEventText = (TextView) view.findViewById(R.id.match_homeEvent);
							final TextView awayEventText = (TextView) view.findViewById(R.id.match_awayEvent);

							// The opposite column gets a one-character non-breaking space, which
							// the assist branch below uses to tell placeholder from real text. An
							// event whose team is neither value leaves both views as inflated.
							if (JSONUtil.getString(item, "team").equals("home")) {
								homeEventText.setText(JSONUtil.getString(item, "text"));
								awayEventText.setText(Html.fromHtml("&nbsp;"));
							}
							if (JSONUtil.getString(item, "team").equals("away")) {
								awayEventText.setText(JSONUtil.getString(item, "text"));
								homeEventText.setText(Html.fromHtml("&nbsp;"));
							}

							final ImageView eventIconView = (ImageView) view.findViewById(R.id.match_eventIcon);
							if (EventType.yellow_card.name().equals(JSONUtil.getString(item, "type"))) {
								eventIconView.setImageResource(R.drawable.yellow_card);
							} else if (EventType.red_card.name().equals(JSONUtil.getString(item, "type"))) {
								eventIconView.setImageResource(R.drawable.red_card);
							} else if (EventType.red_yellow_card.name().equals(JSONUtil.getString(item, "type"))) {
								eventIconView.setImageResource(R.drawable.red_yellow_card);
							} else if (EventType.goal.name().equals(JSONUtil.getString(item, "type"))) {
								eventIconView.setImageResource(R.drawable.goal);
							} else if (EventType.goal_miss.name().equals(JSONUtil.getString(item, "type"))) {
								eventIconView.setImageResource(R.drawable.goal_miss);
							} else if (EventType.sub_in.name().equals(JSONUtil.getString(item, "type"))) {
								eventIconView.setImageResource(R.drawable.sub_in);
							} else if (EventType.sub_out.name().equals(JSONUtil.getString(item, "type"))) {
								eventIconView.setImageResource(R.drawable.sub_out);
							} else if (EventType.assist.name().equals(JSONUtil.getString(item, "type"))) {
								// For assists, prepend the "assist by" label to the event text
								if (homeEventText.getText().length() > 1) {
									// Reached when the home column holds more than the
									// one-character placeholder. The assist text is then
									// italicised and shrunk, and the icon view is left as
									// inflated.
									homeEventText.setTypeface(null, Typeface.ITALIC);
									// getTextSize returns pixels, so the text shrinks by 3 px.
									homeEventText.setTextSize(TypedValue.COMPLEX_UNIT_PX, homeEventText.getTextSize() - 3);
									homeEventText.setText(FixtureFragment.this.getResources().getString(R.string.match_assist_by) + Html.fromHtml("&nbsp;") + homeEventText.getText());
								} else if (awayEventText.getText().length() > 1) {
									// Same treatment for an away assist. An assist with no text
									// longer than one character on either side keeps its row
									// unchanged.
									awayEventText.setTypeface(null, Typeface.ITALIC);
									awayEventText.setTextSize(TypedValue.COMPLEX_UNIT_PX, homeEventText.getTextSize() - 3);
									awayEventText.setText(FixtureFragment.this.getResources().getString(R.string.match_assist_by) + Html.fromHtml("&nbsp;") + awayEventText.getText());
								}
							} else {
								// Unknown event types are not shown
								continue;
							}
							// Rows are added only for the eight types matched above; any other
							// type string, penalty_missed included, is dropped by the continue.
							pParent.addView(view);
						} catch (IllegalArgumentException e) {
							// ignore
						}
					}
				}
			};
			pParent.addView(provider.createContentCard(obj, pInflater, getActivity()));
		}
	}

	private void populateGameDetails(final LayoutInflater pInflater, final ViewGroup pParent) {
		// The card is described as JSON: matchBody names the two-col-centered layout and holds a
		// content object that maps each localized label to its value, for
		// TwoColCenteredContentCardProvider to lay out.
		ContentCardProvider provider = new TwoColCenteredContentCardProvider(pParent.getContext());
		final Resources resources = getActivity().getResources();
		JSONObject matchBody = new JSONObject();
		JSONUtil.put(matchBody, "layout", "two-col-centered");
		JSONObject details = new JSONObject();
		JSONUtil.put(matchBody, "content", details);
		// optLong yields 0 when the report has no "date".
		JSONUtil.put(details, resources.getString(R.string.match_when), ViewUtils.formatDate
				(true, true, true, getActivity(), getDetails().optLong("date")));
		JSONUtil.put(details, resources.getString(R.string.match_competition), JSONUtil
				.getString(getDetails(), "competition"));
		JSONUtil.put(details, resources.getString(R.string.match_venue), JSONUtil.getString(getDetails(),
				"venue"));
		JSONUtil.put(details, resources.getString(R.string.match_channel), JSONUtil.getString
				(getDetails(), "channel"));
		JSONUtil.put(details, resources.getString(R.string.match_attendance), JSONUtil
				.getString(getDetails(), "attendance"));
		JSONUtil.put(details, resources.getString(R.string.match_referee), JSONUtil.getString
				(getDetails(), "referee"));
		JSONArray assistantReferees = JSONUtil.getArray(getDetails(), "assistantReferee");
		if (assistantReferees.length() > 0) {
			int titleKey = R.string.match_assistantReferee;
			// The loop update switches titleKey to R.string.empty after the first pass, so only
			// the first assistant referee is labelled with the title. Example: two assistants give
			// one entry under the title and one under the R.string.empty label.
			for (int idx = 0; idx < assistantReferees.length(); idx++, titleKey = R.string.empty) {
				JSONUtil.put(details, resources.getString(titleKey), assistantReferees.optJSONObject
						(idx).optString("name"));
			}
		}
		JSONUtil.put(details, resources.getString(R.string.match_fourthOfficial), JSONUtil
				.getString(getDetails(), "forthOfficial"));
		JSONUtil.put(details, resources.getString(R.string.match_halfTime), JSONUtil.getString
				(getDetails(), "halfTime"));
		JSONUtil.put(details, resources.getString(R.string.match_fullTime), JSONUtil.getString
				(getDetails(), "fullTime"));
		JSONUtil.put(details, resources.getString(R.string.match_extraTime), JSONUtil.getString
				(getDetails(), "extraTime"));
		JSONUtil.put(details, resources.getString(R.string.match_shootout), JSONUtil.getString
				(getDetails(), "shootOut"));
		JSONUtil.put(details, resources.getString(R.string.match_onAggregate), JSONUtil.getString
				(getDetails(), "aggregate"));
		pParent.addView(provider.createContentCard(matchBody, pInflater, getActivity()));
	}

	/** Populate elements for Home & Away/Visitor Teams. */
	private void populateTeams(final View pView) {
		// In hide-features mode the crests are never fetched; placeholder logos are set only when
		// Team.enableForScreenshots() is true, otherwise the views keep their layout images.
		if (App.hideFeatures(getActivity())) {
			if (Team.enableForScreenshots()) {
				ImageView homeTeamIconView = (ImageView) pView.findViewById(R.id
						.match_homeTeamIcon);
				homeTeamIconView.setImageResource(R.drawable.official_logo_soon);

				ImageView awayTeamIconView = (ImageView) pView.findViewById(R.id
						.match_awayTeamIcon);
				awayTeamIconView.setImageResource(R.drawable.official_logo_soon);
			}
		} else {
			// Both crests go through the in-memory-cache image loader, each with a
			// SimpleImageListener given the target view and the official_logo_soon drawable.
			ImageLoader imageLoader = VolleyClient.instance(pView.getContext()).inMemoryCacheImageLoader();
			imageLoader.get(getDetails().optString("homeTeamIcon"), new SimpleImageListener
					((ImageView) pView.findViewById(R.id.match_homeTeamIcon), R.drawable
							.official_logo_soon));

			imageLoader.get(getDetails().optString("awayTeamIcon"), new SimpleImageListener
					((ImageView) pView.findViewById(R.id.match_awayTeamIcon), R.drawable
							.official_logo_soon));
		}
		populateTextView(pView.findViewById(R.id.match_homeTeam), getDetails(), "homeTeam");
		populateTextView(pView.findViewById(R.id.match_awayTeam), getDetails(), "awayTeam");
		final String score = JSONUtil.getString(getDetails(), "score");
		// The score splits at its first dash. Example: for "2 - 1", indexOf gives 2, so after
		// trimming the home side shows "2" and the away side "1". A blank score, or one without a
		// dash, shows form instead.
		if (StringUtils.isNotBlank(score) && score.contains("-")) {
			TextView homeScoreText = (TextView) pView.findViewById(R.id.match_homescore);
			homeScoreText.setText(score.substring(0, score.indexOf("-")).trim());

			TextView awayScoreText = (TextView) pView.findViewById(R.id.match_awayscore);
			awayScoreText.setText(score.substring(score.indexOf("-")+1).trim());
		} else {
			// Form is shown only when the score is unusable and a "form" object exists; a missing
			// side defaults to an empty string.
			final JSONObject form = getDetails().optJSONObject("form");
			if (form != null) {
				TextView homeForm = (TextView) pView.findViewById(R.id.match_homeForm);
				TextView awayForm = (TextView) pView.findViewById(R.id.match_awayForm);
				homeForm.setText(formatForm(form.optString("home", ""), homeForm.getContext()));
				awayForm.setText(formatForm(form.optString("away", ""), awayForm.getContext()));
				// Show the container holding the form views
				((View)homeForm.getParent()).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Colours each character of a form string by result, ignoring case: l is red, w is green and d
	 * is orange, and any other character keeps the default colour. Example: "WdL" gets green,
	 * orange and red spans at indexes 0, 1 and 2.
	 */
	private Spannable formatForm(final String pForm, final Context pContext) {
		Spannable retVal = new SpannableString(pForm);
		for (int idx = 0; idx < pForm.length(); idx++) {
			char ch = pForm.toLowerCase().charAt(idx);
			switch(ch) {
				case 'l' :
					retVal.setSpan(new ForegroundColorSpan(pContext.getResources().getColor(android.R.color.holo_red_light)), idx, idx+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				case 'w' :
					retVal.setSpan(new ForegroundColorSpan(pContext.getResources().getColor(android.R.color.holo_green_light)), idx, idx+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				case 'd' :
					retVal.setSpan(new ForegroundColorSpan(pContext.getResources().getColor(android.R.color.holo_orange_light)), idx, idx+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
			}
		}
		return retVal;
	}

	/** Populate the date element. */
	protected void populateHeader(final View pView) {
		// Show a day label when available, otherwise a formatted date
		final String todayDate = LiveUtils.getDayString(getDetails().optLong("date"), getActivity());
		if (todayDate != null) {
			((TextView) pView.findViewById(R.id.match_date)).setText(todayDate);
		} else {
			// The fallback gets the whole details object rather than the date read above.
			ViewUtils.formatAndPopulateDateView(getActivity(), getDetails(), (TextView)
					pView.findViewById(R.id.match_date), true, false, true);
		}
	}

	/**
	 * Casts to TextView, so every view passed here must be one; the text shown is whatever
	 * JSONUtil.getString returns for pName.
	 */
	private void populateTextView(final View pTextView, final JSONObject pItem, final String
			pName) {
		TextView text = (TextView) pTextView;
		text.setText(JSONUtil.getString(pItem, pName));
	}
}

/*
 * Builds the home screen after the base activity's creation. It requires a team, picks tabs from
 * the Resource enum and feeds them to a fragment pager tied to the tab strip. Overrides add the
 * drawer entries and give the privacy policy link. When the screen comes back from another
 * activity, every list fragment is bound again, so changed settings show.
 */
package com.lordatro.android.news.common.activity;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lordatro.android.common.widget.fragment.ListFragmentStatePagerAdapter;
import com.lordatro.android.news.App;
import com.lordatro.android.news.NavigationUtil;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.Team;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.fragment.root.RecyclerViewFragment;
import com.lordatro.android.news.fragment.root.binding.RootResourceRecyclerViewHolderBindingFactory;
import com.lordatro.news.module.setup.ManageTeamsActivity;
import com.lordatro.news.module.setup.PreferencesActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The team's home screen: one tab per root resource with a label that the current team supports,
 * in the order of the Resource enum.
 */
public class HomeActivity extends ContentActivity {

    @Override
    protected int getContentViewLayoutResourceId() {
        return R.layout.activity_toolbar_tabs;
    }

    @Override
    protected void afterOnCreate(final Bundle pSavedInstance) {
        super.afterOnCreate(pSavedInstance);

        // Without a favorite Team.getTeam has started the first-time settings instead.
        final Team team = getTeam();
        // Finishing here closes the screen before any tab is built for a missing team.
        if (team == null) {
            finish();
            return;
        }

        final List<Resource> tabs = new ArrayList<>();
        for (final Resource resource : Resource.values()) {
            // A zero label id is left out because the page title looks the label up with
            // getString, which cannot resolve zero.
            if (resource.isRootResource() && resource.getResourceIdentifier() != 0 && team.supports(resource)) {
                tabs.add(resource);
            }
        }

        final ViewPager pager = findViewById(R.id.pager);
        // The adapter keeps the same tabs list the titles are read from, so fragment and title
        // positions always match.
        pager.setAdapter(new ListFragmentStatePagerAdapter<Resource>(tabs, getFragmentManager()) {
            @Override
            protected Fragment createItemFor(final Resource pResource) {
                // NavigationUtil makes each page fragment from its resource, so the choice of
                // fragment class is made there.
                return NavigationUtil.getFragmentFor(pResource, HomeActivity.this);
            }

            @Override
            public CharSequence getPageTitle(final int pPosition) {
                return getString(tabs.get(pPosition).getResourceIdentifier());
            }
        });
        ((TabLayout) findViewById(R.id.activity_tabs)).setupWithViewPager(pager);
    }

    /**
     * Opens an entry of a list shown here.
     */
    public void navigateTo(final JSONObject pEntry, final Resource pResource) {
        NavigationUtil.openAsIntent(pEntry, pResource, this);
    }

    /**
     * Drawer entries of this screen: the teams and the settings. The defaults follow them.
     */
    @Override
    protected void setupNavigationView(final NavigationView pNavigationView) {
        pNavigationView.getMenu().add(R.string.menu_manageTeams).setIntent(new Intent(this, ManageTeamsActivity.class));
        pNavigationView.getMenu().add(R.string.menu_settings).setIntent(new Intent(this, PreferencesActivity.class));
        super.setupNavigationView(pNavigationView);
    }

    /**
     * Coming back, e.g. from the settings, the lists are bound again, so a changed feed setting
     * shows.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Reset before the fragments are told, so their rebinding runs against the reset factory.
        RootResourceRecyclerViewHolderBindingFactory.reset();
        // Only RecyclerViewFragment pages take part. Each gets its own onRestart and then has its
        // views invalidated, and HomeScreenTest checks that the scroll position survives this.
        for (final Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof RecyclerViewFragment) {
                ((RecyclerViewFragment) fragment).onRestart();
                ((RecyclerViewFragment) fragment).invalidateViews();
            }
        }
    }

    @Override
    protected Uri getPrivacyPolicyUrl() {
        // Looked up from App by this package's name.
        return App.getApp(getPackageName()).getPrivacyPolicyUrl();
    }
}

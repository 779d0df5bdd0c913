package com.lordatro.android.common.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.lordatro.android.common.R;
import com.lordatro.android.common.state.listeners.DrawerLayoutStateListener;
import com.lordatro.android.core.ActivityUtils;
import com.lordatro.android.core.MenuItemFactory;
import com.lordatro.android.core.state.StateActivity;

/**
 * Base class for all activities used in this app.
 *
 */
public abstract class BaseActivity extends StateActivity {

    /**
     * implement {@link #beforeOnCreate(Bundle)} and {@link #afterOnCreate(Bundle)} instead.
     */
    @Override
    protected final void onCreate(final Bundle pSavedInstance) {
        // Runs before super.onCreate and before setContentView, so no views can be looked up here.
        // Anything that needs views belongs in afterOnCreate.
        beforeOnCreate(pSavedInstance);
        super.onCreate(pSavedInstance);
        // The layout must be set before the setup steps below, because each of them finds its view
        // by id and skips silently when it is missing.
        setContentView(getContentViewLayoutResourceId());
        // Toolbar setup comes first. It may register a DrawerLayoutStateListener, which looks up
        // the drawer layout and toolbar when it is created.
        setupToolbar();
        setupHeaderImage();
        setupNavigationView();
        // The layout may omit activity_content. In that case createContentView is never called.
        final ViewGroup activityContent = findViewById(R.id.activity_content);
        if (activityContent != null) {
            final View contentView = createContentView(getLayoutInflater(), activityContent);
            if (contentView != null) {
                activityContent.addView(contentView);
            }
        }
        afterOnCreate(pSavedInstance);
    }

    private void setupNavigationView() {
        final NavigationView navigationView = findViewById(R.id.activity_navigationView);
        if (navigationView != null) {
            setupNavigationView(navigationView);
        }
    }

    /**
     * Can be overwritten in subclasses when {@link #createContentView(LayoutInflater, ViewGroup)} is not sufficient,
     * eg when menu items need to be enabled or disabled on activity creation.
     * When overwriting, don't forget to call {@code super} to ensure default behavior.
     */
    protected void setupNavigationView(final NavigationView pNavigationView) {
        // The drawer layout is passed as found, so it is null when the layout has none.
        MenuItemFactory.defaults(
                pNavigationView.getMenu(),
                (DrawerLayout) findViewById(R.id.activity_drawerLayout),
                this,
                getPrivacyPolicyUrl()
        );
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu pMenu) {
        return super.onCreateOptionsMenu(pMenu);
    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.activity_toolbar);
        if (toolbar != null) {
            setupToolbar(toolbar);
        }
    }

    private void setupHeaderImage() {
        final ImageView headerImage = findViewById(R.id.activity_toolbar_headerImage);
        if (headerImage != null) {
            setupHeaderImage(headerImage);
        }
    }

    protected void setupHeaderImage(final ImageView pHeaderView) {
        // optional
    }

    /**
     * Sets up the activity's toolbar. Activities without a parent activity additionally
     * get a drawer toggle bound to their lifecycle.
     * When overwriting, don't forget to call <code>super</code> to ensure default behavior
     *
     * @param pToolbar the activity's toolbar
     */
    protected void setupToolbar(final Toolbar pToolbar) {
        ActivityUtils.setupToolbar(this, pToolbar);
        // add top-level listener to automatically sync DrawerLayout's state with current state
        if (getSupportParentActivityIntent() == null) {
            // Only top-level activities, those with no parent activity intent, get the drawer
            // listener. The listener stays inert if the drawer layout or toolbar is absent.
            register(new DrawerLayoutStateListener(this));
        }
    }

    /**
     * Implement this to inflate your own view. This view will be added to
     * <code>activity_content</code> of the content layout.
     *
     * @param pInflater context constant
     * @param pParent content container
     * @return the view to be added to {@code activity_content} node
     */
    protected View createContentView(final LayoutInflater pInflater, final ViewGroup pParent) {
        // The default of null means nothing is added to activity_content.
        return null;
    }

    /**
     * Implement this do provide an activity specific layout.
     *
     * @return a layout resource id
     */
    protected abstract int getContentViewLayoutResourceId();

    protected abstract Uri getPrivacyPolicyUrl();

    /**
     * Implement this to hook for your activity's onCreate method.
     */
    protected void afterOnCreate(final Bundle pSavedInstance) {
    }

    /**
     * Implement this to hook for your activity's onCreate method.
     */
    protected void beforeOnCreate(final Bundle pSavedInstance) {
    }

}

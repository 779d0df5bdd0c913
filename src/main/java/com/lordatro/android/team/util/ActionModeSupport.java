/*
 * Adds a long-press "save image" action mode to an ImageView or WebView and saves bitmaps to the
 * device's media store. The private addActionMode installs a long-click listener that asks a
 * Callback for a result. A non-null result starts an action mode with one save item, and clicking
 * it hands that same result back to the callback's store. The ImageView variant saves a bitmap it
 * already has, while the WebView variant saves only image hits, downloading them through Volley
 * first. save inserts the image, requests a media scan, and reports the outcome with a toast.
 */
package com.lordatro.android.team.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;

public class ActionModeSupport {

    private static void addActionMode(
            final View pView, final Callback pCallback, final Activity pActivity) {

        pView.setOnLongClickListener(new View.OnLongClickListener() {
            // Kept per listener so a second long press does not start another action mode while
            // one is open; onDestroyActionMode resets it.
            private ActionMode mActionMode;

            @Override
            public boolean onLongClick(final View pView) {
                // Captured for the action mode's lifetime, so the save item acts on what was under
                // the finger at the long press.
                final Object result = pCallback.onLongClick(pView);
                // Returning false when there is no result or a mode is already open leaves the
                // long press unconsumed, so the view's default handling still runs.
                if (result != null && mActionMode == null) {
                    mActionMode = pActivity.startActionMode(new ActionMode.Callback() {
                        @Override
                        public boolean onCreateActionMode(
                                final ActionMode pActionMode, final Menu pMenu) {
                            pMenu.add(R.string.actionMode_saveImage).setIcon(R.drawable.ic_save_white_24dp);
                            return true;
                        }

                        @Override
                        public boolean onPrepareActionMode(
                                final ActionMode pActionMode, final Menu pMenu) {
                            // false tells the framework the menu was not changed.
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(
                                final ActionMode pActionMode, final MenuItem pMenuItem) {
                            pCallback.store(result);
                            // The mode closes right after store is called; for the WebView the
                            // download and save finish later, asynchronously.
                            pActionMode.finish();
                            return true;
                        }

                        @Override
                        public void onDestroyActionMode(final ActionMode pActionMode) {
                            mActionMode = null;
                        }
                    });
                    return true;
                }
                return false;
            }
        });
    }

    public static void addActionMode(final ImageView pView,
                                     final String pUri, final Bitmap pBitmap,
                                     final Activity pActivity) {
        addActionMode(pView, new Callback() {

            @Override
            public Object onLongClick(final View pView) {
                // Any non-null bitmap starts the action mode; a null bitmap leaves the long press
                // unconsumed.
                return pBitmap;
            }

            @Override
            public void store(final Object pResult) {
                // Uses the captured bitmap rather than pResult; the image title comes from the
                // last path segment of pUri.
                save(pBitmap, Uri.parse(pUri), pActivity);
            }
        }, pActivity);
    }

    public static void addActionMode(final WebView pWebView, final Activity pActivity) {
        addActionMode(pWebView, new Callback() {

            @Override
            public Object onLongClick(final View pView) {
                final WebView.HitTestResult hitTestResult = pWebView.getHitTestResult();

                // Only image hits and image-inside-link hits produce a result; any other hit
                // returns null, so no action mode starts.
                return (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) ?
                        hitTestResult : null;
            }

            @Override
            public void store(final Object pResult) {
                final WebView.HitTestResult hit = (WebView.HitTestResult) pResult;
                // The image is fetched with the loader that bypasses the memory cache, using the
                // hit's extra string as the URL.
                VolleyClient.instance(pActivity).noMemoryCacheImageLoader().get(hit.getExtra(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(final ImageLoader.ImageContainer pResponse, final boolean pIsImmediate) {
                        // Volley can call onResponse immediately with a null bitmap while the
                        // request is still in flight; that call is skipped and the later one
                        // saves.
                        if (pResponse.getBitmap() != null) {
                            try {
                                save(pResponse.getBitmap(), Uri.parse(hit.getExtra()), pActivity);
                            } catch (Exception e) {
                                Toast.makeText(pActivity, R.string.actionMode_saveImage_failed, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(final VolleyError pError) {
                        Toast.makeText(pActivity, R.string.actionMode_saveImage_failed, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, pActivity);
    }

    public static void save(
            final Bitmap pBitmap, final Uri pUri, final Activity pActivity) {

        // insertImage returns the new image's content URL, or null when the insert fails.
        final String url = MediaStore.Images.Media.insertImage(
                pActivity.getContentResolver(), pBitmap,
                pUri.getLastPathSegment(), null);

        // A blank or null URL, or a null bitmap, reports failure instead of broadcasting a scan.
        if (!StringUtils.isBlank(url) && pBitmap != null) {
            final Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            final Uri contentUri = Uri.parse(url);
            mediaScanIntent.setData(contentUri);
            pActivity.sendBroadcast(mediaScanIntent);

            Toast.makeText(pActivity, R.string.actionMode_saveImage_success, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(pActivity, R.string.actionMode_saveImage_failed, Toast.LENGTH_LONG).show();
        }
    }

    interface Callback {
        Object onLongClick(final View pView);

        void store(final Object pResult);
    }
}

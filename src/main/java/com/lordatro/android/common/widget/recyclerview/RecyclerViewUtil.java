/*
 * Runs a caller-supplied command on a RecyclerView while keeping its scroll position. The first
 * visible item position is read before the command runs, and afterwards the view scrolls back to
 * that position if it still exists. Replacing the adapter is one such command, wrapped here for
 * direct use.
 */
package com.lordatro.android.common.widget.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtil {
    public static void setAdapterAndRetainScrollPosition(final RecyclerView pRecyclerView, final RecyclerView.Adapter pNewAdapter) {
        retainScrollPositionAfterCommand(pRecyclerView, new Command() {
            @Override
            public void doCommand() {
                pRecyclerView.setAdapter(pNewAdapter);
            }
        });
    }

    public static void retainScrollPositionAfterCommand(RecyclerView pRecyclerView, Command command) {
        // Read before the command so the old layout's position is captured; for a null view or a
        // layout manager that is not a LinearLayoutManager this stays 0.
        int lastVisiblePosition = getScrollPosition(pRecyclerView);
        command.doCommand();
        scrollTo(pRecyclerView, lastVisiblePosition);
    }

    private static void scrollTo(RecyclerView pRecyclerView, int lastVisiblePosition) {
        int newCount = pRecyclerView.getLayoutManager().getItemCount();
        // -1 is the value findFirstVisibleItemPosition gives when nothing is visible; a position
        // at or past the new count is skipped, e.g. a saved 12 when the new adapter has only 10
        // items.
        if (lastVisiblePosition != -1 && lastVisiblePosition < newCount) {
            pRecyclerView.getLayoutManager().scrollToPosition(lastVisiblePosition);
        }
    }

    private static int getScrollPosition(RecyclerView pRecyclerView) {
        int lastVisiblePosition = 0;
        if (pRecyclerView != null && pRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) pRecyclerView.getLayoutManager();
            lastVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        }
        return lastVisiblePosition;
    }

    public interface Command {
        void doCommand();
    }
}

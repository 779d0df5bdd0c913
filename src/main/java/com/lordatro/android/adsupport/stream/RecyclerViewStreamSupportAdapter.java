/*
 * Wraps a RecyclerView adapter and splices advertisement rows into the combined list at fixed
 * positions. Each placement slot holds an ad or null plus its own negative view type; content rows
 * keep the wrapped adapter's types, shifted down by the number of slots before them. newAds fills
 * slots in order and notifies changes, onCreateViewHolder builds a row from the slot whose type
 * matches, and selection events for content rows are forwarded with shifted positions.
 */
package com.lordatro.android.adsupport.stream;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.common.widget.recyclerview.adapter.DelegatingAdapter;
import com.lordatro.android.common.widget.recyclerview.adapter.SelectionAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class RecyclerViewStreamSupportAdapter extends DelegatingAdapter implements SelectionAdapter.SelectionListener {

    private final int mWrapAdInLayoutResourceId;
    private final int mViewGroupId;
    private RecyclerView.Adapter mInnerAdapter;

    /**
     * One placement slot: mPosition is its index in the combined list, and mType is the positive
     * number whose negation is its view type.
     */
    class AdvertisementAndPosition {
        private Advertisement mAdvertisement;
        private int mType;
        private int mPosition;

        AdvertisementAndPosition(final Advertisement pAdvertisement, final int pPosition) {
            mPosition = pPosition;
            newAdvertisement(pAdvertisement);
        }

        /**
         * Every assignment, even of null, draws a new type, so RecyclerView, which pools holders
         * by view type, cannot reuse a row built for the previous ad and must call
         * onCreateViewHolder again.
         */
        void newAdvertisement(final Advertisement pNewAdvertisement) {
            mAdvertisement = pNewAdvertisement;
            mType = viewCounter.incrementAndGet();
            // The counter is reset near the int limit so it never overflows into negative numbers.
            if (viewCounter.get() > Integer.MAX_VALUE-10) {
                viewCounter.set(0);
            }
        }

        @Override
        public String toString() {
            return super.toString() + "(ad="+ mAdvertisement + ")";
        }
    }

    private final List<AdvertisementAndPosition> mAdvertisements;
    private final int mLeftPadding;
    private final int mRightPadding;

    class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(final View itemView) {
            super(itemView);
        }

    }

    /**
     * Static, so types keep climbing across all adapter instances instead of restarting for each
     * one.
     */
    private static final AtomicInteger viewCounter = new AtomicInteger();

    public RecyclerViewStreamSupportAdapter(final RecyclerView.Adapter pAdapter, final List<Integer> pPossibleIndexesOfStreamAdvertisements, final int pLeftPadding, final int pRightPadding, final int pWrapAdInLayoutResourceId, final int pViewGroupId) {
        super(pAdapter);
        mWrapAdInLayoutResourceId = pWrapAdInLayoutResourceId;
        mViewGroupId = pViewGroupId;
        mInnerAdapter = getInnerAdapter();
        mAdvertisements = new ArrayList<>();
        // Slots keep the order of the given placements: newAds fills them in that order, and
        // getNumberOfAdsBefore stops at the first slot not below the position, so ascending order
        // is assumed.
        for (Integer index : pPossibleIndexesOfStreamAdvertisements) {
            mAdvertisements.add(new AdvertisementAndPosition(null, index));
            mInnerAdapter.notifyItemInserted(index);
        }
        mLeftPadding = pLeftPadding;
        mRightPadding = pRightPadding;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + mAdvertisements.size();
    }

    private int getNumberOfAdsBefore(int pPosition) {
        int result = 0;
        // Counts leading slots with a smaller position. With placements [3, 7] and position 5,
        // slot 3 counts and slot 7 stops the loop, giving 1, so the row maps to position 4 of the
        // wrapped adapter.
        for(Iterator<AdvertisementAndPosition> i = mAdvertisements.iterator(); i.hasNext() && pPosition > i.next().mPosition; ) {
            result++;
        }
        return result;
    }

    @Override
    public int getItemViewType(final int pPosition) {
        if (mAdvertisements == null || mAdvertisements.size() == 0) {
            return super.getItemViewType(pPosition);
        }

        for (AdvertisementAndPosition advertisement : mAdvertisements) {
            if (pPosition == advertisement.mPosition) {
                // The type is negated so ad rows can be told from content rows by sign, as
                // onCreateViewHolder and itemSelected do.
                return -advertisement.mType;
            }
        }

        return super.getItemViewType(pPosition - getNumberOfAdsBefore(pPosition));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup pViewGroup, final int pType) {
        if (pType < 0 && mAdvertisements.size() > 0) {
            LinearLayout ad = new LinearLayout(pViewGroup.getContext());
            ad.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ad.setPadding(mLeftPadding, 0, mRightPadding, 0);
            // Finds the slot whose type matches; if none does, for example after its ad was
            // replaced, control falls through to the wrapped adapter with the negative type.
            for (AdvertisementAndPosition advertisement : mAdvertisements) {
                if (advertisement.mType == (-pType)) {
                    Advertisement ours = advertisement.mAdvertisement;
                    if (ours == null) {
                        // An empty slot yields a hidden row, so the placement takes no visible
                        // space while still being counted.
                        ad.setVisibility(View.GONE);
                    } else {
                        View adView = ours.view();
                        if (adView != null) {
                            // The ad view may still sit in a row built earlier, and a view can
                            // have only one parent. A LinearLayout parent is cleared and reused as
                            // this row's container in place of the one just created.
                            if (adView.getParent() != null) {
                                if (adView.getParent() instanceof LinearLayout) {
                                    ad = (LinearLayout) adView.getParent();
                                    ad.removeAllViews();
                                } else if (adView.getParent() instanceof ViewGroup) {
                                    ((ViewGroup)adView.getParent()).removeAllViews();
                                }
                            }
                            // With a wrapper layout, the ad goes into the view group with id
                            // mViewGroupId inside it, and the wrapper becomes the row's child.
                            if (mWrapAdInLayoutResourceId != 0) {
                                View holder = LayoutInflater.from(pViewGroup.getContext()).inflate(mWrapAdInLayoutResourceId, pViewGroup, false);
                                ViewGroup vg = holder.findViewById(mViewGroupId);
                                vg.addView(adView);
                                adView = holder;
                            }
                            ad.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    }
                    return new AdViewHolder(ad);
                }
            }
        }
        return super.onCreateViewHolder(pViewGroup, pType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder pViewHolder, final int pIndex) {
        // Ad rows need no binding because their content is fixed when the holder is made; content
        // rows are bound with the shifted index.
        if (!(pViewHolder instanceof AdViewHolder)) {
            super.onBindViewHolder(pViewHolder, pIndex-getNumberOfAdsBefore(pIndex));
        }
    }

    void newAds(final List<Advertisement> pAdvertisements) {
        // Every slot is cleared first, so slots beyond the new list's length end up empty and
        // hidden; a null list empties all of them.
        for (AdvertisementAndPosition advertisement : mAdvertisements) {
            advertisement.newAdvertisement(null);
        }
        if (pAdvertisements != null) {
            int i = 0;
            for (Advertisement newAd : pAdvertisements) {
                // more ads than placements: the rest has nowhere to go
                if (i >= mAdvertisements.size()) {
                    break;
                }
                mAdvertisements.get(i).newAdvertisement(newAd);
                i++;
            }
        }
        for (AdvertisementAndPosition ad : mAdvertisements) {
            mInnerAdapter.notifyItemChanged(ad.mPosition);
        }
    }


    @Override
    public void itemSelected(final int pIndex) {
        // Ad rows, which have negative types, are ignored; for content rows the change is notified
        // at the combined index and the listener gets the shifted one.
        int viewType = getItemViewType(pIndex);
        if (viewType >= 0) {
            getInnerAdapter().notifyItemChanged(pIndex);
            if (mAdapter instanceof SelectionAdapter.SelectionListener) {
                ((SelectionAdapter.SelectionListener)mAdapter).itemSelected(pIndex-getNumberOfAdsBefore(pIndex));
             }
        }
    }

    @Override
    public void itemUnselected(final int pIndex) {
        int viewType = getItemViewType(pIndex);
        if (viewType >= 0) {
            getInnerAdapter().notifyItemChanged(pIndex);
            if (mAdapter instanceof SelectionAdapter.SelectionListener) {
                ((SelectionAdapter.SelectionListener)mAdapter).itemUnselected(pIndex-getNumberOfAdsBefore(pIndex));
            }
        }
    }

}

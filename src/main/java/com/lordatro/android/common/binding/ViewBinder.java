/*
 * Contract for filling a view from an object, with a callback for actions such as remove.
 */
package com.lordatro.android.common.binding;

public interface ViewBinder<O> {

    /**
     * Callback ignoring every action.
     */
    Callback noop = new Callback<Object>() {

        @Override
        public void action(final Object pOptions, final Actions pAction) {
        }
    };

    void onBind(final O pObject, final Callback pCallback);

    interface Callback<O> {
        enum Actions {
            remove,
        }

        void action(final O pOptions, final Actions pAction);
    }

}

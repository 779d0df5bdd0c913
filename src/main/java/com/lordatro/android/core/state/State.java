/*
 * Declared in lifecycle order, so iterating values() replays a full run from create to destroy.
 */
package com.lordatro.android.core.state;

/**
 * The lifecycle steps StateActivity rebroadcasts to its listeners.
 */
public enum State {
    create, postCreate, start, resume, pause, stop, configurationChanged, destroy
}

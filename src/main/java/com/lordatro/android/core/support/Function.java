package com.lordatro.android.core.support;

public interface Function<I, O> {

    O apply(final I pInput);
}

/*
 * Callback contract that delivers either a result of type R or an error of type E.
 */
package com.lordatro.news.shared.util;

public interface AsyncResponse<R, E> {
    void onError(final E error);

    void onResponse(final R response);
}

/*
 * Receives the outcome of one HTTP call: a parsed response or the exception raised.
 */
package com.alranix.trunk.http.iterface;

import com.alranix.trunk.http.res.ESResponse;

public interface HttpCallback {
	void onSuccess(ESResponse result);
	void onException(Throwable t);
}

package com.elnolio.commonapp.loginsdk;

import java.util.HashMap;

/**
 * Both callbacks run on the request's background thread. For one request, didFailWithError may be
 * followed by didFinishLoadingWithResult.
 */
public interface GTVRequestInterface {
    /**
     * Called when the request failed.
     * 
     * @param error
     *            The error message.
     */
	public void didFailWithError(String error);  

    /**
     * Called when a request returns and its response has been parsed into a
     * map.
     * 
     * @param result
     *            The parsed values
     * @param request
     *            The request object
     */
    public void didFinishLoadingWithResult(HashMap result, GTVRequest request);
}

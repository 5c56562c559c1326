/*
 * Callback that receives an init request's result, which may be null.
 */
package com.quatadex.coronaads;

interface ApiRequestInterface {
    void onReady(ApiResponse response);
}

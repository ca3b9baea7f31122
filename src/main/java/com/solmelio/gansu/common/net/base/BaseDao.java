/*
 * Holds the Android Context and ApiConfig for DAO subclasses; neither is checked for null, and the
 * tests pass a null Context.
 */
package com.solmelio.gansu.common.net.base;

import android.content.Context;

import com.solmelio.gansu.common.net.http.ApiConfig;

public class BaseDao {
    protected Context context;
    protected ApiConfig apiConfig;

    public BaseDao(Context context, ApiConfig apiConfig) {
        this.context = context;
        this.apiConfig = apiConfig;
    }
}

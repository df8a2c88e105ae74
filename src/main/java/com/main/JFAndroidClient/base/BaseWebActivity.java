/*
 * Adds only a webUrl field, empty by default, to BaseActivity; onCreate just delegates.
 */
package com.main.JFAndroidClient.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class BaseWebActivity extends BaseActivity {
    public String webUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}

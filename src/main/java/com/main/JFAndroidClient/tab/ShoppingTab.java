/*
 * Bottom tab whose view comes unchanged from BasePage; selecting it runs BasePage's select step
 * first and then loads the WebShopping page type.
 */
package com.main.JFAndroidClient.tab;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.main.JFAndroidClient.base.BasePage;

public class ShoppingTab  extends BasePage {
    public ShoppingTab(Activity mActivity, TextView bottomText) {
        super(mActivity,bottomText);
    }
    @Override
    public View createView() {
        return super.createView();
    }

    @Override
    public void select() {
        super.select();
        loadPage(PageType.WebShopping);
    }
}

/*
 * Bottom tab whose view comes straight from BasePage; on selection it runs the base select step
 * and then loads the WebHome page type.
 */
package com.main.JFAndroidClient.tab;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.main.JFAndroidClient.base.BasePage;

public class HomeTab  extends BasePage {
    public HomeTab(Activity mActivity, TextView bottomText) {
        super(mActivity,bottomText);
    }
    @Override
    public View createView() {
        return super.createView();
    }

    @Override
    public void select() {
        super.select();
         loadPage(PageType.WebHome);
    }
}

/*
 * Bottom tab using BasePage's view unchanged; selecting it runs the base select step first, then
 * loads the WebMine page type into the page.
 */
package com.main.JFAndroidClient.tab;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.main.JFAndroidClient.base.BasePage;

public class MineTab extends BasePage {
    public MineTab(Activity mActivity, TextView bottomText) {
        super(mActivity,bottomText);
    }
    @Override
    public View createView() {

        return super.createView();
    }

    @Override
    public void select() {
        super.select();
        loadPage(PageType.WebMine);
    }
}

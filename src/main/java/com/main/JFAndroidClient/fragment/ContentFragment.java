/*
 * Builds the bottom tab bar and four pages held in a NoScrollViewPager. A RadioGroup check change
 * moves the pager without animation: home is 0, category 1, cart 2 and mine 3. Each page the pager
 * selects gets BasePage.select(). The shop button instead launches NavActivity and restores the
 * previously checked tab, which selectedRadio remembers. createContentView must run before
 * initViews, which uses its views, and all four pages share the msgMark badge.
 */
package com.main.JFAndroidClient.fragment;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.main.JFAndroidClient.R;
import com.main.JFAndroidClient.activity.NavActivity;
import com.main.JFAndroidClient.base.BaseFragment;
import com.main.JFAndroidClient.base.BasePage;
import com.main.JFAndroidClient.custom_view.NoScrollViewPager;
import com.main.JFAndroidClient.tab.CategoryTab;
import com.main.JFAndroidClient.tab.HomeTab;
import com.main.JFAndroidClient.tab.MineTab;
import com.main.JFAndroidClient.tab.ShoppingTab;

import java.util.ArrayList;

public class ContentFragment extends BaseFragment {

    /**
     * The order here must match the pager positions used in the switch and in selectTab;
     * ShoppingTab at index 2 belongs to the rb_shoppingcar button, not rb_shop.
     */
    private ArrayList<BasePage> pages;
    private NoScrollViewPager viewPager;
    /**
     * The tab whose page is showing; the shop branch uses it to restore the check, so it must be
     * set before the first shop tap.
     */
    private RadioButton selectedRadio;
    public RadioGroup tabGroup;
    private RadioButton homeRadio,categoryRadio,shopRadio,cartRadio,mineRadio;
    public TextView msgMark;

    @Override
    public View createContentView(){

        View view = View.inflate(hostActivity, R.layout.fragment_content, null);
        viewPager = view.findViewById(R.id.vp_content);
        tabGroup = view.findViewById(R.id.rg_group);
        homeRadio = view.findViewById(R.id.rb_home);
        categoryRadio = view.findViewById(R.id.rb_category);
        shopRadio = view.findViewById(R.id.rb_shop);
        cartRadio = view.findViewById(R.id.rb_shoppingcar);
        mineRadio = view.findViewById(R.id.rb_mine);
        msgMark = view.findViewById(R.id.msg_mark);
        return view;

    }

    @Override
    public void initViews(){

        pages = new ArrayList<>();
        pages.add(new HomeTab(hostActivity,msgMark));
        pages.add(new CategoryTab(hostActivity,msgMark));
        pages.add(new ShoppingTab(hostActivity,msgMark));
        pages.add(new MineTab(hostActivity,msgMark));
        viewPager.setAdapter(new ContentPagerAdapter());
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_home:
                        selectedRadio = homeRadio;
                        viewPager.setCurrentItem(0,false);
                        break;
                    case R.id.rb_category:
                        selectedRadio = categoryRadio;
                        viewPager.setCurrentItem(1,false);
                        break;
                    case R.id.rb_shoppingcar:
                        selectedRadio = cartRadio;
                        viewPager.setCurrentItem(2,false);
                        break;
                    case R.id.rb_mine:
                        selectedRadio = mineRadio;
                        viewPager.setCurrentItem(3,false);
                        break;
                    case R.id.rb_shop:
                        // the shop tab opens a separate page and keeps the previous tab checked
                        shopRadio.setChecked(false);
                        selectedRadio.setChecked(true);
                        Intent shopIntent = new Intent(hostActivity,NavActivity.class);
                        shopIntent.putExtra("url","https://m.mall.example/open/jd#go_webapp");
                        shopIntent.putExtra("showTop",true);
                        startActivity(shopIntent);
                        break;

                }
            }

        });
        // The listener below is added after the adapter shows position 0, so the first page is
        // selected by hand.
        selectedRadio = homeRadio;
        pages.get(0).select();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                BasePage page = pages.get(position);
                page.select();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class ContentPagerAdapter extends PagerAdapter{

        @Override
        public int getCount(){
            // Fixed at four, matching the size of pages.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BasePage page = pages.get(position);
            // Each page keeps one view that is reused; that view also serves as the key object,
            // which is why isViewFromObject compares by identity.
            View view = page.view;
            container.addView(view);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Any index other than 0, 1 or 2, including a negative one, selects the mine tab.
     * tabGroup.check fires the group listener, which is what moves the pager.
     */
    public void selectTab(int index){

        clearChecks();
        if (index == 0){
            selectedRadio = homeRadio;
            homeRadio.setChecked(true);
            tabGroup.check(R.id.rb_home);
        }else if (index == 1){
            selectedRadio = categoryRadio;
            categoryRadio.setChecked(true);
            tabGroup.check(R.id.rb_category);
        }else if (index == 2){
            selectedRadio = cartRadio;
            cartRadio.setChecked(true);
            tabGroup.check(R.id.rb_shoppingcar);
        }else {
            selectedRadio = mineRadio;
            mineRadio.setChecked(true);
            tabGroup.check(R.id.rb_mine);
        }
    }

    private void clearChecks(){

        homeRadio.setChecked(false);
        categoryRadio.setChecked(false);
        cartRadio.setChecked(false);
        mineRadio.setChecked(false);
    }
}

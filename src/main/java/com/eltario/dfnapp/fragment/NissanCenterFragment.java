/*
 * Shows a swipeable carousel of car models with the current model's name above it, plus buttons
 * that open web pages or dealer search. initViews looks up the views. bindListeners then builds
 * three parallel arrays of image, title and URL resource ids, hands them to the pager adapter and
 * registers this fragment as the page and click listener. onPageSelected keeps currentIndex in
 * step with the pager. The left and right buttons wrap around the ends, and the detail button uses
 * currentIndex to choose the title and URL.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.ImagePagerAdapter;
import com.eltario.dfnapp.activity.DlrSearchActivity;
import com.eltario.dfnapp.util.Navigator;

public final class NissanCenterFragment extends BaseFragment 
                                    implements ViewPager.OnPageChangeListener,
                                    View.OnClickListener{
    private ViewPager viewPager;
    private TextView carNameView;
    private ImageButton leftNavButton;
    private ImageButton rightNavButton;
    private Button detailButton;
    private Button dealerSearchButton;
    private Button newestActionButton;
    private Button brandNewsButton;
    
    /**
     * Parallel arrays of 15 entries each: index i is the same model in all three, so an entry must
     * be added or removed in all of them together.
     */
    private int[] imageResIds;
    private int[] titleResIds;
    private int[] urlResIds;
    
    /**
     * Changed only by onPageSelected, so it follows the pager even when the page is swiped rather
     * than chosen with the buttons.
     */
    private int currentIndex = 0;
    private int pageCount = 0;
    
    public NissanCenterFragment() {}
    
    public NissanCenterFragment(DfnApplication che168App, Activity myActivity, Context context){
        super(che168App,myActivity,context);
    }

    @Override
    protected final void initViews() {
        viewPager = (ViewPager) findView(R.id.vp);
        
        carNameView = (TextView) findView(R.id.carname);
        
        leftNavButton = (ImageButton) findView(R.id.red_left_navigate);
        rightNavButton = (ImageButton) findView(R.id.red_right_navigate);
        
        detailButton = (Button) findView(R.id.carinfo_detail);
        dealerSearchButton = (Button) findView(R.id.dlr_search);
        newestActionButton = (Button) findView(R.id.newest_action);
        brandNewsButton = (Button) findView(R.id.brand_news);
    }

    @Override
    protected final void bindListeners() {
        // The arrays are created here rather than in initViews, so they stay null until
        // bindListeners runs; onPageSelected and onClick index into them.
        imageResIds = new int[]{ R.drawable.x_trail, 
                R.drawable.teana, 
                R.drawable.teana_vip,
                R.drawable.murano,
                R.drawable.qashqai,
                R.drawable.march,
                R.drawable.tiida,
                R.drawable.livina,
                R.drawable.sylphy,
                R.drawable.sylphy_classic,
                R.drawable.sunny,
                R.drawable.gt_r,
                R.drawable.quest,
                R.drawable.nission_tszz,
                R.drawable.patrol
                } ;
        
        titleResIds = new int[]{ R.string.x_trail, 
                R.string.teana, 
                R.string.teana_vip,
                R.string.murano,
                R.string.qashqai,
                R.string.march,
                R.string.tiida,
                R.string.livina,
                R.string.sylphy,
                R.string.sylphy_classic,
                R.string.sunny,
                R.string.gt_r,
                R.string.quest,
                R.string.nission_tszz,
                R.string.patrol
        }; 
        
        urlResIds = new int[]{ R.string.x_trail_url, 
                R.string.teana_url, 
                R.string.teana_vip_url,
                R.string.murano_url,
                R.string.qashqai_url,
                R.string.march_url,
                R.string.tiida_url,
                R.string.livina_url,
                R.string.sylphy_url,
                R.string.sylphy_classic_url,
                R.string.sunny_url,
                R.string.gt_r_url,
                R.string.quest_url,
                R.string.nission_tszz_url,
                R.string.patrol_url
        }; 
        // 15, taken from the image array; the two wrap-around checks in onClick rely on it.
        pageCount = imageResIds.length;
        // A ViewPager shows item 0 after its adapter is set, so the label starts on the first
        // title.
        carNameView.setText(titleResIds[0]);
        viewPager.setAdapter(new ImagePagerAdapter(application, getActivity(), imageResIds, titleResIds, urlResIds));
        viewPager.setOnPageChangeListener(this);
        
        leftNavButton.setOnClickListener(this);
        rightNavButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        dealerSearchButton.setOnClickListener(this);
        newestActionButton.setOnClickListener(this);
        brandNewsButton.setOnClickListener(this);
    }
    
    @Override
    public final void onPageScrollStateChanged(int ac) {}
    @Override
    public final void onPageScrolled(int arg0, float arg1, int arg2) {}
    @Override
    public final void onPageSelected(int position) {
        currentIndex = position;
        carNameView.setText(titleResIds[position]);
    }
    
    @Override
    public final void onClick(View v) {
        Intent it;
        switch(v.getId()){
        case R.id.red_left_navigate:
            if(currentIndex - 1 < 0){
                // At index 0 this asks for item 15, one past the last index 14; ViewPager clamps
                // an item beyond the adapter's range to its last page.
                viewPager.setCurrentItem(pageCount, true);
            } else {
                viewPager.setCurrentItem(currentIndex - 1, true);
            }
            break;
        case R.id.red_right_navigate:
            // At the last index, 14, 14 + 1 > 14 holds, so the pager wraps to page 0.
            if(currentIndex + 1 > pageCount - 1){
                viewPager.setCurrentItem(0, true);
            } else {
                viewPager.setCurrentItem(currentIndex + 1, true);
            }
            break;
            
        case R.id.carinfo_detail:
            it = new Intent();
            // Resource ids, not strings, are passed for the title and the URL, and the web view
            // screen receives them together with the flag 1.
            it.putExtra("intentextra_nametag", titleResIds[currentIndex]);
            it.putExtra("intentextra_nametag2", 1);
            // The URL comes from urlResIds at the same index as the title, so the page always
            // matches the model shown.
            it.putExtra("intentextra_msg", urlResIds[currentIndex]);
            Navigator.openWebView(application, context, it);
            break;
        case R.id.dlr_search:
            Intent intent = new Intent(getActivity(), DlrSearchActivity.class);
            intent.putExtra("CarBrandCode", "1");
            // dlrsearch_type 1 here; the customer arc menu opens the same activity with 0.
            intent.putExtra("dlrsearch_type", 1);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
            break;
        case R.id.newest_action:
            it = new Intent();
            // The same web view pattern, with fixed title and URL resources instead of per-model
            // ones.
            it.putExtra("intentextra_nametag", R.string.nissannewestaction_title);
            it.putExtra("intentextra_nametag2", 1);
            it.putExtra("intentextra_msg", R.string.nissannewestaction_url);
            Navigator.openWebView(application, context, it);
            break;
        case R.id.brand_news:
            it = new Intent();
            // The brand news page is opened the same way as the newest action page, differing only
            // in its two string resources.
            it.putExtra("intentextra_nametag", R.string.nissanbrand_title);
            it.putExtra("intentextra_nametag2", 1);
            it.putExtra("intentextra_msg", R.string.nissanbrand_url);
            Navigator.openWebView(application, context, it);
            break;
        }
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set before delegating to the base class; initViews finds every view through
        // it.
        rootView = inflater.inflate(R.layout.nissoncenter_fragment, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
    protected final void loadData() {

    }
}

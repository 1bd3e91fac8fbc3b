/*
 * Shows a step with two swipeable images, tab dots kept in sync with the pages, and a Next button.
 * initialize inflates the layout, wires Next, casts the context to SkinTrackerActivity and then
 * builds the pager in setupPager. Next and back both save the step with a null result, so this
 * screen records no answers. The hosting context must be a SkinTrackerActivity, or the cast in
 * initialize throws ClassCastException.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.SkinTrackerActivity;

import java.util.ArrayList;
import java.util.List;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.SkinTrackerCallback;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

@SuppressLint("ViewConstructor")
public class UseNaturalLightLayoutSkinTracker extends RelativeLayout implements StepLayout, View.OnClickListener {
    private final Context context;
    private Step step;
    private SkinTrackerCallback skinTrackerCallback;
    private StepResult<Object> stepResult;
    private StepCallbacks stepCallbacks;

    public UseNaturalLightLayoutSkinTracker(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Tabs get no text or icon; the mediator only keeps the selected tab in step with the current
     * page.
     */
    private static void configureTab(TabLayout.Tab tab, int position) {
    }

    public void setupPager(ViewPager2 viewPager2, TabLayout tabLayout) {
        // Two pages are shown, and the order they are added sets the page and tab order.
        List<SkinTrackerImage> imageList = new ArrayList<>();
        imageList.add(new SkinTrackerImage(R.drawable.normal_psoriasis));
        imageList.add(new SkinTrackerImage(R.drawable.naturallight_psoriaisis));
        viewPager2.setAdapter(new ImagePagerAdapter(imageList, viewPager2));
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, (tab, position) -> configureTab(tab, position));
        tabLayoutMediator.attach();
        // Turning clipping off lets neighbouring pages draw outside the padding. An offscreen
        // limit of 3 keeps both pages attached.
        viewPager2.setClipToPadding(false);
        viewPager2.setClipChildren(false);
        viewPager2.setOffscreenPageLimit(3);
        // The first child of ViewPager2 is its internal RecyclerView; this turns off its
        // overscroll effect.
        viewPager2.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();

        // Adds a 10-pixel gap between adjacent pages.
        compositePageTransformer.addTransformer(new MarginPageTransformer(10));

        compositePageTransformer.addTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View panel, float v) {
                // v is the page offset from the centre: 0 for the current page and ±1 for a page
                // one step away. r gives a vertical scale of 2.0 at the centre, 1.5 at v=0.5 and
                // 1.0 for a full neighbour.
                float r = 1 - Math.abs(v);
                panel.setScaleY(1.0f + r * 1.0f);
            }
        });
        viewPager2.setPageTransformer(compositePageTransformer);

    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.stepResult = result == null ? new StepResult<>(step) : result;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_use_natural_light, this, true);
        Button nextButton = (Button) findViewById(R.id.next_btn);
        ViewPager2 viewPager = findViewById(R.id.viewPagerSkin);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        nextButton.setOnClickListener(this);
        // This cast is why the layout only works inside SkinTrackerActivity.
        this.skinTrackerCallback = (SkinTrackerActivity)context;
        setupPager(viewPager, tabLayout);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Going back saves no result for this step.
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                stepCallbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
                break;
        }
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        stepCallbacks = callbacks;
    }
}

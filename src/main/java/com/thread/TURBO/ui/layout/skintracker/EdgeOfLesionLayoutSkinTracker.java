/*
 * Same flow as the clear-versus-blurred step, but with the edge-of-lesion pair of drawables.
 * initialize inflates the edge layout, hooks up Next and builds a two-page ViewPager2 linked to a
 * TabLayout. The context is cast to SkinTrackerActivity during initialize, so this view only works
 * inside that activity. Back saves the step's result under ACTION_PREV, and Next saves under
 * ACTION_NEXT without a result. setCallbacks has to run before either, as both call the callbacks
 * directly.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.SkinTrackerActivity;

import java.util.ArrayList;
import java.util.List;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.SkinTrackerCallback;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class EdgeOfLesionLayoutSkinTracker extends RelativeLayout implements StepLayout, View.OnClickListener {

    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private SkinTrackerCallback skinTrackerCallback;
    private final Context context;

    public EdgeOfLesionLayoutSkinTracker(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getLayout() {
        return this;
    }

    public void setupPager(ViewPager2 viewPager2, TabLayout tabLayout) {

        List<SkinTrackerImage> images = new ArrayList<>();

        images.add(new SkinTrackerImage(R.drawable.normal_edge_psoriasis));
        images.add(new SkinTrackerImage(R.drawable.edige_psoriasis));


        // Adapter first, then mediator: attaching a TabLayoutMediator to a pager with no adapter
        // throws.
        viewPager2.setAdapter(new ImagePagerAdapter(images, viewPager2));

        new com.google.android.material.tabs.TabLayoutMediator(tabLayout, viewPager2, (tab, position) -> configureTab(tab, position)).attach();

        // Turning clipping off lets neighbouring pages and scaled content draw beyond the pager's
        // padding.
        viewPager2.setClipToPadding(false);
        viewPager2.setClipChildren(false);
        // An offscreen limit of 3 keeps both pages built at once.
        viewPager2.setOffscreenPageLimit(3);
        viewPager2.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

        androidx.viewpager2.widget.CompositePageTransformer compositePageTransformer = new androidx.viewpager2.widget.CompositePageTransformer();
        // Keeps a 10-pixel gap between pages in the composed transform.
        compositePageTransformer.addTransformer(new MarginPageTransformer(10));
        compositePageTransformer.addTransformer((page, position) -> {
            // Stretches pages vertically by closeness to centre: position 0 gives scaleY 2, and
            // position -1 or 1 gives 1.
            float r = 1 - Math.abs(position);
            page.setScaleY(1 + (1.0f * r));
        });

        viewPager2.setPageTransformer(compositePageTransformer);
    }

    private static void configureTab(TabLayout.Tab tab, int position) {
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.result = (result == null ? new StepResult<>(step) : result);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_edge_of_lesion, this, true);

        Button nextBtn = (Button) findViewById(R.id.next_btn);
        ViewPager2 pager = (ViewPager2) findViewById(R.id.viewPagerSkin);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        nextBtn.setOnClickListener(this);

        skinTrackerCallback = (SkinTrackerActivity) context;

        setupPager(pager, tabLayout);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Returning false after saving leaves the back press to the host.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }

    @Override
    public void onClick(View view) {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}

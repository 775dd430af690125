/*
 * Shows the given image URLs in a ViewPager2, one full-screen ImageView per page, with an
 * "n/total" counter shown only when there are two or more images. start packs the list and the
 * starting index into the intent. initView reads them back, builds an inline adapter and jumps to
 * that index without animation. initData has nothing to load.
 */
package com.fenlatia.qipin_app_android.ui.activity.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

import java.util.ArrayList;

import butterknife.BindView;

/**
 * Full-screen viewer of a list of images; swipe between them, tap to close.
 */
public class ImageActivity extends BaseUIActivity {

    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_INDEX = "index";

    @BindView(R.id.view_pager)
    ViewPager2 mViewPager;
    @BindView(R.id.tv_index)
    TextView mTvIndex;

    private ArrayList<String> mUrls;

    public static void start(Context context, ArrayList<String> urls) {
        start(context, urls, 0);
    }

    /**
     * Starting an activity from a non-Activity context, such as the Application, needs the
     * NEW_TASK flag.
     */
    public static void start(Context context, ArrayList<String> urls, int index) {
        Intent intent = new Intent(context, ImageActivity.class)
                .putStringArrayListExtra(EXTRA_URLS, urls)
                .putExtra(EXTRA_INDEX, index);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image;
    }

    @Override
    protected void initView() {
        mUrls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        // A missing extra becomes an empty list, so the adapter and counter never see null and the
        // pager simply shows no pages.
        if (mUrls == null) {
            mUrls = new ArrayList<>();
        }
        mViewPager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each page is built in code to fill the pager, and tapping it closes the viewer.
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Glide is bound to this activity, so loads stop when the activity is destroyed.
                GlideApp.with(ImageActivity.this).load(mUrls.get(position)).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return mUrls.size();
            }
        });
        // The callback is registered before the jump below, so setCurrentItem reports its page
        // here and the counter starts correct.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // position starts at 0, so the third of five images shows "3/5".
                mTvIndex.setText((position + 1) + "/" + mUrls.size());
            }
        });
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // Index 0 is already the first page, and out-of-range values are ignored: index 5 with
        // five URLs stays on the first image.
        if (index > 0 && index < mUrls.size()) {
            mViewPager.setCurrentItem(index, false);
        }
        mTvIndex.setVisibility(mUrls.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
    }
}

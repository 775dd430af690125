/*
 * Binds each interest category into a list item: the category name goes into the text view, the
 * card background and a check mark show whether the category is selected, and the icon is loaded
 * with Glide, cropped to fill and given rounded corners.
 */
package com.fenlatia.qipin_app_android.ui.activity.interest.adapter;

import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.InterestTypeModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

import java.util.List;

public class InterestSelectAdapter extends BaseQuickAdapter<InterestTypeModel, BaseViewHolder> {
  public InterestSelectAdapter(List<InterestTypeModel> data) {
    super(R.layout.item_interest_layout, data);
  }

  @Override protected void convert(BaseViewHolder helper, InterestTypeModel item) {
    helper.setText(R.id.tabLayout, item.getCategory());
    View view = helper.getView(R.id.cl_root);
    AppCompatImageView appCompatImageView = helper.getView(R.id.iv_icon);

    // Only a value of exactly 1 counts as selected; 0 or any other number gets the unselected
    // look. Both branches reset the background because item views are recycled and would otherwise
    // keep a previous item's state.
    if (1 == item.getIsSelected()) {
      view.setBackgroundResource(R.drawable.bg_goods_type_select);
      helper.setVisible(R.id.iv_select, true);
    } else {
      view.setBackgroundResource(R.drawable.bg_goods_type_unselect);
      helper.setGone(R.id.iv_select, true);
    }

    // The 3dp corner radius is converted to pixels for the screen, e.g. density 2.75 gives 8.25,
    // cast down to 8.
    GlideApp.with(getContext()).load(item.getIcon())
        .dontAnimate()
        .transform(
            new MultiTransformation<>(new CenterCrop(),
                new RoundedCorners((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 3,
                    getContext().getResources().getDisplayMetrics()))))
        .into(appCompatImageView);
  }
}

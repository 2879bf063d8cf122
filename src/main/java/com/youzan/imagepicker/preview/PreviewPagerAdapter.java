/*
 * Turns a list of photo paths into ViewPager pages. Each page is a freshly inflated view whose
 * image loads from the path converted by ImagePickerUtils.toImageUrl. The page object is the view
 * itself, so isViewFromObject matches them with equals and destroyItem removes that view.
 */
package com.youzan.imagepicker.preview;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youzan.imagepicker.ImagePickerUtils;
import com.youzan.imagepicker.R;
import com.youzan.yzimg.YzImgView;

import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {

    private List<String> photoPaths;
    private LayoutInflater inflater;

    public PreviewPagerAdapter(List<String> photoPath, Context context) {
        photoPaths = photoPath;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count follows whatever list was last set, so it changes after setPhotoPaths.
        return photoPaths.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v.equals(obj);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = inflater.inflate(R.layout.fragment_preview_multi_pics_pager_item, container, false);
        final YzImgView imageView = (YzImgView) v.findViewById(R.id.pager_item_image);
        imageView.loadUrl(ImagePickerUtils.toImageUrl(photoPaths.get(position)));
        container.addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Swaps the list without notifying the pager; callers must set the adapter again or call
     * notifyDataSetChanged, as the delete flow does.
     */
    public void setPhotoPaths(List<String> photoPaths) {
        this.photoPaths = photoPaths;
    }
}

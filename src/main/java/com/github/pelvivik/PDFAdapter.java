/*
 * Supplies a ViewPager with one page per index below pageCount. Each page inflates its layout and
 * fills a zoomable image with the bitmap that the IShowPage listener returns for that index, and
 * pages are added to and removed from the pager's container as the pager asks.
 */
package com.github.pelvivik;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class PDFAdapter extends PagerAdapter {

    private Context context;
    private IShowPage listener;
    private int pageCount;

    public PDFAdapter(Context context, IShowPage listener, int pageCount) {
        this.context = context;
        this.listener = listener;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.each_page, container, false);

        PDFZoomImageView imageView = itemView.findViewById(R.id.image);

        imageView.setImageBitmap(listener.showPage(position));

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Relies on the root of each_page being a LinearLayout, since the key object handed back
        // here is that root view.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}

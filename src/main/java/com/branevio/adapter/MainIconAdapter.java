/*
 * Feeds an AdapterView with rows built from MainIconBean entries, each showing a remote icon image
 * and a title. getView reuses convertView when one is given and keeps the looked-up views in an
 * IconViewHolder stored as the row's tag. It then hands the icon URL to the shared ImageLoader,
 * using options built once in the constructor.
 */
package com.branevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.branevio.activity.R;
import com.branevio.bean.MainIconBean;

import java.util.List;

public class MainIconAdapter extends BaseAdapter {

    private Context context;
    private List<MainIconBean> icons;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    public MainIconAdapter(Context context, List<MainIconBean> icons) {
        this.context = context;
        this.icons = icons;
        // This is the process-wide ImageLoader, which must be initialised with a configuration
        // before displayImage runs.
        imageLoader = ImageLoader.getInstance();
        // One placeholder covers loading, an empty URI and failure. Images are cached in memory
        // and on disk, decoded as RGB_565 with no alpha channel at two bytes per pixel, and scaled
        // down exactly to the target size.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.goods_list_palce)
                .showImageForEmptyUri(R.drawable.goods_list_palce).showImageOnFail(R.drawable.goods_list_palce)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the bean. A caller that needs the
        // bean has to index the icons list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        IconViewHolder viewHolder;
        // Only a fresh row is inflated and tagged. A recycled convertView already carries its
        // holder, so its tag is read back instead of searching the views again.
        if (convertView == null) {
            viewHolder = new IconViewHolder();
            // Inflated with a null parent, so the root layout params in the XML are not applied
            // against the parent.
            view = LayoutInflater.from(context).inflate(R.layout.onlineicon_item, null);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            viewHolder.titleView = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (IconViewHolder) convertView.getTag();
        }

        // A null icon URL skips the load and shows the empty-URI placeholder instead.
        if (icons.get(position).getIcon() != null) {
            imageLoader.displayImage(icons.get(position).getIcon(),viewHolder.iconView,imageOptions);
        } else {
            imageLoader.displayImage(null,viewHolder.iconView,imageOptions);
        }

        // Appending an empty string makes a null title display as the text null.
        viewHolder.titleView.setText(icons.get(position).getTitle()+"");

        return view;
    }

    private final class IconViewHolder {
        public ImageView iconView;
        public TextView titleView;
    }

}

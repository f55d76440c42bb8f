/*
 * Binds NutritionBean entries to RecyclerView rows from nutrition_item, each showing a name and an
 * icon loaded from a URL. onCreateViewHolder inflates a row and stores its name and icon views in
 * NutritionViewHolder. onBindViewHolder fills them for a position and sets a click handler that
 * calls the listener passed in. All images go through the shared ImageLoader with one set of
 * options built in the constructor, so every row gets the same placeholder, caching and decoding.
 */
package com.branevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.branevio.activity.R;
import com.branevio.bean.NutritionBean;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;

public class NutritionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private View itemView;
    private OnItemClickListener listener;
    private ArrayList<NutritionBean> nutritions;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    public NutritionAdapter(Context context, ArrayList<NutritionBean> nutritions, OnItemClickListener listener) {
        this.context = context;
        this.nutritions = nutritions;
        this.listener = listener;
        imageLoader = ImageLoader.getInstance();
        // The placeholder shows while loading, for an empty URI and on failure. Results are cached
        // in memory and on disk and decoded as RGB_565, scaled down exactly to the view's target
        // size.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.goods_list_palce)
                .showImageForEmptyUri(R.drawable.goods_list_palce).showImageOnFail(R.drawable.goods_list_palce).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty and returns 0, so no binding is attempted.
        if (nutritions == null){
            return 0;
        }
        return nutritions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached to parent here. The next line gives it full width and
        // wrap-content height, overriding the XML params, and the field keeps only the latest
        // inflated row.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nutrition_item,parent,false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new NutritionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       if (holder instanceof NutritionViewHolder){
           // The handler is replaced on each bind, so a recycled row never keeps one from an
           // earlier position. The listener receives the clicked view with null as the second
           // argument, so the position is not passed on.
           holder.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   listener.onItemClick(v,null);

               }
           });
           // Concatenating the name with an empty string shows a null name as the text null
           // instead of failing.
           NutritionBean nutrition = nutritions.get(position);
           ((NutritionViewHolder)holder).nameView.setText(""+nutrition.getName());
           // Only a non-null icon URL starts a load. On null, the empty-URI placeholder replaces
           // what a recycled row still shows.
           if (nutrition.getIcon() != null){
               imageLoader.displayImage(nutrition.getIcon(),((NutritionViewHolder)holder).iconView, imageOptions);
           } else {
               imageLoader.displayImage(null,((NutritionViewHolder)holder).iconView, imageOptions);
           }
       }
    }

    /**
     * Finds tv_goods and iv_goods once, when the holder is created, so each bind only sets text
     * and image.
     */
    class NutritionViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;

        public NutritionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_goods);
            iconView = (ImageView) itemView.findViewById(R.id.iv_goods);
        }

    }

}

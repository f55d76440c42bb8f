/*
 * Fills a grid of icon tiles from `MainIconBean` items, using an `ImageLoader` singleton for the
 * pictures and a view holder stored in each tile's tag to reuse views. Each tile shows an image, a
 * title and a status badge. The badge depends on both the item's type and the adapter-wide
 * `status` value set from outside.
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

public class IconAdapter extends BaseAdapter{
	private Context context;
	private List<MainIconBean> items;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * Starts at 0, which keeps every badge hidden until `setStatus` is called with a positive
	 * value.
	 */
	private int status = 0;
	public IconAdapter(Context context,List<MainIconBean> items) {   
		this.context = context;  
		this.items = items; 
		imageLoader = ImageLoader.getInstance();
		// The same placeholder is used while loading, for a null URI and on failure. Images are
		// cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.goods_list_palce)
				.showImageForEmptyUri(R.drawable.goods_list_palce)
				.showImageOnFail(R.drawable.goods_list_palce)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}  
	
	/**
	 * Does not refresh the grid itself; tiles already on screen change only after the caller
	 * refreshes the adapter.
	 */
	public void setStatus(int status){
		this.status = status;
	}
	
	@Override  
	public int getCount() {          
		// Unlike the RecyclerView adapters, `items` must be non-null here.
		return items.size();
	}   

	@Override  
	public Object getItem(int position){              
		// Returns the boxed position rather than the bean.
		return position;          
	}    

	@Override  
	public long getItemId(int position){           
		return position;         
	}   

	@Override   
	public View getView(int position, View convertView, ViewGroup parent){              
		IconViewHolder holder = null;               
		// A new tile is inflated and its holder stored in the tag; a recycled tile gets its holder
		// back from that tag.
		if (convertView == null) {  
			holder = new IconViewHolder();                   
			convertView = LayoutInflater.from(context).inflate(R.layout.icongrid_item, null);               
			holder.stat = (ImageView)convertView.findViewById(R.id.iv_stat); 
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon); 
			holder.title = (TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);              
		}else {
			holder = (IconViewHolder)convertView.getTag();                
		}
		
		// A null icon skips loading and shows the empty-URI placeholder.
		if(items.get(position).getIcon() != null){
			imageLoader.displayImage(
					items.get(position).getIcon(), holder.icon,
					displayOptions);
		}else{
			imageLoader.displayImage(null, holder.icon, displayOptions);
		}
		
		// Appending "" shows a null title as the text "null".
		holder.title.setText(items.get(position).getTitle()+"");
		
		// The badge appears only when the type is the string "2" and `status` is positive; e.g.
		// type "2" with status 0 stays hidden. `getType()` must be non-null here.
		if(items.get(position).getType().equals("2") && status > 0){
			holder.stat.setVisibility(View.VISIBLE);
		}else{
			holder.stat.setVisibility(View.GONE);
		}
		
		return convertView;
	}    
     
	private final class IconViewHolder{
		public TextView title;
		public ImageView icon;
		public ImageView stat;  
	}  
}

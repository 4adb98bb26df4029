/*
 * Turns a list of Foursquare Venue objects into ListView rows. Each row shows the venue's name, a
 * distance in metres or kilometres, its city and a thumbnail. getView reuses a recycled row when
 * one is given, fills it from the Venue at that position and tags the row with that Venue.
 * UrlImageViewHelper fetches thumbnails in the background, and a scale animation plays on images
 * that were not served from its cache. The adapter holds the caller's own list, so clearData
 * empties that same list.
 */
package com.pelrivex.waktusolatlite;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adapter to fill the list masjid returned by foursquare to the ListView
 *
 */
public class LazyAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<com.pelrivex.waktusolatlite.foursquare.Venue> data;
    /**
     * The inflater is static, so each new adapter replaces it with one taken from its own
     * activity.
     */
    private static LayoutInflater inflater=null;
    
      private ContentResolver cr;
      /**
       * Keeps at least one whole digit and exactly one decimal, so 0.75 km is shown as "0.8".
       */
      DecimalFormat dec = new DecimalFormat("#0.0");
    /**
     * The venue list is kept by reference, so later changes the caller makes to it show in
     * getCount and getView.
     */
    public LazyAdapter(Activity a , ContentResolver cr, ArrayList<com.pelrivex.waktusolatlite.foursquare.Venue> venue) {
        activity = a;
        this.cr = cr;
        data=venue;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position index, not the Venue, and code that needs the venue must read it
        // from the row's tag.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null){
        	  // Only a device whose Build.MODEL equals "GT-I9205" gets the list_row_mega layout,
        	  // and every other device uses list_row.
        	  if(Build.MODEL.equals("GT-I9205")){
        		  vi = inflater.inflate(R.layout.list_row_mega, null);
              }else{
            	  vi = inflater.inflate(R.layout.list_row, null);
              }
        }
          

        TextView name = (TextView)vi.findViewById(R.id.json_name); // name
        TextView distance = (TextView)vi.findViewById(R.id.json_place); // distance
        TextView city = (TextView)vi.findViewById(R.id.json_city); // city
        TextView address = (TextView)vi.findViewById(R.id.json_address); // address
        ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image); 
        
        // Clears any pop-in animation left over from the venue this recycled row showed before.
        thumb_image.setAnimation(null);
        com.pelrivex.waktusolatlite.foursquare.Venue contact = data.get(position);
        // Only a non-empty URL other than "original" is fetched, with mosque_img_data shown until
        // it loads; any other venue shows mosque_img_data.
        if (contact.getImageUrl()!=null && contact.getImageUrl().length()>0 && !contact.getImageUrl().equals("original")){
        	UrlImageViewHelper.setUrlDrawable(thumb_image, contact.getImageUrl(),R.drawable.mosque_img_data,new UrlImageViewCallback() {
        		
        		@Override
        		public void onLoaded(ImageView imageView, Bitmap loadedBitmap,
        				String url, boolean loadedFromCache) {
        			// Pop-in animation only for freshly downloaded images
        			if (!loadedFromCache) {
        				ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        	        	scale.setDuration(300);
        	        	scale.setInterpolator(new OvershootInterpolator());
        	        	imageView.startAnimation(scale);
        	        }
        		}
			});
        	
        	
        	
        } else {
        	// A recycled row drops the previous venue's picture and any load still pending for it.
        	UrlImageViewHelper.setUrlDrawable(thumb_image, null, R.drawable.mosque_img_data);
        }

        name.setText(contact.getName());
        // Distances of three characters or fewer stay in metres, so "850" is shown as "850 m".
        String dist = contact.getDistance()+" m";
        
        if(contact.getDistance().trim().length()>3){
        	// A longer distance string must parse as a double, and "2340" becomes 2340 × 0.001 =
        	// 2.34, shown as "2.3 km".
        	dist = dec.format(Double.parseDouble(contact.getDistance())*0.001)+" km";
        }
        // The venue's city fills the address view, which collapses when the city is blank so the
        // row takes less space.
        if (contact.getCity().trim().length()>0){
        	address.setText(contact.getCity().trim());
        	address.setVisibility(View.VISIBLE);
        }else{
        	address.setVisibility(View.GONE);
        }
        distance.setText(dist);
        // The venue id, not its city, is written into the json_city view.
        city.setText(contact.getId());
        // Code that holds a row view can get its Venue back with getTag.
        vi.setTag(contact);
        
       
        return vi;
    }
    
    public void clearData() {
        // clear the data
        this.data.clear();
    }
}

/*
 * Shows one mosque chosen elsewhere: its name, address and the time the screen opened, above a map
 * with a pin for the mosque and one for the user and a drawn route between them. onCreate reads
 * both coordinate pairs and the venue details from the launching intent into fields, and the share
 * and direction handlers later reuse those fields. The camera is fitted to both points only after
 * the map view has been laid out. Sharing saves the framed layout's drawing cache as a PNG and
 * offers it through a chooser.
 */
package com.pelrivex.waktusolatlite;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tyczj.mapnavigator.Navigator;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MasjidActivity extends FragmentActivity {
	
	private TextView txtLocality;
	private TextView txtDateTime;
	private ImageView imageViewMasjid;
	private ImageButton btnShare;
	private FrameLayout layoutShare;
	private TextView editText;
	private Button btnTitle;
	private Button btnDirection;
	private ProgressBar bar;
	private String masjid_name;
	
	/**
	 * The user's position and the mosque's position, both parsed from intent extras in onCreate;
	 * the click handlers and the route drawing read them from here.
	 */
	private LatLng LatLngSource;
	private LatLng LatLngMasjid;
	/**
	 * When this is null, onCreate skips the name, address and time extras and leaves those views
	 * as the layout defines them.
	 */
	private String venueid;
	boolean is4squareRunning = false;
	
	private SharedPreferences settings;
	
	private GoogleMap gmapMasjid = null;		
	private SupportMapFragment mapFragMasjid = null;
	/**
	 * Holds the source point and then the mosque point, added once when the map is available; the
	 * layout listener passes it to centerIncidentRouteOnMap.
	 */
	List<LatLng> coordList = new ArrayList<LatLng>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only this one device model gets its own layout; every other model uses the default one.
        if (Build.MODEL.equals("GT-I9205"))
        {
        	setContentView(R.layout.activity_masjid_mega);
        }
        else
        {
        	setContentView(R.layout.activity_masjid);
        }
    	bar = (ProgressBar) findViewById(R.id.bar);
		btnTitle = (Button) findViewById(R.id.buttonTitle);
		
    	btnShare = (ImageButton) findViewById(R.id.btnSolat);
    	btnDirection = (Button) findViewById(R.id.btnDirection);
    	
    	settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
    	
    	// A stored colour string that Color.parseColor cannot read throws
    	// IllegalArgumentException, and a bad theme value must not stop the screen from opening.
    	try
    	{
	    	String headerColor = settings.getString("preference_theme_value", "");
	    	changeHeaderColor(headerColor);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	// One font asset is loaded once and shared by the three text views below.
    	Typeface myTypeface3 = Typeface.createFromAsset(getAssets(), "fonts/robotothin.ttf");
		editText = (TextView) findViewById(R.id.editText);
		editText.setTypeface(myTypeface3);
		
		txtLocality = (TextView) findViewById(R.id.textLocality);
		txtLocality.setTypeface(myTypeface3);
		
		txtDateTime = (TextView) findViewById(R.id.textDateTime);
		txtDateTime.setTypeface(myTypeface3);
		
		imageViewMasjid = (ImageView) findViewById(R.id.imageViewMasjid);
		imageViewMasjid.setImageBitmap(CariMasjidConstants.bitmapMasjid);
		
		// All four coordinates arrive as strings, so parseDouble throws if any of them is missing
		// or not numeric; the caller must always pass them.
		venueid  = (String) getIntent().getExtras().get("venueid");
		String latsrc = (String) getIntent().getExtras().get("latitudesource");
		String lonsrc = (String) getIntent().getExtras().get("longitudesource");
		
		String latdst = (String) getIntent().getExtras().get("latitudedest");
		String londst = (String) getIntent().getExtras().get("longitudedest");
		LatLngSource = new LatLng(Double.parseDouble(latsrc), Double.parseDouble(lonsrc));
		LatLngMasjid = new LatLng(Double.parseDouble(latdst), Double.parseDouble(londst));
		
		// Without a venue id, masjid_name stays null, and that null later becomes the title of the
		// mosque marker.
		if (venueid!=null)
		{
			masjid_name  = (String) getIntent().getExtras().get("venuename");			
			btnTitle.setText(masjid_name);
			editText.setText(masjid_name);
			
			String locality  = (String) getIntent().getExtras().get("venueaddress");
			// Requires venueaddress whenever venueid is set; a blank address hides the row rather
			// than leaving an empty gap.
			if (locality.trim().length()>0)
				txtLocality.setText(locality);
			else
				txtLocality.setVisibility(View.GONE);
			
			txtDateTime.setText(DateFormat.format("h:mm a MMMM d, yyyy", new Date()));
		}
		
		layoutShare = (FrameLayout) findViewById(R.id.fgffgfd);
		// The drawing cache has to be on before share() calls getDrawingCache, or it has no bitmap
		// to save.
		layoutShare.setDrawingCacheEnabled(true);
		
		mapFragMasjid = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmapMasjid);
		if (mapFragMasjid!=null)
		{
			// getMap returns null when the map is not ready yet; in that case no markers, route or
			// camera fitting are set up at all.
			gmapMasjid = mapFragMasjid.getMap();
			
			if (gmapMasjid!=null)
			{
				gmapMasjid.setMyLocationEnabled(false);
				gmapMasjid.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				gmapMasjid.getUiSettings().setZoomControlsEnabled(false);			
				
				gmapMasjid.clear();
				
				// The source is added first and the mosque second, but centerIncidentRouteOnMap
				// only takes the extremes, so the order does not change the result.
				coordList.add(LatLngSource);
				coordList.add(LatLngMasjid);
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(LatLngMasjid);
				markerOptions.title(masjid_name);
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.masjidpin));
				gmapMasjid.addMarker(markerOptions);
				
				MarkerOptions markerOptionsUser = new MarkerOptions();
				markerOptionsUser.position(LatLngSource);
				markerOptionsUser.title("I'm here");
				gmapMasjid.addMarker(markerOptionsUser);
				
				if (LatLngSource!=null && LatLngMasjid!=null)
				{
					Navigator nav = new Navigator(gmapMasjid,LatLngSource,LatLngMasjid);
					nav.findDirections(true, false); 
						
					// fit both markers once the map view has been laid out
					getSupportFragmentManager().findFragmentById(R.id.gmapMasjid)
					    .getView().getViewTreeObserver()
					    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					        @SuppressLint("NewApi")
							@Override
					        public void onGlobalLayout() {
					            // newLatLngBounds with padding needs the map view to have a size,
					            // which is why this waits for layout; the listener stays
					            // registered, so each later layout pass refits the camera.
					            centerIncidentRouteOnMap(coordList);
					        }
					    });
						
				}

			}
		}
    }
    
    /**
     * Builds a bounding box from the extreme latitudes and longitudes. For example, (3.1, 101.6)
     * and (3.0, 101.7) give corners (3.1, 101.7) and (3.0, 101.6). It then animates the camera to
     * show that box with a 50 pixel margin.
     */
    public void centerIncidentRouteOnMap(List<LatLng> copiedPoints)
    {
    	// These starting values lie far outside any valid degree range, so the first coordinate
    	// always replaces all four of them.
    	double maxLatitude = Integer.MIN_VALUE, minLatitude  = Integer.MAX_VALUE, maxLongitude = Integer.MIN_VALUE, minLongitude = Integer.MAX_VALUE;
    	for  (LatLng coord : copiedPoints)
    	{
			maxLatitude = Math.max(coord.latitude, maxLatitude);
			minLatitude = Math.min(coord.latitude, minLatitude);
			maxLongitude = Math.max(coord.longitude, maxLongitude);
			minLongitude = Math.min(coord.longitude, minLongitude);
    	}
    	LatLngBounds bounds = new LatLngBounds.Builder()
        .include(new LatLng(maxLatitude, maxLongitude))
        .include(new LatLng(minLatitude, minLongitude)).build();

    	gmapMasjid.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

    }
    
    private void changeHeaderColor(String newColor)
	{
		// An empty value means no theme was chosen, and the layout's own colours are kept.
		if (!newColor.isEmpty())    		
		{
			RelativeLayout fl = (RelativeLayout) findViewById(R.id.rtrtrg);
			if (fl!=null)
			{
				fl.setBackgroundColor(Color.parseColor(newColor));
			}
			
			// The hex colour tints the header background, while the descriptive theme name is what
			// the helper uses to recolour the buttons and the divider.
			String headerColorName = settings.getString("preference_theme_desc", "");
			CariMasjidConstants.changeButtonColor(btnDirection, headerColorName);
			CariMasjidConstants.changeButtonColor(btnTitle, headerColorName);
	        CariMasjidConstants.changeButtonColor(btnShare, headerColorName);
			
			ImageView img = (ImageView) findViewById(R.id.bottom_action_bar_info_divider1);
			CariMasjidConstants.changeImageColor(img, headerColorName);
		}
	}
    
    
    /**
     * Writes a PNG snapshot of layoutShare into a folder under external storage and opens a share
     * chooser with the image, a store link and the app name as subject.
     */
    private void share()
    {
    	try
  	  	{
  	  		String file_path = Environment.getExternalStorageDirectory().toString()+"/DCIM/WaktuSolatMalaysia/";
  	  		File dir = new File(file_path);
  	  		if(!dir.exists())
  	  		dir.mkdirs();

  	  		Date date = new Date();
  	  		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
	  	  	// The name carries a timestamp down to the second, so a second share within the same
	  	  	// second opens the same file again and overwrites it.
	  	  	String filename = "WSM_" + sdf.format(date);
	  	  	File file = new File(dir, filename + ".png");
	  	  	FileOutputStream fOut = new FileOutputStream(file);
			
	  	  	// When the cache holds no bitmap, the chooser is skipped and the empty file removed.
	  	  	Bitmap bitmap = layoutShare.getDrawingCache();
	  	  	if (bitmap!=null)
	  	  	{
		  	  	bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		  	  	fOut.flush();
		  	  	fOut.close();
		
		  	  	Uri uri = Uri.fromFile(file);
		  	  	Intent share = new Intent(Intent.ACTION_SEND);
		
		  	  	share.setType("image/*");
		  	  	// Clears the receiving app's activity from this task when the task is reset, so
		  	  	// that app does not reappear on a later return.
		  	  	share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		  	  	share.putExtra(Intent.EXTRA_STREAM, uri);
		  	  	share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.pelrivex.waktusolatlite");
		  	  	share.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		  	  	startActivity(Intent.createChooser(share, "Share Masjid"));
	  	  	}
	  	  	else
	  	  	{
	  	  		fOut.close();
	  	  		file.delete();
	  	  	}
	  	  	//clear the view for later use
			layoutShare.setDrawingCacheEnabled(false);
			layoutShare.setDrawingCacheEnabled(true);
  	  	}
  		catch (Exception e) {
    	   e.printStackTrace();
    	   // When saving fails, returning here also skips the media broadcast below.
    	   return;
  		}

  	  	try
  	  	{
  	  		// Asks the system to rescan external storage so that the new image shows up in
  	  		// galleries; any failure of this broadcast is ignored, because the share has already
  	  		// started.
  	  		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
  	  	}
  	  	catch (Exception e)
  	  	{
  	  	}
    }

    /**
     * A public handler that takes a View, the signature Android requires for an onClick handler
     * declared in a layout.
     */
    public void OnSolatClick(View view) {
    	share();
    }
    
    /**
     * Opens a navigation app's own URI with the mosque's coordinates, zoom 10 and navigation
     * started. If no app handles that scheme, it opens the store page for that app instead.
     */
    public void OnGetDirectionClick1(View view)
    {
    	if (LatLngMasjid!=null)
    	{
	    	try {	    		
				String uri = "waze://?ll="+LatLngMasjid.latitude+","+LatLngMasjid.longitude+"&z=10&navigate=yes";
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)));
	    	} 
			catch (ActivityNotFoundException ex) 
	    	{
	    	     Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.waze"));
	    	     startActivity(intent);
	    	}
    	}
    }
    
    /**
     * Builds a driving-directions URL from the user's position to the mosque. It first targets the
     * maps app's activity explicitly. If that activity is missing, it retries without a class, so
     * any handler such as a browser can open the URL. If none exists, it shows a toast and opens
     * the maps app's store page.
     */
    public void OnGetDirectionClick(View view)
    {
    	if (LatLngSource!=null && LatLngMasjid!=null)
		{
    		String uri = "http://maps.google.com/maps?saddr=" +LatLngSource.latitude+","+LatLngSource.longitude+"&daddr="+LatLngMasjid.latitude+","+LatLngMasjid.longitude+"&mode=driving";
    	    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
    	    		Uri.parse(uri));
    	    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
    	    try {
    	        	startActivity(intent);
    	    } catch (ActivityNotFoundException e) {
    	    		try
    	    		{
	    	            Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, 
	    	                    Uri.parse(uri));
	    	            startActivity(unrestrictedIntent);
    	    		} catch (ActivityNotFoundException e1) {
    	    			Toast.makeText(MasjidActivity.this, "Please install a maps application.", Toast.LENGTH_LONG).show();	    	    			    	    			
	    	            Intent intentw = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.apps.maps"));
	    	            startActivity(intentw);
    	    		}

    	    } 
		}
    }
    
    
    /**
     * Finds the geographic centre of the points. Each point is converted to a unit vector, the
     * vectors are averaged, and the average is turned back into degrees. For example, (0, 0) and
     * (0, 90) average to (0.5, 0.5, 0), which gives longitude 45 and latitude 0. With an empty
     * list, total is zero and every result is NaN.
     */
    private LatLng GetCentrePointFromListOfCoordinates(List<LatLng> coordList) {

		int total = coordList.size();

		double X = 0;
		double Y = 0;
		double Z = 0;

		for (LatLng latlng : coordList) {
			double lat = latlng.latitude * Math.PI / 180;
			double lon = latlng.longitude * Math.PI / 180;

			double x = Math.cos(lat) * Math.cos(lon);
			double y = Math.cos(lat) * Math.sin(lon);
			double z = Math.sin(lat);

			X += x;
			Y += y;
			Z += z;
		}

		X = X / total;
		Y = Y / total;
		Z = Z / total;

		double Lon = Math.atan2(Y, X);
		double Hyp = Math.sqrt(X * X + Y * Y);
		double Lat = Math.atan2(Z, Hyp);

		return new LatLng(Lat * 180 / Math.PI, Lon * 180 / Math.PI);
	}
    
    /**
     * Same camera animation as the fitting above, but with a callback that is told when the
     * animation finishes or is cancelled.
     */
    private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
    	gmapMasjid.animateCamera(update, callback);
	}
    
    /**
     * Tapping the title button just closes this screen and returns to the previous one.
     */
    public void onBtnTitleClick(View view) {
    	finish();
    }
	
	    
	/**
	 * Analytics start here is paired with the stop in onStop; both are wrapped so that tracker
	 * errors only get logged.
	 */
	@Override
	public void onStart() {
		super.onStart();		
		// Get an EasyTracker instance which can be used to send tracking data.
		try
		{
			EasyTracker.getInstance(this).activityStart(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();		
		try
		{
		    // Stop the google analytics tracker
			EasyTracker.getInstance(this).activityStop(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
    
    
}

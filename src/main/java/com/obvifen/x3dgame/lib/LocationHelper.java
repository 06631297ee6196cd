/*
 * Gives Unity polled access to the device location. startUpdatingLocation, when fine location
 * permission is granted, creates one LocationService and registers it for updates on the UI
 * thread. The listener stores the newest fix and raises a pending flag, which Unity can read with
 * isPendingUpdate and clear with setPendingUpdate. The getters read from that fix and return 0
 * while there is no service or fix. stopUpdatingLocation unregisters and drops the service, so the
 * next start builds a new one and the earlier fix is gone. calcGPSDistance stands apart.
 */
package com.obvifen.x3dgame.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationHelper {
	private static final String TAG = LocationHelper.class.getName();
	private static Context sContext = null;
	private static LocationService mService = null; 
	
	public static void init(Context context) {
		sContext = context;
		Log.e("LocationHelper", "init success");
	}
	
	public static void startUpdatingLocation() {
		Log.e("location", "location");
		int ret = PermissionHelper.getPermissionStatus(sContext, Manifest.permission.ACCESS_FINE_LOCATION, false);
		if(ret == PackageManager.PERMISSION_GRANTED){
			if (mService == null) {
				try {
					// If construction throws, mService stays null and the next call tries again.
					mService = new LocationService();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if (mService != null) {
				mService.requestUpdate();
			}
		}
	}
	
	public static void stopUpdatingLocation() {
		if (mService != null) {
			mService.removeRequestUpdate();
		}
		// Cleared at once, though the removal itself runs later on the UI thread; the posted
		// runnable keeps its own reference to the listener.
		mService = null;
	}
	
	public static double getLatitude() {
		// A result of 0 cannot be told apart from a real reading on the equator.
		double latitude = 0;
		if (mService != null && mService.mLocation != null) {
			latitude = mService.mLocation.getLatitude();
		}
		return latitude;
	}
	
	public static double getLongitude() {
		double longitude = 0;
		if (mService != null && mService.mLocation != null) {
			longitude = mService.mLocation.getLongitude();
		}
		return longitude;
	}
	
    public static boolean isPendingUpdate() {
    	boolean isPendingUpdate = false;
    	Log.d(TAG, "get into the is pendingupdate");
    	if (mService != null) {
    		Log.d(TAG, "mService is not null");
    		// The flag is also true when the constructor found no manager or provider, so true
    		// does not always mean a new fix.
    		isPendingUpdate = mService.mPendingUpdate;
    	}
    	else{
    		Log.d(TAG, "mService is null");
    	}
    	return isPendingUpdate;
    }
    
    public static void setPendingUpdate(boolean isPendingUpdate) {
    	if (mService != null) {
    		mService.mPendingUpdate = isPendingUpdate;
    	}
    }
    
    /**
     * Returns the approximate distance in meters between the two coordinates.
     */
    public static double calcGPSDistance(double latitude_from, double longtitude_from, double latitude_to, double longtitude_to) { 
    	Location a = new Location("point A");
		a.setLatitude(latitude_from);
		a.setLongitude(longtitude_from);
		Location b = new Location("point B");
		b.setLatitude(latitude_to);
		b.setLongitude(longtitude_to);
		return a.distanceTo(b);
    }
	
	static class LocationService implements LocationListener {
		private Location mLocation = null;
		/**
		 * Set on every fix and on setup failure; only setPendingUpdate clears it.
		 */
		private boolean mPendingUpdate = false;
		private String mProvider = null;
		private static final String TAG = LocationService.class.getName();
		
		LocationService() {
			LocationManager lm = (LocationManager)sContext.getSystemService(Context.LOCATION_SERVICE);
			final Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            if (lm == null) {
            	Log.d(TAG, "Error, no available location manager.");
            	mPendingUpdate = true;
        	}
            else {
            	// Only enabled providers are considered, and the choice is made once, so a
            	// provider enabled later is used only after the service is rebuilt.
            	mProvider = lm.getBestProvider(criteria, true);
            	if (mProvider == null) {
            		Log.d(TAG, "Error, no available location provider.");
            		mPendingUpdate = true;
            	}
        	}
		}
		
		@Override
		public void onLocationChanged(Location location) {
			mLocation = location;
			mPendingUpdate = true;
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
 
		}
		
		/**
		 * Posted to the UI thread because requestLocationUpdates without an explicit Looper
		 * delivers callbacks on the calling thread's Looper, which the UI thread has. Fixes then
		 * arrive in onLocationChanged on that thread.
		 */
		public void requestUpdate() {
			Log.d(TAG, "android enter requestUpdate success.");
			((Activity)sContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LocationManager lm = (LocationManager)sContext.getSystemService(Context.LOCATION_SERVICE);
					if (lm != null && mProvider != null) {
						// at most every 60 s or 100 m
						lm.requestLocationUpdates(mProvider, 60000, 100, LocationService.this);
					} else {
						Log.d(TAG, "Error, no available location manager.");
					}
				}
			});
		}
		
		public void removeRequestUpdate() {
			((Activity)sContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The manager is looked up again here rather than kept from the constructor.
					LocationManager lm = (LocationManager)sContext.getSystemService(Context.LOCATION_SERVICE);
					if (lm == null) {
						Log.d(TAG, "Error, no available location manager.");
					} else {
						lm.removeUpdates(LocationService.this);
					}
				}
			});
		}
		
	}
}

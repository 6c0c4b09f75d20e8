/*
 * Wraps the system LocationManager for the network provider. startLocationService checks that the
 * provider exists, caches its last known fix and registers the caller's listener for updates, and
 * stopLocationService removes that listener. getAddr reverse-geocodes the fix cached at start into
 * newline-separated text.
 */
package txke.engine;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationEngine {
	private Context m_context;
	private LocationManager locationManager;
	private String m_provider;
	/**
	 * Minimum time between updates in milliseconds, as passed to requestLocationUpdates; setStep
	 * only affects later calls to startLocationService.
	 */
	private int m_step=1000;
	private Location m_location;
	private LocationListener m_locationListener;
	
	public LocationEngine(Context context){
		m_context=context;
		locationManager = (LocationManager) m_context
				.getSystemService(Context.LOCATION_SERVICE);
		
		m_provider=LocationManager.NETWORK_PROVIDER;
	}
	
	public void setStep(int step){
		m_step=step;
	}
	
	public Location locate(){
		// Returns the fix cached by startLocationService; updates go to the caller's listener and
		// never refresh this field, which is null before a start or when no fix was known.
		return m_location;
	}
	
	public Location startLocationService(LocationListener locListener){
		List<String> ps=locationManager.getAllProviders();
		if(ps!=null && ps.size()>=1){
			boolean isWork=false;
			for (int i=0;i<ps.size();i++){
				String pro=ps.get(i);
				// Provider names are matched case-insensitively; if the network provider is
				// absent, the method returns null and registers no listener.
				if(pro!=null && pro.equalsIgnoreCase(m_provider)){
					isWork=true;
					break;
				}
			}
			if(!isWork){
				return null;
			}
			m_locationListener=locListener;
			m_location = locationManager.getLastKnownLocation(m_provider);
			// The minimum distance between updates is fixed at 100 metres.
			locationManager.requestLocationUpdates(m_provider, m_step, 100,
					locListener);
			return m_location;
		}
		else{			
			return null;
		}
	}
	
	public void stopLocationService(){
		if(m_locationListener!=null)
			locationManager.removeUpdates(m_locationListener);
	}
	
	public String getAddr(){
		return	getAddrInfo(m_location);
	}
	
	private String getAddrInfo(Location location) {
		if (location == null)
			return null;
		Geocoder gc = new Geocoder(m_context, Locale.getDefault());
		double geoLatitude = location.getLatitude();
		double geoLongitude = location.getLongitude();
		List<Address> lstAddress = null;
		try {
			// At most one result is requested; an IOException leaves the list null, and the method
			// then returns an empty string.
			lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		if (lstAddress != null && lstAddress.size() > 0) {
			for (int j = 0; j < lstAddress.size(); j++) {
				Address adsLocation = lstAddress.get(j);
				for (int i = 0; i <= adsLocation.getMaxAddressLineIndex(); i++) {
					sb.append(adsLocation.getAddressLine(i)).append("\n");
				}
				// Each part is appended even when absent, and StringBuilder writes a null String
				// as the text "null".
				sb.append(adsLocation.getLocality()).append("\n");// 输出城市名称
				sb.append(adsLocation.getThoroughfare()).append("\n");// 输出详细地址
				sb.append(adsLocation.getSubAdminArea()).append("\n");
				sb.append(adsLocation.getCountryName());
			}
		}
		return sb.toString();
	}
}

/*
 * Checks whether the device reports an accelerometer and whether a buffer of sensor readings has
 * changed.
 */
package kingdom.strategy.war.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SensorUtil {
	
	public static final int NO_SENSOR = 2 ;
	
	public static final int NO_MOVEMENT = 1 ;
	
	public static final int MOVEMENT_EXIST = 0 ;
	
	public static boolean isSensorAvailable(Context context){
		
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
		
	}
	
	public static boolean checkSensorValuesDifference(float values[]){
		
		float prval = values[0];
		
		// Needs at least ten values; returns true as soon as any of values[1] to values[9] differs
		// from values[0].
		for(int i = 1 ; i < 10 ; i++){
			
			if(prval != values[i]){
				
				return true ;
				
			}
			
		}
		
		return false ;
		
	}

}

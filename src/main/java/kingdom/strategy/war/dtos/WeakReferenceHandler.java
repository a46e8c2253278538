/*
 * An Android Handler that holds its target only through a weak reference. It passes each message
 * to the subclass only while that target is still reachable.
 */
package kingdom.strategy.war.dtos;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler{
	
	private WeakReference<T> mReference;	

	public WeakReferenceHandler(T fragment){			
		mReference = new WeakReference<T>(fragment);			
	}	

	@Override	
	public void handleMessage(Message msg) {				
		T fragment = mReference.get();				
		// Once the target has been garbage-collected, messages are dropped without calling the
		// subclass.
		if (fragment == null) {					
			return;				
		}				

		handleMessage(fragment, msg);
	}			

	protected abstract void handleMessage(T reference, Message msg) ;
}

/*
 * Common base for the game's ArrayAdapter lists. It adds a busy flag that starts false in both
 * constructors and that subclasses may set. Each subclass must supply its own count, item lookup
 * and row building.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import kingdom.strategy.war.dtos.BaseAdapterDto;

public abstract class BaseAdapter extends ArrayAdapter{

	private boolean isAdapterBusy;
	
	public BaseAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		isAdapterBusy = false;
	}
	
	public BaseAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		isAdapterBusy = false;
	}

	public boolean isAdapterBusy(){
		return isAdapterBusy;
	}

	public void setAdapterBusy(boolean isAdapterBusy){
		this.isAdapterBusy = isAdapterBusy;
	}
	
	/**
	 * Narrowing the return type means every subclass's item type must extend BaseAdapterDto.
	 */
	@Override
	public abstract BaseAdapterDto getItem(int position);

	@Override
	public abstract int getCount();

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}

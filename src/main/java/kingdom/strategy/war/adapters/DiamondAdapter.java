/*
 * Shows one row per diamond package, with a package image, an image of the diamond amount, and the
 * price. Both drawables are resolved by name at runtime with getIdentifier. Every view is looked
 * up and filled on every call, so recycled rows are fully redrawn. Diamond holds each package's
 * values as strings.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.BaseAdapterDto;

public class DiamondAdapter extends BaseAdapter
{
	private BaseActivity activity;
	private List<Diamond> recs;
	
	/**
	 * Views of the row most recently bound. They are reassigned on each getView.
	 */
	private ImageView image;
	private ImageView diamond;
    private WkTextView price;
    
    // Constructor.
    public DiamondAdapter(BaseActivity activity, int resource, List<Diamond> objects)
    {
        super(activity, resource, objects);
        this.activity = activity;
        this.recs     = objects;
    }

    @Override
    public int getCount()
    {
        return (recs == null) ? 0 : recs.size();
    }

    @Override
    public Diamond getItem(int position)
    {
        return recs.get(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        Diamond rec = getItem(position);
        
        View row = convertView;
        
        // A new row is inflated only when there is no recycled one to reuse.
        if(row == null) 
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.diamond_row, parent, false);
        } 
        
        image   = (ImageView) row.findViewById(R.id.imageView1);
        diamond = (ImageView) row.findViewById(R.id.imageView2);
        price   = (WkTextView) row.findViewById(R.id.textView2);
        
        image.setImageResource(getPackageImage(rec.packageName));
        diamond.setImageResource(getDiamondAmountImage(rec.packageName));
        // For example, a price of "4.99" is shown as "4.99 $".
        price.setText(rec.price + " $");
        
        return row;
    }
    
    // Gets the resource image of a package.
    private int getPackageImage(String packageName)
    {
    	// The package name is lower-cased with the current configuration locale and appended to
    	// this prefix, so "A" gives "drawable/buydiamond_packagea". getIdentifier returns 0 when
    	// no such drawable exists.
    	String drawable = "drawable/buydiamond_package";
    	
    	packageName = packageName.toLowerCase(activity.getResources().getConfiguration().locale);
    	
    	int imageResource = activity.getResources().getIdentifier(drawable + packageName, null, activity.getPackageName());

    	return imageResource;
    }
    
    // Gets the resource image of a diamond icon and amount in a package.
    private int getDiamondAmountImage(String packageName)
    {
    	String drawable         = "drawable/buydiamond_amountpackage";
    	String imageResPackName = "";
    	
    	// Only the exact names "A" to "E" map to a suffix. Any other name leaves the suffix empty,
    	// so the bare "drawable/buydiamond_amountpackage" is looked up.
    	if(packageName.equals("A"))
    		imageResPackName = "a";
    	else if(packageName.equals("B"))
    		imageResPackName = "b";
    	else if(packageName.equals("C"))
    		imageResPackName = "c";
    	else if(packageName.equals("D"))
    		imageResPackName = "d";   
    	else if(packageName.equals("E"))
    		imageResPackName = "e";   
    	
    	int imageResource = activity.getResources().getIdentifier(drawable + imageResPackName, null, activity.getPackageName());

    	return imageResource;
    }
    
    // Class models a diamond package.
    public static class Diamond extends BaseAdapterDto
    {
    	public String count;
    	public String price;
    	public String link;
    	public String packageName;
    	public String playPackageName;
    	
    	/**
    	 * The arguments take price before count, which is not the order in which the fields are
    	 * declared.
    	 */
    	public Diamond(String price, String count, String link, String packageName, String playPackageName)
    	{
    		this.price           = price;
    		this.count           = count;
    		this.link            = link;
    		this.packageName     = packageName;
    		this.playPackageName = playPackageName;
    	}
    }
}

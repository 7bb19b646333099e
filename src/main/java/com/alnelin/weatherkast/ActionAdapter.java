/*
 * Backs a location spinner with a list of Location objects: getView builds the collapsed label and
 * getDropDownView builds full rows. Both methods read the same list by index and apply the same
 * label rule. A location with friend ids shows its display name alone. A location whose country is
 * the United States gets its region appended. Any other country name is appended unless it is "x"
 * or "null". Drop-down rows also get a background chosen from the icon code, a temperature, an
 * indicator image and a weather icon looked up by reflection.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ActionAdapter extends BaseAdapter 
{
    /**
     * Holds the five child views of one drop-down row and is stored as that row's tag, so a
     * recycled row skips the findViewById lookups.
     */
    class ViewHolder {
    	ImageView indicatorImage, weatherIcon;
    	TextView titleText;
    	TextView tempText;
        LinearLayout rootLayout;
    }

    Context context;
    /**
     * The list is assigned by reference, not copied, so the adapter sees every later change to it.
     * Its size bounds every valid position.
     */
    ArrayList<Location> locationA;

    ActionAdapter(ArrayList<Location> location,Context context) 
{
        locationA = location;
        this.context = context;
 }

    @Override
    public int getCount() 
    {
        return locationA.size();
    }

    @Override
    public Object getItem(int position) 
    {
        // getItem returns null and getItemId returns 0 for every position; both view methods index
        // locationA directly instead.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

   
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
{
        // A fresh view is inflated on each call and convertView is never reused, so no state
        // carries over between calls.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_spinner_item, parent,false);
        TextView tv = (TextView) v.findViewById(R.id.actionText);
        try {
        	// Label trace: display "Austin", country "United States Of America" and region "TX"
        	// give "Austin, TX". Display "Lyon" with country "France" gives "Lyon, France".
        	// Country "x" gives "Lyon" alone. A non-empty friend id list wins over all of these.
        	if(locationA.get(position).getFriendid().size()>0)
        	{
        		tv.setText(locationA.get(position).getDisplay());
        	}
        	else if(locationA.get(position).getCountry().equalsIgnoreCase("United States Of America"))
			{
				// The region is skipped both when it is null and when it is the literal text
				// "null".
				if (locationA.get(position).getRegion()!=null && !locationA.get(position).getRegion().equals("null"))
				{
					 tv.setText(locationA.get(position).getDisplay()+", "+locationA.get(position).getRegion());
				}
				else
				{
					tv.setText(locationA.get(position).getDisplay());
				}
			}
			else if(!locationA.get(position).getCountry().equals("x") && !locationA.get(position).getCountry().equals("null"))
			{
				 tv.setText(locationA.get(position).getDisplay()+", "+locationA.get(position).getCountry());
			}
			else 
			{
		         tv.setText(locationA.get(position).getDisplay());
			}
        }
        catch(NullPointerException e) {
        	// A NullPointerException anywhere in the label rule, such as a null country on a
        	// location without friends, is printed and the label becomes "Earth".
        	e.printStackTrace();
        	tv.setText("Earth");
        }
        
        return v;
    }
    
    
    @Override
    public View getDropDownView(int position, View v, ViewGroup parent) 
{
		ViewHolder vh;
		// A null view means nothing can be recycled, so the layout is inflated and its children
		// cached. Otherwise the cached holder is read back from the tag.
		if (v == null) {
			vh = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.action_dropdown_gps, parent,false);
			vh.titleText = (TextView) v.findViewById(R.id.title);
	        vh.tempText = (TextView) v.findViewById(R.id.temp);
		    vh.indicatorImage = (ImageView) v.findViewById(R.id.abimg1);
		    vh.weatherIcon = (ImageView) v.findViewById(R.id.abimg2);
		    vh.rootLayout = (LinearLayout) v.findViewById(R.id.llaction);
		    v.setTag(vh);

		} else {
			vh = (ViewHolder) v.getTag();
		}

		 // change the row background based on the weather icon
       String icon=locationA.get(position).getIcon();
   	
       	// A null icon, or a code outside these lists, leaves the row without a background.
       	vh.rootLayout.setBackgroundResource(0);
       	// The reset above matters because rows are recycled. Without it, a row whose code matches
       	// no list would keep the background of the location it showed before.
       	if (icon!=null)
       	{
       	   // Codes are compared exactly and are case-sensitive. Several codes share one drawable;
       	   // for example, "04d" falls in the gdcldy group and "04n" in the gnclr group.
       	   if ( icon.equals("01d"))
       	   {
               vh.rootLayout.setBackgroundResource(R.drawable.gdclr);
       	   } 
       	   else if (icon.equals("01n") || icon.equals("02n")|| icon.equals("03n") || icon.equals("04n"))
       	   {
	           vh.rootLayout.setBackgroundResource(R.drawable.gnclr);
       	   }
       	   else if (icon.equals("02d"))
       	   {
	           vh.rootLayout.setBackgroundResource(R.drawable.gdpc);
       	   }
       	   else if (icon.equals("03d"))
       	   {
	           vh.rootLayout.setBackgroundResource(R.drawable.gdmc);
       	   }
       	   else if (icon.equals("50d")||icon.equals("04d")||icon.equals("t50")||icon.equals("09d")||icon.equals("10d")||icon.equals("r")||icon.equals("13d")||icon.equals("sn50")||icon.equals("11d")||icon.equals("w50"))
       	   {
	           vh.rootLayout.setBackgroundResource(R.drawable.gdcldy);
       	   }
       	   else if (icon.equals("09n") || icon.equals("10n")|| icon.equals("13n") || icon.equals("11n")|| icon.equals("50n"))
       	   {
	           vh.rootLayout.setBackgroundResource(R.drawable.gnrain);

       	   }
       	}
    		
         // The same label rule and "Earth" fallback as in getView, written to the cached title
         // view.
         try {
         	if(locationA.get(position).getFriendid().size()>0)
         	{
         		vh.titleText.setText(locationA.get(position).getDisplay());
         	}
         	else if(locationA.get(position).getCountry().equalsIgnoreCase("United States Of America"))
   			{
   				if (locationA.get(position).getRegion()!=null && !locationA.get(position).getRegion().equals("null"))
   				{
   					vh.titleText.setText(locationA.get(position).getDisplay()+", "+locationA.get(position).getRegion());
   				}
   				else
   				{
   					vh.titleText.setText(locationA.get(position).getDisplay());
   				}
   			}
   			else if(!locationA.get(position).getCountry().equals("x") && !locationA.get(position).getCountry().equals("null"))
   			{
   				vh.titleText.setText(locationA.get(position).getDisplay()+", "+locationA.get(position).getCountry());
                }
   			else
   			{
   				vh.titleText.setText(locationA.get(position).getDisplay());
   			}
         }
         catch(NullPointerException e) {
         	e.printStackTrace();
         	vh.titleText.setText("Earth");
         }
         vh.tempText.setText(locationA.get(position).getTemp());
         // A city equal to "m" takes the GPS indicator before friends are checked. Otherwise a
         // non-empty friend id list takes the friends image. In every other case the image is
         // cleared so that a recycled row shows none.
         if (locationA.get(position).getCity()!=null && locationA.get(position).getCity().equals("m"))
         {
        	 vh.indicatorImage.setImageResource(R.drawable.action_gps);
		 }
		 else if(locationA.get(position).getFriendid().size()>0)
		 {
			 vh.indicatorImage.setImageResource(R.drawable.friends48);
		}
		 else {
				vh.indicatorImage.setImageDrawable(null);
		 }

    	// Cleared first so that a failed lookup below leaves no icon from the row's previous
    	// location.
    	vh.weatherIcon.setImageDrawable(null);
    	try {
    		if (locationA.get(position).getIcon()!=null)
    		{
    			// The drawable is looked up by reflection as the R.drawable field named "mc" plus
    			// the validated code. For example, a validated "X" reads field mcX. The field is
    			// static, so the argument to getInt is ignored. A code with no such field lands in
    			// NoSuchFieldException, and the row shows no icon.
    			vh.weatherIcon.setImageResource(R.drawable.class.getField("mc" + IconValidator.validate(locationA.get(position).getIcon())).getInt(0));
    		}
    		
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
        return v;
    }

}

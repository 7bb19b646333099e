/*
 * Shows a grid of profile pictures for the friend ids passed in the arguments. Each cell is a
 * padded LinearLayout holding a square ImageView one quarter or one fifth of the screen width. For
 * each cell, getView builds a Graph picture URL and hands it to loadBitmap. loadBitmap first
 * applies any bitmap for that user from MainActivity.imgcache. Unless a download for the same URL
 * is already attached to the view, it then installs an AsyncDrawable placeholder that weakly
 * references a new BitmapWorkerTask. A tap shows the friend's name from MainActivity.locationA at
 * index friendnamep, and a long press passes removal to AlertCabinet.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.internal.Validate;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;

public class FragmentShowFriends extends Fragment{
	private GridView gridview;
	/**
	 * Stays empty, giving an empty grid, when the fragment has no arguments.
	 */
	ArrayList<StringListParcel> friendid = new ArrayList<StringListParcel>();
	public static final String KEYID = "keyid";
	public static final String KEYNAME = "keyname";
	int friendnamep =1;
	public static final int UNSPECIFIED_DIMENSION = 0;
	public static ImageAdapter imgadapter;
    private static final String PROFILEPIC_URL_FORMAT = "https://graph.facebook.com/%s/picture";
    private static final String HEIGHT_PARAM = "height";
    private static final String WIDTH_PARAM = "width";
    private static final String MIGRATION_PARAM = "migration_overrides";
    private static final String MIGRATION_VALUE = "{october_2012:true}";
    Toast toast;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			
		View v= inflater.inflate(R.layout.new_grid_view, null);	
		gridview = (GridView) v.findViewById(R.id.gridview);
		if (getArguments()!=null) {
			friendid = getArguments().getParcelableArrayList(KEYID);
			friendnamep = getArguments().getInt(KEYNAME);
			}
		
		imgadapter = new ImageAdapter(getActivity());
		gridview.setAdapter(imgadapter);
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {		
				 // Cancelling the previous toast makes a quick second tap replace the message
				 // instead of queueing behind it.
				 if (toast != null) {
		             toast.cancel();
		         }
		         toast = Toast.makeText(getActivity(),
		        		 MainActivity.locationA.get(friendnamep).getFriendname().get(position).getString(), Toast.LENGTH_LONG);
		         toast.show();
				
			}
		});
		
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				AlertCabinet ac = new AlertCabinet(); 
				ac.deletefriend(getActivity(),friendnamep,position);
				return true;
			}
		});
		return v;		
	}

	
	/**
	 * Negative sizes are clamped to 0, and both being 0 throws. For example, width 100 and height
	 * 0 give the formatted picture path with only width=100 and the migration parameter appended;
	 * when both are set, height is added before width.
	 */
	public String getProfilePictureUrl(String userId, int width, int height) throws URISyntaxException {
        Validate.notNullOrEmpty(userId, "userId");

        width = Math.max(width, UNSPECIFIED_DIMENSION);
        height = Math.max(height, UNSPECIFIED_DIMENSION);

        if (width == UNSPECIFIED_DIMENSION && height == UNSPECIFIED_DIMENSION) {
            throw new IllegalArgumentException("Either width or height must be greater than 0");
        }

        Uri.Builder uriBuilder = new Uri.Builder()
                .encodedPath(String.format(PROFILEPIC_URL_FORMAT, userId));

        if (height != UNSPECIFIED_DIMENSION) {
            uriBuilder.appendQueryParameter(HEIGHT_PARAM, String.valueOf(height));
        }

        if (width != UNSPECIFIED_DIMENSION) {
            uriBuilder.appendQueryParameter(WIDTH_PARAM, String.valueOf(width));
        }

        uriBuilder.appendQueryParameter(MIGRATION_PARAM, MIGRATION_VALUE);
        return uriBuilder.toString();
    }
	
	/**
	 * Only reads the cache; it never downloads. The weak reference lets the posted update skip a
	 * view that has since been collected.
	 */
	class runpicdisk implements Runnable{
		String userid;
		ImageView imageView ;
		private final WeakReference<ImageView> imageViewReference;

		runpicdisk(String userid, ImageView imageView){
			this.userid = userid;
			this.imageView= imageView;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		public void run() {
			
			if (MainActivity.imgcache.containsKey(userid)) {
				
				final Bitmap bitmap = MainActivity.imgcache.getBitmap(userid);
				
				if (bitmap!=null) {
					
					// The bitmap is set through MainActivity.tmhandler, so the view is updated by
					// a later message rather than inside run().
					MainActivity.tmhandler.post(new Runnable() {
				        @Override
				        public void run() {
				            if (imageViewReference!=null) {
							final ImageView imgv = imageViewReference.get();
								if (imgv!=null) {
									imgv.setImageBitmap(bitmap);
								}
							}
				        }
				    });
				}
			}
		}
	}
	
    public void loadBitmap(String userid,String imgurl, ImageView imageView) {
    	Thread t = new Thread(new runpicdisk(userid,imageView));
    	// run() executes the cache lookup on the calling thread; no separate thread is started.
    	t.run();
        // On a cache hit the placeholder below is still installed, but the bitmap posted above is
        // applied after it when this runs on the handler's thread, and the task itself skips the
        // download.
        if (cancelPotentialWork(imgurl, imageView)) {
        	
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.friend_profile_blank);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(getResources(), icon, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(userid,imgurl);
        }
    }
	
	/**
	 * Carries a weak reference to the task loading into its view, so cancelPotentialWork can find
	 * which download owns an ImageView.
	 */
	class AsyncDrawable extends BitmapDrawable {
	    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

	    public AsyncDrawable(Resources res, Bitmap bitmap,
	            BitmapWorkerTask bitmapWorkerTask) {
	        super(res, bitmap);
	        bitmapWorkerTaskReference =
	            new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
	    }

	    public BitmapWorkerTask getBitmapWorkerTask() {
	        return bitmapWorkerTaskReference.get();
	    }
	}
	
	/**
	 * Returns true when the view has no task attached, or when its task targets another URL, in
	 * which case that task is cancelled. Returns false when the same URL is already loading.
	 * Because url is set only in doInBackground, a task that has not started yet has a null url
	 * and is cancelled.
	 */
	public  boolean cancelPotentialWork(String resId, ImageView imageView) {
	    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

	    if (bitmapWorkerTask != null) {
	        final String bitmapData = bitmapWorkerTask.url;
	        if (bitmapData == null || !bitmapData.equals(resId)) {
	            bitmapWorkerTask.cancel(true);
	        } else {
	            return false;
	        }
	    }
	    return true;
	}
	
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	    private final WeakReference<ImageView> imageViewReference;
	    String url,userid;

	    public BitmapWorkerTask(ImageView imageView) {
	        imageViewReference = new WeakReference<ImageView>(imageView);
	    }

	    @Override
	    protected Bitmap doInBackground(String... params) {
	    	// Parameters arrive as userid first and URL second, matching the execute call in
	    	// loadBitmap.
	    	url=params[1];
	    	userid=params[0];
			// A cached user yields null, so onPostExecute neither sets nor caches anything.
			if (!MainActivity.imgcache.containsKey(userid)) {
		    	final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
			    HttpClientParams.setRedirecting(client.getParams(), true);
			    final HttpGet getRequest;
			    try {
			    	getRequest = new HttpGet(url);
			    } catch (Exception e) {
			    	// An unparseable URL ends the task with null before any request is sent.
			    	return null;
			    }
			    try {
		            HttpResponse response = client.execute(getRequest);
		            final HttpEntity entity = response.getEntity();
		            if (entity != null) {
		                InputStream inputStream = null;
		                // The inner finally closes the stream and consumes the entity even though
		                // the decoded bitmap is returned from inside the try.
		                try {
		                    inputStream = entity.getContent();
		                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		                     return bitmap;
		                } finally {
		                    if (inputStream != null) {
		                        inputStream.close();  
		                    }
		                    entity.consumeContent();
		                }
		            }
		        } catch (Exception e) {
		            // Could provide a more explicit error message for IOException or IllegalStateException
		            getRequest.abort(); 
		        } finally {
		            // The client is closed on every path, including the early return of a decoded
		            // bitmap.
		            if (client != null) {
		                client.close();
		            }
		        }
			}
			return null;
	    }

	    // Once complete, see if ImageView is still around and set bitmap.
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	        if (bitmap != null) {
		        if (imageViewReference != null) {
		                final ImageView imageView = imageViewReference.get();
		            if (imageView != null) {
		            	imageView.setImageBitmap(bitmap);
		            }
		        }
		        // Only non-null bitmaps are cached, and they are cached even when the target view
		        // is gone.
		        MainActivity.imgcache.put(userid, bitmap);
	        }
	    
	    }
	}

	
	/**
	 * Returns null for a null view, or once the view's drawable is no longer an AsyncDrawable,
	 * such as after the final bitmap has been set.
	 */
	private  BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
	   if (imageView != null) {
	       final Drawable drawable = imageView.getDrawable();
	       if (drawable instanceof AsyncDrawable) {
	           final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	           return asyncDrawable.getBitmapWorkerTask();
	       }
	    }
	    return null;
	}
	
	
	public class ImageAdapter extends BaseAdapter {
	  
	    private Context mContext;

	    public ImageAdapter(Context c) {
	        mContext = c;
	    }

	    @Override
		public int getCount() {
	        return friendid.size();
	    }

	    @Override
		public Object getItem(int position) {
	        return null;
	    }

	    @Override
		public long getItemId(int position) {
	        return 0;
	    }

	    // create a new ImageView for each item referenced by the grid adapter
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;


			// New cells are built only when there is no recycled view; reused cells get their
			// ImageView back from the ViewHolder tag.
			if(convertView == null) {
				vh = new ViewHolder();
				LinearLayout ll = new LinearLayout(mContext);
				ll.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT));
				int mg = getResources().getDimensionPixelSize(R.dimen.gridmargin);
				ll.setPadding(mg, mg, mg, mg);
				final ImageView imageView = new ImageView(mContext);
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		        Display display = wm.getDefaultDisplay();
		        DisplayMetrics outMetrics = new DisplayMetrics ();
		        display.getMetrics(outMetrics);
		        float density = getResources().getDisplayMetrics().density;
		        float dpWidth  = outMetrics.widthPixels / density;
		        // For example, 1080 px at density 3 is 360 dp, giving 270 px cells; 1600 px at
		        // density 2 is 800 dp, giving 320 px cells.
		        if (dpWidth>=600) {
		        	imageView.setLayoutParams(new GridView.LayoutParams(outMetrics.widthPixels/5, outMetrics.widthPixels/5));
		        }
		        else{
		        	imageView.setLayoutParams(new GridView.LayoutParams(outMetrics.widthPixels/4, outMetrics.widthPixels/4));
		        }
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ll.addView(imageView);
				convertView = ll;
				vh.img = imageView;
				convertView.setTag(vh);
			}else { 
				vh = (ViewHolder)convertView.getTag();    
			}
			String imgurl = null;
			try {
				// If building the URL fails, imgurl stays null and loading is skipped, so a
				// recycled cell keeps its previous image.
				imgurl=FragmentShowFriends.this.getProfilePictureUrl(FragmentShowFriends.this.friendid.get(position).getString(), getResources().getDimensionPixelSize(R.dimen.profile_picture_width), getResources().getDimensionPixelSize(R.dimen.profile_picture_height));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			if (imgurl!=null)
				FragmentShowFriends.this.loadBitmap(FragmentShowFriends.this.friendid.get(position).getString(), imgurl, vh.img);
			return convertView;
		}

		class ViewHolder { 
			ImageView img ;
		}
}

	


	
}

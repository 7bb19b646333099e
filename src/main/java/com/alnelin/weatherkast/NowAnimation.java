/*
 * Builds a stack of image layers inside the current-conditions frame for a weather icon code and
 * starts the animations that move, spin or fade them. animate() stops the previous animators,
 * clears the frame, adds up to four full-size ImageViews and sets night opacities. It then waits
 * for the first layout pass, because the sliding animations need the measured width and height.
 * That pass picks drawables and a background by name through reflection and calls cloud, wind,
 * thunder or rain. Views, sizes and animators live in static fields, so each animate() call
 * overwrites what the previous one left.
 */
package com.alnelin.weatherkast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * This builds the layered weather image for the current-conditions frame and starts its
 * animations. The views and animators are kept in static fields that each call to animate()
 * stops and replaces.
 */
public class NowAnimation {

	
	/**
	 * Layers in stacking order: primary is added first and sits at the bottom, quaternary last and
	 * on top. A layer is only rebuilt when the icon code needs it, so a field can still point at a
	 * view from an earlier call.
	 */
	static ImageView primaryIcon, secondaryIcon, tertiaryIcon, quaternaryIcon;
	/**
	 * Measured size of the primary layer, filled in on the first layout pass; both are 0 until
	 * then. These are the travel distances for the cloud and rain slides.
	 */
	static float viewWidth, viewHeight;
	/**
	 * Kept in fields so the next animate() call can reach and cancel them; the slide animators are
	 * also grouped in cloudSet and rainSet.
	 */
	static ValueAnimator cloudSlideIntro, cloudSlideMain, cloudSlideDelayed, thunderFlash, rainFallDelayed, rainFallIntro, rainFallSecondary;
	static ObjectAnimator windSpin;
	static AnimatorSet cloudSet, rainSet;

	/**
	 * Cancelling an AnimatorSet also cancels its children. rainFallDelayed and rainFallSecondary
	 * are listed on their own because rain0 starts them outside any set.
	 */
	@SuppressLint("NewApi")
	public static void animate(Context context, FrameLayout flnow, String icon){
		// The previous call's animators repeat forever, so they are stopped with its views.
		for (Animator running : new Animator[]{cloudSet, rainSet, windSpin, thunderFlash, rainFallDelayed, rainFallSecondary}) {
			if (running != null) {
				running.cancel();
			}
		}
		// Removing the old layers first means the views added below stack from an empty frame.
		// Their addView order decides what is drawn on top.
		flnow.removeAllViews();

		//Set Primary Icon
		primaryIcon = new ImageView(context);
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		primaryIcon.setLayoutParams(lp1);
		primaryIcon.setAdjustViewBounds(true);
		primaryIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		flnow.addView(primaryIcon);

		//Secondary Icon
		if(icon.equals("01d") || icon.equals("01n") || icon.equals("02d") || icon.equals("02n") || 
				icon.equals("03d") || icon.equals("03n") || icon.equals("04d") || icon.equals("04n") || icon.equals("w50") || 
				icon.equals("t50") || icon.equals("09d") || icon.equals("09n") || icon.equals("10d") || icon.equals("10n") || 
				icon.equals("13d") || icon.equals("13n") || icon.equals("r") || icon.equals("sn50") || icon.equals("11d") || icon.equals("11n")){
			// Only the codes listed above get a second layer; for example "50d" and "50n" end up
			// with the primary layer alone.
			secondaryIcon = new ImageView(context);
			FrameLayout.LayoutParams lp2;
			// For "01d" this layer keeps its natural size and is pinned to the right edge instead
			// of being stretched over the frame.
			if(icon.equals("01d")){
				lp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp2.gravity=Gravity.RIGHT;
			}
			else
				lp2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			secondaryIcon.setLayoutParams(lp2);
			secondaryIcon.setAdjustViewBounds(true);
			// CENTER_INSIDE keeps the image's aspect ratio, so the layer that wind() rotates for
			// "w50" is not distorted. The other layers are stretched to fill the frame.
			if(icon.equals("w50"))
				secondaryIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			else
				secondaryIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			flnow.addView(secondaryIcon);
		}

		//Tertiary Icon
		if(icon.equals("09d") || icon.equals("09n") || icon.equals("10d") || icon.equals("10n") || 
				icon.equals("13d") || icon.equals("13n") || icon.equals("r") || icon.equals("sn50") || icon.equals("11d") || icon.equals("11n") || 
				icon.equals("03d") || icon.equals("03n") || icon.equals("04d") || icon.equals("04n")){
			// "01n" is not in this list. Its optional third layer is created later, inside the
			// layout callback.
			tertiaryIcon = new ImageView(context);
			FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tertiaryIcon.setLayoutParams(lp3);
			tertiaryIcon.setAdjustViewBounds(true);
			tertiaryIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			flnow.addView(tertiaryIcon);
		}

		//Quaternary Icon
		if(icon.equals("11d") || icon.equals("11n")){
			quaternaryIcon = new ImageView(context);
			FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			quaternaryIcon.setLayoutParams(lp4);
			quaternaryIcon.setAdjustViewBounds(true);
			quaternaryIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			flnow.addView(quaternaryIcon);
		}

		//Image Opacity for Night time Icons
		if(icon.equals("02n"))
		{
			// Night codes dim the layers that exist for them. For "02n" the two layers drop to 20%
			// opacity; "13n" only dims the base layer to 40%.
			primaryIcon.setAlpha(0.2f);
			secondaryIcon.setAlpha(0.2f);
		}
		else if(icon.equals("03n") || icon.equals("04n"))
		{
			primaryIcon.setAlpha(0.3f);
			secondaryIcon.setAlpha(0.2f);
			tertiaryIcon.setAlpha(0.2f);
		}
		else if(icon.equals("09n") || icon.equals("10n") || icon.equals("11n"))
		{
			primaryIcon.setAlpha(0.3f);
			secondaryIcon.setAlpha(0.6f);
			tertiaryIcon.setAlpha(0.6f);
		}
		else if (icon.equals("13n"))
		{
			primaryIcon.setAlpha(0.4f);
		}
		
		// Before layout the views measure 0×0, so drawable choice and animation start are deferred
		// until the frame has been laid out.
		final ViewTreeObserver vto = primaryIcon.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// Captured once here. The animators below copy these values when they are created,
				// so a later size change does not reach them.
				viewWidth = primaryIcon.getMeasuredWidth();
				viewHeight = primaryIcon.getMeasuredHeight();
				
				//Clear Day  
				if(icon.equals("01d")){
					changebg("gdclr");
					Random rand = new Random();
					// nextInt(2) returns 0 or 1, an even choice between two image pairs.
					int i = rand.nextInt(2);
					if(i == 0)
						loadimg(primaryIcon, secondaryIcon, null, null, "a_cs1", "a_cs2", null, null, 2);
					else
						loadimg(primaryIcon, secondaryIcon, null, null, "a_csn3", "a_cs2", null, null, 2);
					wind(secondaryIcon,40000);
				}
				
				//Clear Night
				else if(icon.equals("01n")){
					changebg("gnclr");
					Random rand = new Random();
					// nextInt(3) returns 0, 1 or 2; each value chooses a different image
					// combination.
					int i = rand.nextInt(3);
					if(i == 0)
						loadimg(primaryIcon, secondaryIcon, null, null, "a_csn1", "a_csn2", null, null, 2);
					else if(i == 1){
						loadimg(primaryIcon, secondaryIcon, null, null, "a_csn1", "a_csn3", null, null, 2);
						secondaryIcon.setAlpha(0.6f);
					}
					else if(i == 2){
						// The third layer for this variant is built here because the tertiary
						// block in animate() skips "01n". It is added last, so it draws above the
						// other two.
						tertiaryIcon = new ImageView(context);
						FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						tertiaryIcon.setLayoutParams(lp3);
						tertiaryIcon.setAdjustViewBounds(true);
						tertiaryIcon.setScaleType(ImageView.ScaleType.FIT_XY);
						flnow.addView(tertiaryIcon);
						tertiaryIcon.setAlpha(0.6f);
						loadimg(primaryIcon, secondaryIcon, tertiaryIcon, null, "a_csn1", "a_csn2", "a_csn3", null, 3);
					}
					// thunder() is used here as a slow opacity pulse on the base layer, between
					// 40% and 100%, one second in each direction.
					thunder(primaryIcon, 1000, 0.4f, 1f);
				}
				
				//Fewclouds Day
				else if(icon.equals("02d")){
					changebg("gdpc");
					loadimg(primaryIcon, secondaryIcon, null, null, "a_pc1", "a_pc2", null, null, 2);
					cloud(primaryIcon, secondaryIcon);
				}
				
				//Fewclouds Night
				else if(icon.equals("02n")){
					changebg("gnclr");
					loadimg(primaryIcon, secondaryIcon, null, null, "a_pc1", "a_pc2", null, null, 2);
					cloud(primaryIcon, secondaryIcon);
				}
				
				//Scattered Clouds
				else if(icon.equals("03d")){
					changebg("gdmc");
					Random rand = new Random();
					// Picks 1 or 2 to choose an image family. With 2 the names become "a_mc21",
					// "a_mc22" and "a_mc23" for the three layers.
					int i = rand.nextInt(2)+1;
					String bgs = "a_mc"+i;					
					loadimg(primaryIcon, secondaryIcon, tertiaryIcon, null, bgs+"1", bgs+"2", bgs+"3", null, 3);
					// The bottom layer stays still. The second layer gets the intro and delayed
					// slides and the third the continuous slide, so the two cloud layers travel
					// offset from each other.
					cloud(secondaryIcon, tertiaryIcon);
				}
				
				//Scattered Clouds Night
				else if(icon.equals("03n")){
					changebg("gnclr");
					Random rand = new Random();
					int i = rand.nextInt(2)+1;
					String bgs = "a_mc"+i;					
					loadimg(primaryIcon, secondaryIcon, tertiaryIcon, null, bgs+"1", bgs+"2", bgs+"3", null, 3);
					cloud(secondaryIcon, tertiaryIcon);
				}
				
				//Broken Clouds Day
				else if(icon.equals("04d")){
					Random rand = new Random();
					int i = rand.nextInt(2)+1;
					// The random value chooses both the background and the image family, so each
					// background is paired with its own images.
					if(i==1)
						changebg("gdcldy1");
					else
						changebg("gdcldy");
					String bgs = "a_c"+i;	
					loadimg(primaryIcon, secondaryIcon, tertiaryIcon, null, bgs+"1", bgs+"2", bgs+"3", null, 3);
					cloud(secondaryIcon, tertiaryIcon);
				}
				
				//Broken Clouds Night
				else if(icon.equals("04n")){
					changebg("gnclr");
					Random rand = new Random();
					int i = rand.nextInt(2)+1;
					String bgs = "a_c"+i;	
					loadimg(primaryIcon, secondaryIcon, tertiaryIcon, null, bgs+"1", bgs+"2", bgs+"3", null, 3);
					cloud(secondaryIcon, tertiaryIcon);
				}
				
				//Wind with Sky Background
				else if(icon.equals("w50")){
					changebg("gdcldy");
										
					// The description is split on " and ". For "Windy and Partly Cloudy" the
					// second part is "Partly Cloudy", which selects "a_pc1". A description without
					// " and ", or with an unmatched second part, keeps "a_cs1".
					String[] ca = MainActivity.weatherpop.currentCondition.getDescription().split("\\ and ");
					String bgs="a_cs1";
					if(ca.length==1)
						bgs = "a_cs1";
					else if(ca[1].equalsIgnoreCase("Partly Cloudy"))
						bgs = "a_pc1";
					else if(ca[1].equalsIgnoreCase("Mostly Cloudy"))
						bgs = "a_mc11";
					else if(ca[1].equalsIgnoreCase("Cloudy"))
						bgs = "a_mc11";
					else if(ca[1].equalsIgnoreCase("Overcast"))
						bgs = "a_mc11";
					
					loadimg(primaryIcon, secondaryIcon, null, null, bgs, "a_wind", null, null, 2);
					// The wind layer spins once every 2 seconds. "01d" uses the same method at 40
					// seconds per turn for its slowly turning second layer.
					wind(secondaryIcon,2000);
				}
				
				//Thunderstorm
				else if(icon.equals("t50")){
					changebg("gdcldy");
					Random rand = new Random();
					int i = rand.nextInt(2)+1;
					String bgs = "a_c"+i;	
					loadimg(primaryIcon, secondaryIcon, null, null, bgs+"1", "a_thunder", null, null, 2);
					// Fades the thunder layer from invisible to fully opaque and back, one second
					// each way.
					thunder(secondaryIcon, 1000, 0f, 1f);
				}
				
				//Showers Day
				else if(icon.equals("09d") || icon.equals("10d") || icon.equals("r")){
					changebg("gdcldy");
					Random rand = new Random();
					int i = rand.nextInt(2)+1;
					String bgs = "a_c"+i;					
					loadimg(primaryIcon, secondaryIcon, tertiaryIcon, null, bgs+"1", "a_rain1", "a_rain2", null, 3);
					// The two rain layers fall on a 2000 ms cycle; see rain() for how the offsets
					// are staggered.
					rain(secondaryIcon, tertiaryIcon, 2000);
				}
				
				//Showers Night
				else if(icon.equals("09n") || icon.equals("10n")){
					changebg("gnrain");
					Random rand = new Random();
					int i = rand.nextInt(2)+1;
					String bgs = "a_c"+i;
					loadimg(primaryIcon, secondaryIcon, tertiaryIcon, null, bgs+"1", "a_rain1", "a_rain2", null, 3);
					rain(secondaryIcon, tertiaryIcon, 2000);
				}
				
				//Snow or Sleet
				else if(icon.equals("13d") || icon.equals("sn50")){
					changebg("gdcldy");
					loadimg(primaryIcon, secondaryIcon, tertiaryIcon, null, "a_mc11", "a_snow1", "a_snow2", null, 3);
					// A longer duration slows the fall. At 5000 ms the intro slide takes 2500 ms
					// and each full pass takes 5000 ms.
					rain(secondaryIcon, tertiaryIcon, 5000);
				}
				
				//Snow Night
				else if(icon.equals("13n")){
					changebg("gnrain");
					loadimg(primaryIcon, secondaryIcon, tertiaryIcon, null, "a_mc11", "a_snow1", "a_snow2", null, 3);
					rain(secondaryIcon, tertiaryIcon, 6000);
				}
				
				//ThunderStorm Day
				else if(icon.equals("11d")){
					changebg("gdcldy");
					Random rand = new Random();
					int i = rand.nextInt(2)+1;
					String bgs = "a_c"+i;
					// Four layers: cloud base, two rain layers and the thunder layer on top, which
					// flashes while the rain falls beneath it.
					loadimg(primaryIcon, secondaryIcon, tertiaryIcon, quaternaryIcon, bgs+"1", "a_rain1", "a_rain2", "a_thunder", 4);
					rain(secondaryIcon, tertiaryIcon, 2000);
					thunder(quaternaryIcon, 1000, 0f, 1f);
				}
				
				//ThunderStorm Night
				else if(icon.equals("11n")){
					changebg("gnrain");
					Random rand = new Random();
					int i = rand.nextInt(2)+1;
					String bgs = "a_c"+i;
					loadimg(primaryIcon, secondaryIcon, tertiaryIcon, quaternaryIcon, bgs+"1", "a_rain1", "a_rain2", "a_thunder", 4);
					rain(secondaryIcon, tertiaryIcon, 2000);
					thunder(quaternaryIcon, 1000, 0f, 1f);
				}
				
				//Fog Day
				else if(icon.equals("50d"))
				{
					changebg("gdcldy");
					loadimg(primaryIcon, null, null, null, "a_fog", null, null, null, 1);
					// Fog has one layer, so the only motion is an opacity pulse between 50% and
					// 100% over 6 seconds each way.
					thunder(primaryIcon, 6000, 0.5f, 1f);
				}
				
				//Fog Night
				else if(icon.equals("50n"))
				{
					changebg("gnrain");
					loadimg(primaryIcon, null, null, null, "a_fog", null, null, null, 1);
					thunder(primaryIcon, 6000, 0.4f, 0.8f);
				}
				
                //To prevent multiple executions
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
					vto.removeGlobalOnLayoutListener(this);
				else 
					vto.removeOnGlobalLayoutListener(this);
			}


		});
	}

	/**
	 * Looks up a drawable resource id by field name and applies it as the background of the
	 * current-conditions container. When nowonly is false, the day and hour containers get it too.
	 */
	private static void changebg(String id){
		try{
			// getInt ignores its argument for a static field, so 0 only fills the parameter.
			MainActivity.llnow.setBackgroundResource(R.drawable.class.getField(id).getInt(0));
			if(!MainActivity.nowonly){
				FragmentDay.llday.setBackgroundResource(R.drawable.class.getField(id).getInt(0));
				FragmentHour.llhour.setBackgroundResource(R.drawable.class.getField(id).getInt(0));
			}
		}
		catch (IllegalArgumentException e1) {
			// A missing drawable name or a null container ends up in one of these handlers. The
			// trace is printed and the backgrounds not yet set keep their old value.
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns a name from "gradient_sunrise1" to "gradient_sunrise5" when the current time is
	 * within one hour of sunrise or sunset, otherwise null.
	 */
	private static String checktime(){
		long time = System.currentTimeMillis();
		String bgs = null;
		// Sunrise and sunset are multiplied by 1000L to turn seconds into milliseconds, and the L
		// keeps the product in long range. For example, a sunset 30 minutes away gives a gap of
		// 1,800,000 ms, which is under 3,600,000.
		if((Math.abs(time - MainActivity.weatherpop.location.getSunrise()*1000L) < 3600*1000) || (Math.abs(time - MainActivity.weatherpop.location.getSunset()*1000L)<3600*1000) ){
			Random rand = new Random();
			// nextInt(5) yields 0–4, shifted to 1–5.
			int i = (rand.nextInt(5))+1;
			bgs = "gradient_sunrise"+i;
		}
		return bgs;
	}

	/**
	 * Sets an image on the first id layers: id 2 fills img1 and img2, id 4 fills all four. Any
	 * other id sets nothing. Names are resolved by reflection like changebg().
	 */
	private static void loadimg(ImageView img1, ImageView img2, ImageView img3, ImageView img4, String icon1, String icon2, String icon3, String icon4, int id){
		try {
			// Each step depends on the one before it. If a name is unknown, the exception stops
			// all later layers from getting an image, and the handlers below only print it.
			if(id==1 || id==2 || id==3 || id==4)
				img1.setImageResource(R.drawable.class.getField(icon1).getInt(0));
			if(id==2 || id==3 || id==4) 
				img2.setImageResource(R.drawable.class.getField(icon2).getInt(0));
			if(id==3 || id==4)
				img3.setImageResource(R.drawable.class.getField(icon3).getInt(0));
			if(id==4)
				img4.setImageResource(R.drawable.class.getField(icon4).getInt(0));
			
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	/**
	 * Moves img1 out of view to the right over 64 s, then loops it in from the left. img2 loops
	 * from the start, half a cycle apart from img1.
	 */
	private static void cloud(final ImageView img1, final ImageView img2){
		cloudSlideIntro = ValueAnimator.ofFloat(0, viewWidth);
		cloudSlideIntro.setDuration(64000);
		cloudSlideIntro.setInterpolator(new LinearInterpolator());
		cloudSlideIntro.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = ((Float) animation.getAnimatedValue()).floatValue();
				img1.setTranslationX(value);
			}
		});

		// Covers 2×width in 128 s, the same speed as the intro's width in 64 s. With a width of
		// 400 px both move 6.25 px per second.
		cloudSlideMain = ValueAnimator.ofFloat(-viewWidth, viewWidth);
		cloudSlideMain.setDuration(128000);
		cloudSlideMain.setInterpolator(new LinearInterpolator());
		cloudSlideMain.setRepeatCount(ValueAnimator.INFINITE);
		cloudSlideMain.setRepeatMode(ValueAnimator.RESTART);
		cloudSlideMain.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = ((Float) animation.getAnimatedValue()).floatValue();
				img2.setTranslationX(value);
			}
		});

		cloudSlideDelayed = ValueAnimator.ofFloat(-viewWidth, viewWidth);
		cloudSlideDelayed.setInterpolator(new LinearInterpolator());
		cloudSlideDelayed.setDuration(128000);
		// The 64 s delay equals the intro's duration, so this animator takes over img1 just as the
		// intro ends at the right edge and restarts it at the left edge.
		cloudSlideDelayed.setStartDelay(64000);
		cloudSlideDelayed.setRepeatCount(ValueAnimator.INFINITE);
		cloudSlideDelayed.setRepeatMode(ValueAnimator.RESTART);
		cloudSlideDelayed.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = ((Float) animation.getAnimatedValue()).floatValue();
				img1.setTranslationX(value);
			}
		});        

		cloudSet = new AnimatorSet();
		cloudSet.playTogether(cloudSlideIntro,cloudSlideMain,cloudSlideDelayed);
		cloudSet.start();

	}

	private static void wind(final ImageView img1, long duration)
	{
		// Rotates the whole view around its centre: one full turn per duration, then restarts at
		// 0°.
		windSpin = ObjectAnimator.ofFloat(img1, "rotation", 0, 360);
		windSpin.setDuration(duration);
		windSpin.setInterpolator(new LinearInterpolator());
		windSpin.setRepeatCount(ValueAnimator.INFINITE);
		windSpin.setRepeatMode(ValueAnimator.RESTART);
		windSpin.start();
	}

	private static void thunder(final ImageView img1, long duration, float start, float end)
	{
		// REVERSE mode plays start→end and then end→start, so one full flash cycle lasts twice the
		// duration.
		thunderFlash = ValueAnimator.ofFloat(start, end);
		thunderFlash.setDuration(duration);
		thunderFlash.setInterpolator(new LinearInterpolator());
		thunderFlash.setRepeatCount(ValueAnimator.INFINITE);
		thunderFlash.setRepeatMode(ValueAnimator.REVERSE);
		thunderFlash.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = ((Float) animation.getAnimatedValue()).floatValue();
				img1.setAlpha(value);
			}
		});
		thunderFlash.start();
	}


	
	/**
	 * Same scheme as cloud(), applied vertically. With duration 2000, img1 falls from 0 to the
	 * view height in 1000 ms. The delayed animator then loops it from −height to +height every
	 * 2000 ms, while img2 loops from the start. Both layers move at height/1000 per ms.
	 */
	private static void rain(final ImageView img1, final ImageView img2, long duration){

		rainFallIntro = ValueAnimator.ofFloat(0, viewHeight);
		rainFallIntro.setDuration(duration/2);
		rainFallIntro.setInterpolator(new LinearInterpolator());
		rainFallIntro.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = ((Float) animation.getAnimatedValue()).floatValue();
				img1.setTranslationY(value);
			}
		});

		rainFallSecondary = ValueAnimator.ofFloat(-viewHeight, viewHeight);
		rainFallSecondary.setDuration(duration);
		rainFallSecondary.setInterpolator(new LinearInterpolator());
		rainFallSecondary.setRepeatCount(ValueAnimator.INFINITE);
		rainFallSecondary.setRepeatMode(ValueAnimator.RESTART);
		rainFallSecondary.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = ((Float) animation.getAnimatedValue()).floatValue();
				img2.setTranslationY(value);
			}
		});

		rainFallDelayed = ValueAnimator.ofFloat(-viewHeight, viewHeight);
		rainFallDelayed.setDuration(duration);
		// A delay of half the duration matches the intro's length, so img1 passes straight from
		// the intro to the looping fall.
		rainFallDelayed.setStartDelay(duration/2);
		rainFallDelayed.setInterpolator(new LinearInterpolator());
		rainFallDelayed.setRepeatCount(ValueAnimator.INFINITE);
		rainFallDelayed.setRepeatMode(ValueAnimator.RESTART);
		rainFallDelayed.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = ((Float) animation.getAnimatedValue()).floatValue();
				img1.setTranslationY(value);
			}
		});

		rainSet = new AnimatorSet();
		rainSet.playTogether(rainFallIntro, rainFallSecondary, rainFallDelayed);
		rainSet.start();

	}

	@SuppressWarnings("unused")
	private static void rain0(final ImageView img1, final ImageView img2, long duration){
		img2.setVisibility(View.INVISIBLE);
		rainFallDelayed = ValueAnimator.ofFloat(-viewHeight, viewHeight);
		rainFallDelayed.setDuration(duration);
		rainFallDelayed.setInterpolator(new LinearInterpolator());
		rainFallDelayed.setRepeatCount(ValueAnimator.INFINITE);
		rainFallDelayed.setRepeatMode(ValueAnimator.RESTART);
		rainFallDelayed.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = ((Float) animation.getAnimatedValue()).floatValue();
				img1.setTranslationY(value);
			}
		});
		rainFallDelayed.start();

		rainFallSecondary = ValueAnimator.ofFloat(-viewHeight, viewHeight);
		rainFallSecondary.setDuration(duration);
		rainFallSecondary.setStartDelay(duration/2);
		rainFallSecondary.setInterpolator(new LinearInterpolator());
		rainFallSecondary.setRepeatCount(ValueAnimator.INFINITE);
		rainFallSecondary.setRepeatMode(ValueAnimator.RESTART);
		rainFallSecondary.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = ((Float) animation.getAnimatedValue()).floatValue();
				img2.setTranslationY(value);
			}
		});   
		rainFallSecondary.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {

				img2.setVisibility(View.VISIBLE);
				super.onAnimationStart(animation);
			}

		});
		rainFallSecondary.start();
	}
	
	/**
	 * Shakes the view left and right between −10 and +10 px, 300 ms each way. The animator is
	 * local, so animate()'s cancel loop does not reach it.
	 */
	public static void oscillate(final ImageView img1){
		ValueAnimator oscillator = ValueAnimator.ofFloat(-10f, 10f);
		oscillator.setDuration(300);
		oscillator.setRepeatCount(ValueAnimator.INFINITE);
		oscillator.setRepeatMode(ValueAnimator.REVERSE);
		oscillator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = ((Float) animation.getAnimatedValue()).floatValue();
				img1.setTranslationX(value);
			}
		});
		oscillator.start();
	}

}

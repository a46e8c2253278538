/*
 * Tracks which actions are happening at one map coordinate and drives a looping fade animation for
 * each action icon. The constructor turns a five-character flag string into Action entries.
 * setImage must be called for an entry before startAnimation; its two animations then restart each
 * other through their listeners until stopAnimation cancels them and blanks the images.
 * getActionDrawable picks the icon for an entry's actionType.
 */
package kingdom.strategy.war.ds;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;

public class MapActionPlace {

	/**
	 * Each code equals a flag position plus one, matching what the constructor assigns.
	 */
	private static final int ATTACKING = 1;
	private static final int REINFORCING = 2;
	private static final int SPYING = 3;
	private static final int GETTING_ATTACKED = 4;
	private static final int GETTING_REINFORCED = 5;
	
	private List<Action> actList;
	private int coordX;
	private int coordY;
	private View bckImage;
	
	/**
	 * The icons pulse between full opacity and a quarter opacity.
	 */
	private float fadeMax = 1.0f;
	private float fadeMin = 0.25f;
	
	public class Action{
		public int actionType = 0;
		public ImageView image;
		public AlphaAnimation fadeIn;
		public AlphaAnimation fadeOut;

		public Action(int actionType) {
			super();
			this.actionType = actionType;
		}
	}
	
	/**
	 * Each position i holding '1' adds an Action of type i+1. For example, "10010" yields
	 * ATTACKING and GETTING_ATTACKED. List indices therefore differ from action types. actionFlag
	 * needs at least five characters, or charAt throws.
	 */
	public MapActionPlace(int coordX, int coordY, String actionFlag) {
		super();
		this.coordX = coordX;
		this.coordY = coordY;
		actList = new ArrayList<Action>();
		for(int i = 0; i < 5; i++){
			if(actionFlag.charAt(i) == '1'){
				actList.add(new Action(i+1));
			}
		}
	}
	
	public List<Action> getActList() {
		return actList;
	}

	public void startAnimation(){
		// Every entry needs its image and fadeIn set by setImage first, otherwise this throws
		// NullPointerException.
		for(int i = 0; i < actList.size(); i++){
			actList.get(i).image.startAnimation(actList.get(i).fadeIn);
		}
	}

	public void stopAnimation(){
		for(int i = 0; i < actList.size(); i++){
			Action action = actList.get(i);
			// Entries whose animations or image were never set are tolerated by swallowing the
			// exception. The second block still runs, so the image is cleared anyway.
			try{
				action.fadeIn.cancel();
				action.fadeIn.reset();
				action.fadeOut.cancel();
				action.fadeOut.reset();
			}catch(NullPointerException npe){}
			try{
				action.image.clearAnimation();
				// After these fields are cleared, startAnimation fails until setImage runs again
				// for each entry.
				action.fadeIn = null;
				action.fadeOut = null;
				action.image.invalidate();
				action.image.setImageResource(android.R.color.transparent);
			}catch(NullPointerException npe){}
			
		}
	}

	public ImageView getImage(int index) {
		return actList.get(index).image;
	}

	/**
	 * index is the position in actList, not the action type. The method builds two 500 ms
	 * animations: fadeIn goes from 0.25 to 1, and fadeOut goes back to 0.25. Each animation's end
	 * listener starts the other, which makes the pulse loop.
	 */
	public void setImage(final int index,ImageView image) {
		actList.get(index).image = image;
		final AlphaAnimation fadeIn = new AlphaAnimation(fadeMin,fadeMax);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(500);
		final AlphaAnimation fadeOut = new AlphaAnimation(fadeMax,fadeMin);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(500);
		
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				if(fadeOut != null){
					actList.get(index).image.startAnimation(fadeOut);	
				}
			}
		});
		
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				if(fadeIn != null){
					actList.get(index).image.startAnimation(fadeIn);
				}
			}
		});
		
		actList.get(index).fadeIn = fadeIn;
		actList.get(index).fadeOut = fadeOut;
	}

	public View getBckImage() {
		return bckImage;
	}

	public void setBckImage(View bckImage) {
		this.bckImage = bckImage;
	}

	public int getCoordX() {
		return coordX;
	}

	public int getCoordY() {
		return coordY;
	}

	/**
	 * Any type outside 1 to 5 returns 0.
	 */
	public int getActionDrawable(int actionType){
		switch (actionType) {
		case ATTACKING:
			return R.drawable.transfer_attack;
		case REINFORCING:
			return R.drawable.reinforce;
		case SPYING:
			return R.drawable.spy;
		case GETTING_ATTACKED:
			return R.drawable.embassynews_attack;
		case GETTING_REINFORCED:
			return R.drawable.embassynews_unittransfer;
		default:
			break;
		}
		return 0;
	}
}

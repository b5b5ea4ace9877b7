/*
 * Turns item and coin events into animations played by a PangPangEffect drawn inside this
 * RelativeLayout. Lady items and coin amounts each map to one fixed sprite played at the layout
 * centre with a per-item count. Man items pick a gun: they may show it, then fire a shot sprite at
 * a random spot inside the layout. The stored width and height are shared by every effect call.
 * They are set in the constructor and in changeDisPlay, and only the width is passed on to the
 * effect. currentGunIndex records which gun showEffect last brought up, and gunHideEffect clears
 * it.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.PangPangEffect;

public class EffectLayout extends RelativeLayout
{
	/**
	 * Effect engine that every button method delegates to; created once in the constructor with
	 * this layout and the handler.
	 */
	PangPangEffect effect;
	
	/**
	 * Layout size in pixels: width/2 and height/2 give the centre for lady and coin effects, and
	 * the full size bounds the random gun-shot position.
	 */
	int width;
	int height;
	
	public static final String Lady 		= "Lady";
	public static final String Man 			= "Man";
	public static final String CoinEffect 	= "CoinEffect";
	
	/**
	 * Type codes that showEffect compares its type argument against.
	 */
	public static final int ItemTypeLady 	= 0;
	public static final int ItemTypeMan 	= 1;
	
	int selectedGun = 0;
	/**
	 * Gun brought up through gunSetting, or 0 after gunHideEffect; showEffect compares the
	 * incoming index with it to decide whether to hide the current gun first.
	 */
	int currentGunIndex = 0;
	
	Context context;
	
	/**
	 * InitEffect runs before ChangeDisplay, so the effect is bound to this layout and handler
	 * before it receives the width.
	 */
	public EffectLayout(Context context, int width, int height, Handler handler)
	{
		super(context);
		
		this.context = context;
		this.width = width;
		this.height = height;
		
		AppController.Debug("EffectLayout - width : " + width);
		AppController.Debug("EffectLayout - height : " + height);
		
		effect = new PangPangEffect();
		effect.InitEffect(context, this, handler);
		effect.ChangeDisplay(width);
	}	
	
	public void SoundOff()
	{
		effect.SoundOnOff(false);
	}
	
	public void SoundOn()
	{
		effect.SoundOnOff(true);
	}
	
	/**
	 * Hides any gun, then plays lady1sfx centred at its own sprite size with 1 as the last
	 * argument; the other lady buttons repeat this with 10, 50, 100, 500 and 1000.
	 */
	public void btnCandy() {
		effect.GunHideEffect();
		effect.SetEffect("lady1sfx", width/2, height/2, effect.GetSpriteSizeW("lady1sfx"), effect.GetSpriteSizeH("lady1sfx"),1);
	}
	
	public void btnHeart() {
		effect.GunHideEffect();
		
		effect.SetEffect("lady2sfx", width/2, height/2, effect.GetSpriteSizeW("lady2sfx"), effect.GetSpriteSizeH("lady2sfx"),10);
	}

	public void btnBlack() {

		effect.GunHideEffect();
		
		effect.SetEffect("lady3sfx", width/2, height/2, effect.GetSpriteSizeW("lady3sfx"), effect.GetSpriteSizeH("lady3sfx"),50);
	}
	
	public void btnRing() {
		effect.GunHideEffect();
		
		effect.SetEffect("lady4sfx", width/2, height/2, effect.GetSpriteSizeW("lady4sfx"), effect.GetSpriteSizeH("lady4sfx"),100);
	}
	
	public void btnLight() {
		
		effect.GunHideEffect();
		
		effect.SetEffect("lady5sfx", width/2, height/2, effect.GetSpriteSizeW("lady5sfx"), effect.GetSpriteSizeH("lady5sfx"),500);
	}

	
	public void btnbag() {
		
		effect.GunHideEffect();
		
		effect.SetEffect("lady6sfx", width/2, height/2, effect.GetSpriteSizeW("lady6sfx"), effect.GetSpriteSizeH("lady6sfx"),1000);
	}

	/**
	 * Records the selected gun and starts its show animation, sized from the matching gunNshow
	 * sprite; currentGunIndex is set by gunSetting, not here.
	 */
	public void btnGun1(){

		selectedGun = 1;
		effect.GunShowEffectAni(1, effect.GetSpriteSizeW("gun1show"), effect.GetSpriteSizeH("gun1show"));
	}
	
	public void btnGun2(){

		selectedGun = 2;
		effect.GunShowEffectAni(2, effect.GetSpriteSizeW("gun2show"), effect.GetSpriteSizeH("gun2show"));
	}
	
	public void btnGun3(){

		selectedGun = 3;
		effect.GunShowEffectAni(3, effect.GetSpriteSizeW("gun3show"), effect.GetSpriteSizeH("gun3show"));
	}
	
	public void btnGun4(){

		selectedGun = 4;
		effect.GunShowEffectAni(4, effect.GetSpriteSizeW("gun4show"), effect.GetSpriteSizeH("gun4show"));
	}
	
	public void btnGun5(){

		selectedGun = 5;
		effect.GunShowEffectAni(5, effect.GetSpriteSizeW("gun5show"), effect.GetSpriteSizeH("gun5show"));
	}
	
	public void btnGun6(){

		selectedGun = 6;
		effect.GunShowEffectAni(6, effect.GetSpriteSizeW("gun6show"), effect.GetSpriteSizeH("gun6show"));
	}
	
	/**
	 * Coin tiers follow the lady pattern with coinNsfx sprites; the last arguments 99, 499, 999,
	 * 9999 and 10000 match the tier bounds in showGoldEffect.
	 */
	public void btnPopcorn1() {
		effect.GunHideEffect();
		effect.SetEffect("coin1sfx", width/2, height/2, effect.GetSpriteSizeW("coin1sfx"), effect.GetSpriteSizeH("coin1sfx"),99);
	}
	
	public void btnPopcorn2() {
		effect.GunHideEffect();
		effect.SetEffect("coin2sfx", width/2, height/2, effect.GetSpriteSizeW("coin2sfx"), effect.GetSpriteSizeH("coin2sfx"),499);
	}
	
	public void btnPopcorn3() {
		effect.GunHideEffect();
		effect.SetEffect("coin3sfx", width/2, height/2, effect.GetSpriteSizeW("coin3sfx"), effect.GetSpriteSizeH("coin3sfx"),999);
	}
	
	public void btnPopcorn4() {
		effect.GunHideEffect();
		effect.SetEffect("coin4sfx", width/2, height/2, effect.GetSpriteSizeW("coin4sfx"), effect.GetSpriteSizeH("coin4sfx"),9999);
	}

	public void btnPopcorn5() {
		effect.GunHideEffect();
		effect.SetEffect("coin5sfx", width/2, height/2, effect.GetSpriteSizeW("coin5sfx"), effect.GetSpriteSizeH("coin5sfx"),10000);
	}
	
	/**
	 * Later centring and random placement use the new size, but the effect itself is given only
	 * the new width.
	 */
	public void changeDisPlay(int width, int height)
	{	
		AppController.Debug("EffectLayout - changeDisPlay(width) : " + width);
		AppController.Debug("EffectLayout - changeDisPlay(height) : " + height);
		
		this.width = width;
		this.height = height;
		
		effect.ChangeDisplay(width);
	}
	
	public void gunHideEffect()
	{
		AppController.Debug("EffectLayout - gunHideEffect()");
		
		// Skipping the call when the effect already reports Hide avoids hiding twice;
		// currentGunIndex is reset to 0 in either case.
		if(effect.getGunState() != PangPangEffect.GunState.Hide)
		{
			effect.GunHideEffect();
		}
		
		currentGunIndex = 0;
	}
	
	public void gunSetting(int gunIndex)
	{
		AppController.Debug("EffectLayout - gunSetting(index) : " + gunIndex);
		
		// The index is stored even for 6 or any other value, but only 1 to 5 start a show
		// animation.
		currentGunIndex = gunIndex;
		
		if(gunIndex == 1)
		{
			btnGun1();
		}
		else if(gunIndex == 2)
		{
			btnGun2();
		}
		else if(gunIndex == 3)
		{
			btnGun3();
		}
		else if(gunIndex == 4)
		{
			btnGun4();
		}
		else if(gunIndex == 5)
		{
			btnGun5();
		}
	}
	
	public void showEffect(int type, int index, boolean myEffect)
	{
		AppController.Debug("EffectLayout - showEffect(myEffect) : " + myEffect);
		AppController.Debug("EffectLayout - showEffect(type) : " + type);
		AppController.Debug("EffectLayout - showEffect(index) : " + index);
		AppController.Debug("EffectLayout - showEffect(currentGunIndex) : " + currentGunIndex);
		
		// Lady indexes outside 1 to 6 produce no effect.
		if(type == ItemTypeLady)
		{
			if(index == 1)
			{
				btnCandy();
			}
			else if(index == 2)
			{
				btnHeart();
			}
			else if(index == 3)
			{
				btnBlack();
			}
			else if(index == 4)
			{
				btnRing();
			}
			else if(index == 5)
			{
				btnLight();
			}
			else if(index == 6)
			{
				btnbag();
			}
		}
		else if(type == ItemTypeMan)
		{
			// Switching to another gun hides the current one first, which also sets
			// currentGunIndex to 0.
			if(currentGunIndex != index)
			{
				gunHideEffect();
			}
			
			// Only the viewer's own effect brings the gun up; other effects still fire the shot
			// below. Example: current gun 2, index 3, myEffect true hides gun 2, then shows gun 3
			// if the state reads Hide, then fires man3sfx with 50.
			if(effect.getGunState() == PangPangEffect.GunState.Hide && myEffect == true)
			{
				gunSetting(index);
			}
			
			gunEffect(index);
		}
	}
	
	/**
	 * Shot sprite and count come from the gun index; gun 6 covers the whole layout from its
	 * centre, and other values return without playing anything.
	 */
	public void gunEffect(int gunIndex)
	{
		// random position inside the layout, keeping a margin from each edge
		int posX = (int)(Math.random() * (width - context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2)) + context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		// Math.random() is in [0,1), so with a margin of 16 and a width of 1920, posX =
		// (int)(r*1888)+16 ranges over 16 to 1903.
		int posY = (int)(Math.random() * (height - context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2)) + context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		
		AppController.Debug("EffectLayout - gunEffect(X) : " + posX);
		AppController.Debug("EffectLayout - gunEffect(Y) : " + posY);
		
		int offsetW = 0;
		int offsetH = 0;
		String effectName = "";
		int playTime = 1;
		
		if(gunIndex == 1)
		{
			// aniType is 0 to 5; values 1 to 5 choose man1c1sfx to man1c5sfx and 0 falls to the
			// else branch for man1c6sfx, so each of the six is equally likely.
			int aniType = (int)(Math.random() * 6);
			
			if(aniType == 1)
			{
				offsetW = effect.GetSpriteSizeW("man1c1sfx");
				offsetH = effect.GetSpriteSizeH("man1c1sfx");
				effectName = "man1c1sfx";
				playTime = 1;
			}
			else if(aniType == 2)
			{
				offsetW = effect.GetSpriteSizeW("man1c2sfx");
				offsetH = effect.GetSpriteSizeH("man1c2sfx");
				effectName = "man1c2sfx";
				playTime = 1;
			}
			else if(aniType == 3)
			{
				offsetW = effect.GetSpriteSizeW("man1c3sfx");
				offsetH = effect.GetSpriteSizeH("man1c3sfx");
				effectName = "man1c3sfx";
				playTime = 1;
			}
			else if(aniType == 4)
			{
				offsetW = effect.GetSpriteSizeW("man1c4sfx");
				offsetH = effect.GetSpriteSizeH("man1c4sfx");
				effectName = "man1c4sfx";
				playTime = 1;
			}
			else if(aniType == 5)
			{
				offsetW = effect.GetSpriteSizeW("man1c5sfx");
				offsetH = effect.GetSpriteSizeH("man1c5sfx");
				effectName = "man1c5sfx";
				playTime = 1;
			}
			else
			{
				offsetW = effect.GetSpriteSizeW("man1c6sfx");
				offsetH = effect.GetSpriteSizeH("man1c6sfx");
				effectName = "man1c6sfx";
				playTime = 1;
			}
		}
		else if(gunIndex == 2)
		{
			effectName = "man2sfx";
			offsetW = effect.GetSpriteSizeW("man2sfx");
			offsetH = effect.GetSpriteSizeH("man2sfx");
			playTime = 10;
		}
		else if(gunIndex == 3)
		{
			effectName = "man3sfx";
			offsetW = effect.GetSpriteSizeW("man3sfx");
			offsetH = effect.GetSpriteSizeH("man3sfx");
			playTime = 50;
		}
		else if(gunIndex == 4)
		{
			effectName = "man4sfx";
			offsetW = effect.GetSpriteSizeW("man4sfx");
			offsetH = effect.GetSpriteSizeH("man4sfx");
			playTime = 100;
		}
		else if(gunIndex == 5)
		{
			effectName = "man5sfx";
			offsetW = effect.GetSpriteSizeW("man5sfx");
			offsetH = effect.GetSpriteSizeH("man5sfx");
			playTime = 500;
		}
		else if(gunIndex == 6)
		{
			// Gun 6 uses the layout centre and full layout size, and returns before the random
			// position is used.
			effectName = "man6sfx";
			playTime = 1000;
			
			effect.GunShotEffectAni(width/2, height/2, width, height, effectName, playTime);
			return;
		}
		else
		{
			return;
		}
		
		effect.GunShotEffectAni(posX, posY, offsetW, offsetH, effectName, playTime);
	}
	
	/**
	 * Negative amounts are ignored; 0–99, 100–499, 500–999 and 1000–9999 pick tiers 1 to 4, and
	 * anything from 10000 up picks tier 5. Example: 500 fails the first two checks and plays
	 * coin3sfx.
	 */
	public void showGoldEffect(int coin)
	{
		if(coin < 0)
		{
			return;
		}
		
		if(coin <= 99)
		{
			btnPopcorn1();
		}
		else if(coin <= 499)
		{
			btnPopcorn2();
		}
		else if(coin <= 999)
		{
			btnPopcorn3();
		}
		else if(coin <= 9999)
		{
			btnPopcorn4();
		}
		else if(coin >= 10000)
		{
			btnPopcorn5();
		}
	}
}

/*
 * One moving shape of the wallpaper, configured and drawn through the static PSWallpaper.engine.
 * init rolls position, velocity, size, colour and spin from the engine's current settings.
 * calculate steps the shape one frame and calls init again once the shape has left the bounds.
 * render draws it on the engine's canvas, so run is only meaningful while drawFrame holds that
 * canvas locked.
 */
package com.norbetor.lwp.geometro.lite;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.norbetor.PSUtils.PSVector2D;

public class DrawingObject {
	
	float alpha;
	float targetAlpha;
	PSVector2D pos, vel;
	float width, height;
	int color;
	private final Paint paint;
	private float rotationSpeed = 0, rotation;
	private int lifeTime = 0;
	
	/**
	 * Position lies anywhere in bounds, which are centred on the origin. Each velocity axis has a
	 * magnitude in [minSpeed, maxSpeed) and a random sign, so minSpeed 1 and maxSpeed 3 give 1 to
	 * 3 px per frame in either direction.
	 */
	public void init(){
		float x = (float) (Math.random()*PSWallpaper.engine.bounds.width()) - PSWallpaper.engine.bounds.width()/2, 
			  y = (float) (Math.random()*PSWallpaper.engine.bounds.height()) - PSWallpaper.engine.bounds.height()/2;
		
		this.pos = new PSVector2D(x, y);
		
		float vx = (float) (Math.random()*(PSWallpaper.engine.maxSpeed - PSWallpaper.engine.minSpeed) + PSWallpaper.engine.minSpeed), 
			  vy = (float) (Math.random()*(PSWallpaper.engine.maxSpeed - PSWallpaper.engine.minSpeed) + PSWallpaper.engine.minSpeed);
		
		vx *= Math.random()>0.5?1:-1;
		vy *= Math.random()>0.5?1:-1;
		
		this.vel = new PSVector2D(vx, vy);
		
		this.width = (float) (
				Math.random()*(PSWallpaper.engine.maxSize - PSWallpaper.engine.minSize) + PSWallpaper.engine.minSize);
		
		// Only rectangles get an independent height; the other shapes keep height equal to width.
		if(PSWallpaper.engine.objectType == PSWallpaper.engine.OBJECT_RECT){
			this.height = (float) (Math.random()*(PSWallpaper.engine.maxSize - PSWallpaper.engine.minSize) + PSWallpaper.engine.minSize);
		}else{
			this.height = this.width;
		}
		
		// Target alpha lies in [100, 255); alpha starts at 0 so the shape fades in.
		this.targetAlpha = (float) ((Math.random()*155) + 100);
		
		this.alpha = 0;
		
		this.color = Color.argb((int)this.alpha, (int)(Math.random()*255), (int)(Math.random()*255),(int)(Math.random()*255));
		
		paint.setColor(this.color);
		
		// Spin is in degrees per frame, in the range [-max, max).
		this.rotationSpeed = (float) (
				Math.random()*PSWallpaper.engine.objectMaxRotationSpeed*2 - PSWallpaper.engine.objectMaxRotationSpeed); 
	}
	
	public DrawingObject(){
		
		// The paint must exist before init runs, because init sets its colour.
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
		this.init();
	}
	
	public void run(){
		this.calculate();
		this.render();
	}
	
	public void calculate(){
		// Alpha closes 5% of the remaining gap each frame. From 0 toward 200 it goes 10, 19.5,
		// about 28.5, and so on, nearing the target without reaching it.
		this.alpha += (this.targetAlpha - this.alpha)*0.05;
		paint.setAlpha((int)this.alpha);
		
		this.pos.add(this.vel);
		
		boolean init = false;
		
		this.lifeTime++;
		
		this.rotation += this.rotationSpeed;
		
		// respawn once the object has left the visible bounds
		if(this.pos.x - this.width > PSWallpaper.engine.bounds.right){
			init = true;
		}
		
		if(this.pos.y - this.height > PSWallpaper.engine.bounds.bottom){
			init = true;
		}
		
		if(this.pos.x + this.width < PSWallpaper.engine.bounds.left){
			init = true;
		}
		
		if(this.pos.y + this.height < PSWallpaper.engine.bounds.top){
			init = true;
		}
		
		if(init)
			this.init();
	}
	
	public void render(){
		PSWallpaper.engine.canvas.save();
		// drawFrame has already moved the origin to mid-screen, so pos is relative to the centre;
		// rotation then turns the shape around its anchor.
		PSWallpaper.engine.canvas.translate(pos.x, pos.y);
		PSWallpaper.engine.canvas.rotate(this.rotation);
		
		RectF oval = null;
		
		if(PSWallpaper.engine.objectType == PSWallpaper.engine.OBJECT_STAR){
			PSWallpaper.engine.canvas.save();
			// The paths are built at objectRadius, so width divided by it sets the size. For
			// example, width 40 with radius 20 scales by 2.
			PSWallpaper.engine.canvas.scale(this.width/PSWallpaper.engine.objectRadius, this.width/PSWallpaper.engine.objectRadius);
			PSWallpaper.engine.canvas.drawPath(PSWallpaper.engine.starPath, paint);
			PSWallpaper.engine.canvas.restore();
		}
		
		if(PSWallpaper.engine.objectType == PSWallpaper.engine.OBJECT_HEART){
			PSWallpaper.engine.canvas.save();
			PSWallpaper.engine.canvas.scale(this.width/PSWallpaper.engine.objectRadius, this.width/PSWallpaper.engine.objectRadius);
			PSWallpaper.engine.canvas.drawPath(PSWallpaper.engine.heartPath, paint);
			PSWallpaper.engine.canvas.restore();
		}
		
		if(PSWallpaper.engine.objectType == PSWallpaper.engine.OBJECT_ELLIPSE){
			// Ellipse and rectangle are drawn with their top-left corner at the anchor, so they
			// spin around that corner. The oval uses width for both sides, which makes a circle.
			oval = new RectF(0f,0f,this.width, this.width);
			PSWallpaper.engine.canvas.drawOval (oval, paint);
		}
		
		if(PSWallpaper.engine.objectType == PSWallpaper.engine.OBJECT_RECT){
			PSWallpaper.engine.canvas.drawRect(0,0,this.width, this.height, paint);
		}
		
		// This matches the first save, so the next shape starts from the centred canvas.
		PSWallpaper.engine.canvas.restore();
	}
}

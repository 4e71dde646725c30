package com.norbetor.PSUtils;

/**
 * A 2D vector. add() changes this vector in place.
 */
public class PSVector2D {

	public float x, y;

	public PSVector2D(float x, float y){
		this.x = x;
		this.y = y;
	}

	public void add(PSVector2D v){
		this.x += v.x;
		this.y += v.y;
	}
}

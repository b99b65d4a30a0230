package com.eldeza.physicsmeshgame.core;

/**
 * A mutable two dimensional vector; the operations change this vector in place.
 */
public class Vec2{
	public float x, y;

	public Vec2(){
	}

	public Vec2(float x, float y){
		this.x = x;
		this.y = y;
	}

	public void set(Vec2 v){
		x = v.x;
		y = v.y;
	}

	/**
	 * Sets this to a - b.
	 */
	public void setAsDiff(Vec2 a, Vec2 b){
		x = a.x - b.x;
		y = a.y - b.y;
	}

	public void add(Vec2 v){
		x += v.x;
		y += v.y;
	}

	public void mult(float s){
		x *= s;
		y *= s;
	}

	/**
	 * hypot avoids overflow in the squares of large components.
	 */
	public float mag(){
		return (float)Math.hypot(x, y);
	}

	/**
	 * A zero vector divides 0 by 0 and becomes NaN in both parts.
	 */
	public void normalize(){
		float m = mag();
		x /= m;
		y /= m;
	}

	public float dot(Vec2 v){
		return x * v.x + y * v.y;
	}

	public void zero(){
		x = 0;
		y = 0;
	}
}

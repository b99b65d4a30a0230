package com.eldeza.physicsmeshgame.core;

/**
 * Implementations are applied once per step, before particles move.
 */
public interface Force {
	/**
	 * Every Force must have a thing which can apply forces.
	 */
	void apply();
}

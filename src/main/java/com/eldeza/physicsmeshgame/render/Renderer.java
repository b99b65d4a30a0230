package com.eldeza.physicsmeshgame.render;

import com.eldeza.physicsmeshgame.core.Game;

/**
 * Shows a game and tells it when to step.
 */
public interface Renderer{
	/**
	 * Takes the game to show; the renderer then calls its step on its own schedule.
	 */
	void begin(Game game);

	void win();

	void setPaused(boolean pause);

	void reset();
}

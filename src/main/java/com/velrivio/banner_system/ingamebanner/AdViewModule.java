package com.velrivio.banner_system.ingamebanner;

/**
 * An in-game ad view that the host pauses and resumes with the game.
 */
public interface AdViewModule {
	/**
	 * The host pauses the view while it is hidden and resumes it when it is shown again.
	 */
	void resume();

	void pause();
}

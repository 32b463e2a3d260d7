/*
 * Stand-in for the Pente engine's listener, with the calls that the app makes (see Ai).
 */
package org.privatia.mmai;

public interface AiListener {

	void startThinking();

	void stopThinking();

	void aiVisualizationCallBack(int[] board);

	void aiEvaluateCallBack();

	/**
	 * Called on the engine's thread.
	 */
	void moveReady(int[] moves, int newMove);
}

package net.sourceforge.solnoria.api;

import java.io.IOException;

import net.sourceforge.solnoria.domain.IPosition;

/**
 * A chess engine program that analyses positions: one process per position, its output copied
 * into the Appendable given at start. A position must not change while the engine runs on it;
 * updatePosition moves the engine to another one.
 */
public interface IChessPlayingEngine {
	/**
	 * The other methods find the engine run by the position passed here, so they must get this
	 * same position.
	 */
	void start(IPosition pos, Appendable output) throws IOException;

	void stop(IPosition pos);

	void pause(IPosition pos);

	void resume(IPosition pos);

	void sendCustomCommand(IPosition pos, String command);

	/**
	 * oldPos is the position the engine runs on now; later calls must pass newPos.
	 */
	void updatePosition(IPosition oldPos, IPosition newPos);

	String getPath();

	IChessPlayingEngineManager.EngineType getType();
}

package net.sourceforge.solnoria.api;

import java.io.IOException;

import net.sourceforge.solnoria.domain.IPosition;

/**
 * The list of known chess engines (name, protocol, command line), kept in
 * playing_engine_list.properties of the application directory, and the engines running on
 * positions.
 */
public interface IChessPlayingEngineManager {
	/**
	 * The protocol an engine speaks.
	 */
	enum EngineType {
		UCI, WinBoard
	}

	/**
	 * Engine names are unique; adding a name already in the list throws
	 * DuplicateNotAllowedException.
	 */
	void addPlayingEngine(String name, EngineType type, String path) throws DuplicateNotAllowedException;

	/**
	 * Stops the running engines and writes the engine list.
	 */
	void close();

	void clearEngines();

	void removeEngine(String name);

	int getAvailableEngineCount();

	String[] getAvailableEngineNames();

	/**
	 * The engine is looked up by the name given to addPlayingEngine.
	 */
	EngineType getAvailableEngineType(String engineName);

	String getAvailableEnginePath(String engineName);

	/**
	 * Starts the engine on the position; its output goes to output.
	 */
	void startEngine(String engineName, IPosition pos, Appendable output) throws IOException;

	void stopEngine(String engineName, IPosition pos);

	void pauseEngine(String engineName, IPosition pos);

	void continueEngine(String engineName, IPosition pos);

	void sendCustomCommand(String engineName, IPosition pos, String command);

	/**
	 * The engine is found by the name and oldPos; afterwards it is reached through newPos.
	 */
	void updatePositionAtEngine(String engineName, IPosition oldPos, IPosition newPos);

	/**
	 * Check before startEngine.
	 */
	boolean canStartEngine();
}

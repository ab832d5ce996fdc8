/*
 * Drives an external engine process with WinBoard text commands. start launches the process
 * through startThread, enters analyze mode and then loads the position with setboard. pause sends
 * exit to leave analyze mode, and resume sends analyze again. updatePosition leaves analysis,
 * sends the new board, calls switchPosition and re-enters analyze with the new position.
 */
package net.sourceforge.solnoria.api;

import java.io.IOException;

import net.sourceforge.solnoria.domain.IPosition;

public class WinboardEngine extends AbstractChessPlayingEngine {

	public WinboardEngine(String path) {
		super(path);
	}

	@Override
	public synchronized void start(IPosition pos, Appendable app) throws IOException {
		startThread(path, pos, app);

		String cmd = "analyze\n";
		sendCommand(cmd, pos);

		cmd = "setboard " + pos.getFEN().toString() + "\n";
		sendCommand(cmd, pos);
	}

	@Override
	public synchronized void pause(IPosition pos) {
		String cmd = "exit\n";
		sendCommand(cmd, pos);
	}

	@Override
	public synchronized void resume(IPosition pos) {
		String cmd = "analyze\n";
		sendCommand(cmd, pos);
	}

	@Override
	public void updatePosition(IPosition oldPos, IPosition newPos) {
		pause(oldPos);
		sendCommand("setboard " + newPos.getFEN().toString() + "\n", oldPos);

		switchPosition(oldPos, newPos);

		sendCommand("analyze\n", newPos);
	}

	@Override
	public IChessPlayingEngineManager.EngineType getType() {
		return IChessPlayingEngineManager.EngineType.WinBoard;
	}

}

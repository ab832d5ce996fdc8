/*
 * Drives an external engine process with UCI text commands. start launches the process through
 * startThread, then sends uci, the position as FEN, and go infinite for unbounded analysis. pause
 * sends stop and resume sends go infinite again. updatePosition chains stop, the new FEN,
 * switchPosition and a fresh go against the new position.
 */
package net.sourceforge.solnoria.api;

import java.io.IOException;

import net.sourceforge.solnoria.domain.IPosition;

/**
 *
 * A chess engine driven through the UCI protocol.
 *
 */
public class UciEngine extends AbstractChessPlayingEngine {

    public UciEngine(String path) {
        super(path);
    }

    @Override
    public synchronized void start(IPosition pos, Appendable app) throws IOException {
        startThread(path, pos, app);

        // uci is sent first so the engine enters UCI mode before it receives a position or a go
        // command.
        String cmd = "uci\n";
        sendCommand(cmd, pos);

        cmd = "position fen " + pos.getFEN().toString()
            + "\n";
        sendCommand(cmd, pos);

        cmd = "go infinite\n";
        sendCommand(cmd, pos);
    }

    @Override
    public synchronized void pause(IPosition pos) {
        String cmd = "stop\n";
        sendCommand(cmd, pos);
    }

    @Override
    public synchronized void resume(IPosition pos) {
        String cmd = "go infinite\n";
        sendCommand(cmd, pos);
    }

    @Override
    public IChessPlayingEngineManager.EngineType getType() {
        return IChessPlayingEngineManager.EngineType.UCI;
    }

    @Override
    public void updatePosition(IPosition oldPos, IPosition newPos) {
        pause(oldPos);
        sendCommand("position fen " + newPos.getFEN().toString()
            + "\n", oldPos);

        switchPosition(oldPos, newPos);

        sendCommand("go infinite\n", newPos);
    }
}

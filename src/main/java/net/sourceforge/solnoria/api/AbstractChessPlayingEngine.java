/*
 * Runs one external chess engine process per position, keyed by IPosition in a synchronized map.
 * startThread launches the process on a worker thread, registers it in the map and copies its
 * output into an Appendable. sendCommand writes raw text to that process's input, and stop sends a
 * quit line to it. switchPosition moves a process to a new key when the position object changes.
 * Commands can only reach a process once the worker thread has registered it.
 */
package net.sourceforge.solnoria.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.util.RuntimeLogger;

public abstract class AbstractChessPlayingEngine implements IChessPlayingEngine {

    protected final String path;

    /**
     * The worker thread in startThread writes to this map without holding this object's lock, so
     * the map itself is synchronized.
     */
    private final Map<IPosition, Process> itsProcesses;

    protected final synchronized void switchPosition( IPosition oldPos, IPosition newPos ) {
        // Get, remove and put run under the map's lock so that no other map call runs between
        // them. If oldPos has no process, newPos is mapped to null.
        synchronized (itsProcesses) {
            Process theProcess = itsProcesses.get( oldPos );
            itsProcesses.remove( oldPos );
            itsProcesses.put( newPos, theProcess );
        }
    }

    public AbstractChessPlayingEngine( final String path ) {
        this.path = path;
        itsProcesses = Collections.synchronizedMap( new HashMap<>() );
    }

    @Override
    public void sendCustomCommand( final IPosition pos, final String command ) {
        // The command is written as given with nothing appended, so the caller must include any
        // line terminator the engine expects, as stop does with its newline.
        sendCommand( command, pos );
    }

    protected final synchronized void sendCommand( final String command, final IPosition pos ) {
        try {
            final OutputStream os = itsProcesses.get( pos ).getOutputStream();

            // getBytes uses the platform default charset.
            os.write( command.getBytes() );
            os.flush();
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    protected final synchronized void sendCommand( final String command, final IPosition pos, final int sleepTime ) {
        try {
            final OutputStream os = itsProcesses.get( pos ).getOutputStream();

            os.write( command.getBytes() );
            os.flush();
            // The sleep, in milliseconds, runs while this object's lock is held, so every other
            // synchronized call on this engine waits for it as well.
            Thread.sleep( sleepTime );
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
        catch ( InterruptedException e ) {
            e.printStackTrace();
        }
    }

    @Override
    public final synchronized void stop( final IPosition pos ) {
        RuntimeLogger.log( 6, pos.toString() );

        // The engine reads commands line by line here, hence the newline.
        final String quit = "quit" + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
        final Process theProcess = itsProcesses.get( pos );

        RuntimeLogger.log( 6, theProcess.toString() );

        try {
            final OutputStream os = theProcess.getOutputStream();

            os.write( quit.getBytes() );
            os.flush();
        }
        catch ( IOException e ) {
            e.printStackTrace();
            // The process is destroyed only if the quit write fails; on success it is left to exit
            // by itself. The map entry stays in both cases.
            theProcess.destroy();
        }
    }

    @Override
    public void pause( final IPosition pos ) {

    }

    @Override
    public final String getPath() {
        return path;
    }

    /**
     * The new thread starts the process, registers it under pos and copies its output into app one
     * char at a time until end of stream or a read error. The one second sleep gives the thread
     * time to register the process, because nothing else waits for it before commands are sent.
     */
    protected void startThread( final String path, final IPosition pos, final Appendable app ) {
        final Runnable r = new Runnable() {

            private Appendable itsAppendable;

            @Override
            public void run() {
                Process newProcess;

                try {
                    newProcess = Runtime.getRuntime().exec( path );
                    AbstractChessPlayingEngine.this.itsProcesses.put( pos, newProcess );
                }
                catch ( IOException e ) {
                    e.printStackTrace();
                    // The Error ends only the worker thread, so startThread still returns normally
                    // after its sleep and no process gets registered.
                    throw new Error( e );
                }
                itsAppendable = app;

                final InputStream is = newProcess.getInputStream();
                int read = 0;
                // Reading stops at end of stream or on a read error, which is mapped to -1.
                while ( read != -1 ) {
                    try {
                        read = is.read();
                    }
                    catch ( IOException e ) {
                        e.printStackTrace();
                        read = -1;
                    }
                    try {
                        // Each byte read is cast straight to one char. A failed append is logged
                        // and reading continues.
                        if ( read != -1 ) itsAppendable.append( (char)read );
                    }
                    catch ( IOException e ) {
                        e.printStackTrace();
                    }
                }
            }
        };

        final Thread thread = new Thread( r );
        thread.start();

        try {
            Thread.sleep( 1000 );
        }
        catch ( InterruptedException e ) {
            e.printStackTrace();
        }
    }

}

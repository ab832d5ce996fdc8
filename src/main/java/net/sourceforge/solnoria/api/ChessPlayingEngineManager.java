/*
 * Keeps a registry of named chess-playing engines, loaded from a properties file in the
 * application directory when constructed and written back to it on close. Each entry becomes a
 * UciEngine or WinboardEngine keyed by its name. Start, stop, pause, resume, custom commands and
 * position updates are forwarded to that engine while holding its monitor. A set of (engine name,
 * position) pairs records the active runs, which blocks clearing or removal and feeds
 * canStartEngine. close stops every recorded run, then saves and empties both collections.
 */
package net.sourceforge.solnoria.api;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.util.Pair;

class ChessPlayingEngineManager implements IChessPlayingEngineManager {
	/**
	 * Read only by canStartEngine: with 2, it allows a start while zero or one runs are recorded.
	 */
	private static int MAX_RUNNING_ENGINES = 2;
	/**
	 * A pair is added after a successful start, removed on stop and swapped for the new position
	 * on update.
	 */
	private final Set<Pair<String, IPosition>> runningEngines;	
	/**
	 * Shared by loading and saving; saveEngineProperties clears it before refilling, so stale keys
	 * are not written back.
	 */
	private final Properties properties; 
	private final Map<String, IChessPlayingEngine> availableEngines;
	private final String propertiesFileName;


	ChessPlayingEngineManager(String applicationDir) {
		assert applicationDir != null;
		
		// An empty directory gives a name relative to the working directory; otherwise a separator
		// is added only if missing, so "app" and "app/" both yield
		// "app/playing_engine_list.properties" where the separator is "/".
		if (applicationDir.length() == 0) {
			propertiesFileName = "playing_engine_list.properties";
		}					
		else {
			if (applicationDir.endsWith(System.getProperty("file.separator"))) {									
				propertiesFileName = applicationDir + "playing_engine_list.properties";
			}
			else {				
				propertiesFileName = applicationDir + System.getProperty("file.separator") + "playing_engine_list.properties";
			}								
		}				
		
		availableEngines = new HashMap<String, IChessPlayingEngine>();
		properties = new Properties();
		try (FileInputStream in = new FileInputStream(propertiesFileName)) {
			properties.load(in);
			int i = 0;			
			
			final String NAME_PREFIX = "name-";			
			final String TYPE_PREFIX = "type-";
			final String PATH_PREFIX = "path-";
			// Entries are read by consecutive index from 0, so reading stops at the first missing
			// name-i and any later index is ignored.
			while (properties.containsKey(NAME_PREFIX + i)) {
				String name = properties.getProperty(NAME_PREFIX + i);
				
				// Any type value other than exactly "UCI" becomes WinBoard.
				EngineType type = properties.getProperty(TYPE_PREFIX + i).equals("UCI") ? EngineType.UCI : EngineType.WinBoard;				
				
				String path = properties.getProperty(PATH_PREFIX + i);

				addPlayingEngine(name, type, path);				
				i++;
			}
		} 
		catch (FileNotFoundException e) {
			System.out.println("No analysis engine configuration file found - ok");
		} 
		catch (IOException e) {
			e.printStackTrace();
		} 
		catch (DuplicateNotAllowedException e) {
			e.printStackTrace();
		}
		
		// Assigned after the try so it is set whichever exception was caught.
		runningEngines = new HashSet<Pair<String, IPosition>>(); 
	}
	
	public final void addPlayingEngine(String name, EngineType type, String path) throws DuplicateNotAllowedException {
		if (name == null || name.length() == 0) throw new IllegalArgumentException();
		if (path == null || path.length() == 0) throw new IllegalArgumentException();
		
		// Names are unique keys; a second engine with the same name is rejected rather than
		// replacing the first.
		if (availableEngines.containsKey(name)) throw new DuplicateNotAllowedException();
		
		if (type == EngineType.UCI) {
			IChessPlayingEngine engine = new UciEngine(path);
			availableEngines.put(name, engine);
		}
		else if (type == EngineType.WinBoard) {
			IChessPlayingEngine engine = new WinboardEngine(path);
			availableEngines.put(name, engine);
		}
		else {
			throw new Error("unknown analysis engine type");
		}
	}		
	
	public final void close() {
		for (Pair<String, IPosition> pair : runningEngines) {
			IChessPlayingEngine e = availableEngines.get(pair.getFirst());
			synchronized (e) {				
				e.stop(pair.getSecond());
			}
		}
		dispose();
	}
	
	private void dispose() {
		// Saving must come before clearing, or an empty list would be written.
		saveEngineProperties();
		availableEngines.clear();
		runningEngines.clear();
	}
		
	private void saveEngineProperties() {
		try {
			properties.clear();
			int i = 0;
			// Indices are renumbered from 0 in map iteration order, matching the consecutive keys
			// the constructor expects, though the order may differ from the one loaded.
			for (Map.Entry<String, IChessPlayingEngine> entry : availableEngines.entrySet()) {
				properties.put("name-" + i, entry.getKey());
				properties.put("path-" + i, entry.getValue().getPath());
				properties.put("type-" + i, entry.getValue().getType().toString());
				i++;
			}			
			try (FileOutputStream out = new FileOutputStream(propertiesFileName)) {
				properties.store(out, null);
			}
		}
		catch (IOException e) {
			//just discard
		}
	}
	
	public final void clearEngines() {
		// Refuses while any run is recorded, even a paused one, since pausing leaves the pair in
		// place.
		if (runningEngines.size() > 0) throw new IllegalStateException("Can't clear engine information when an engine is still running");
		availableEngines.clear();
	}
	
	public final void removeEngine(String name) {
		if (runningEngines.size() > 0) throw new IllegalStateException("Can't clear engine information when an engine is still running");
		availableEngines.remove(name);
	}
	
	public final int getAvailableEngineCount() {
		return availableEngines.size();
	}
	
	/**
	 * Names come in HashMap iteration order, not in the order they were added.
	 */
	public final String[] getAvailableEngineNames() {
		String[] result = new String[getAvailableEngineCount()];
				
		int i = 0;
		for (String key : availableEngines.keySet()) {
			result[i++] = key;
		}
		
		return result;
	}
	
	public EngineType getAvailableEngineType(String engineName) {
		// An unknown name makes get return null, so the call throws NullPointerException.
		return availableEngines.get(engineName).getType();			
	}
	
	public String getAvailableEnginePath(String engineName) {
		return availableEngines.get(engineName).getPath();
	}
	
	public final void startEngine(String engineName, IPosition pos, Appendable output) throws IOException {
		// The same engine may run on different positions, but not twice on one.
		if (runningEngines.contains(new Pair<String, IPosition>(engineName, pos))) throw new UnsupportedOperationException("Wont't run the same engine twice on the same position");
		
		if (!availableEngines.containsKey(engineName)) throw new Error();			
		IChessPlayingEngine e = availableEngines.get(engineName);
		synchronized(e) {
			e.start(pos, output);
		}
		// Recorded only after start returns normally, so an IOException from start leaves nothing
		// recorded.
		runningEngines.add(new Pair<String, IPosition>(engineName, pos));				
	}
	
	public final void stopEngine(String engineName, IPosition pos) {
		if (!availableEngines.containsKey(engineName)) throw new Error();
		IChessPlayingEngine e = availableEngines.get(engineName);
		synchronized(e) {
			e.stop(pos);
		}
		// Removed after stop returns; a pair that was never recorded is simply not found.
		runningEngines.remove(new Pair<String, IPosition>(engineName, pos));
	}
	
	public final void pauseEngine(String engineName, IPosition pos) {
		if (!availableEngines.containsKey(engineName)) throw new Error();
		IChessPlayingEngine e = availableEngines.get(engineName);
		synchronized(e) {
			e.pause(pos);
		}
	}
	
	public final void continueEngine(String engineName, IPosition pos) {
		if (!availableEngines.containsKey(engineName)) throw new Error();
		IChessPlayingEngine e = availableEngines.get(engineName);		
		synchronized(e) {
			e.resume(pos);
		}
	}
	
	public void sendCustomCommand(String engineName, IPosition pos, String command) {
		if (!availableEngines.containsKey(engineName)) throw new Error();
		IChessPlayingEngine e = availableEngines.get(engineName);
		synchronized(e) {					
			e.sendCustomCommand(pos, command);
		}
	}
	
	public final void updatePositionAtEngine(String engineName, IPosition oldPos, IPosition newPos) {
		Pair<String, IPosition> oldPair = new Pair<String, IPosition>(engineName, oldPos);
		// The run must be recorded under oldPos; afterwards it is keyed by newPos, so later stop
		// or update calls must pass the new position.
		if (!runningEngines.contains(oldPair)) throw new Error("couldn't find the running engine!?");
		
		IChessPlayingEngine e = availableEngines.get(engineName);
		synchronized(e) {
			e.updatePosition(oldPos, newPos);		
		}
			
		runningEngines.remove(oldPair);
		runningEngines.add(new Pair<String, IPosition>(engineName, newPos));		
	}
	
    public final boolean canStartEngine() {
    	// Needs at least one configured engine and a free slot, e.g. one recorded run gives true,
    	// two give false.
    	return (availableEngines.size() > 0 && runningEngines.size() < MAX_RUNNING_ENGINES);    	
    }		    
}

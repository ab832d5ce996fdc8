package net.sourceforge.solnoria.plugin.playerdatabase.importer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.IPlayer;
import net.sourceforge.solnoria.domain.Player;
import net.sourceforge.solnoria.domain.PlayerTitle;
import net.sourceforge.solnoria.plugin.api.IPlayerDatabase;

/**
 * This is not MVC class, it is just functional import into
 * a list of players.
 */
public final class PlayerDatabaseImporter {
	/**
	 * Count players added.
	 */
	private int playerCount;
	/**
	 * Count events added.
	 */
	private int eventCount;
	/**
	 * Count sites added.
	 */
	private int siteCount;
	/**
	 * File name of the spelling file that is
	 * considered
	 */
	private final String sourceFileName;
	/**
	 * Player database the entries are imported into.
	 */
	final IPlayerDatabase playerDatabase;
	
	private PlayerDatabaseImporter(final String sourceFileName,
			final IPlayerDatabase playerDatabase) {
		this.sourceFileName = sourceFileName;
		this.playerDatabase = playerDatabase;
	}
	
	private enum Section {
		player,event,site,round
	}
	
	/**
	 * Read the spelling file
	 * @throws DatabaseException something went wrong during the process.
	 */
	public void readSpellingFile() throws DatabaseException {
		// Existing players are removed before the import, and the counter restarts at zero.
		playerDatabase.prepareMassInsert(20000);
		playerDatabase.clear();
		playerCount=0;
		File sourceFile=new File(sourceFileName);
		BufferedReader inp=null;
		try {
			IPlayer player=null;
			inp=new BufferedReader(new FileReader(sourceFile));
			Section section=null;
			for (String line="";line!=null;) {
				line=inp.readLine();
				// A section header or the end of the file stores the pending player.
				if ((line==null || line.startsWith("@")) && player!=null) {
					playerDatabase.addPlayer(player);
					player=null;
					playerCount++;
				}
				if (line==null) break;
				// '#' lines are comments except in the site section, where '#' banner lines must
				// reach the site handler. Because && binds tighter than ||, empty lines are
				// skipped in every section.
				if (
						line.startsWith("#") && 
						(
							section==null || !section.equals(Section.site)
						)
					|| line.length()==0) continue;
				if (line.startsWith("@PLAYER")) {
					section=Section.player;
					continue;
				} else if (line.startsWith("@SITE")) {
					// begin to import site.
					section=Section.site;
					continue;
				} else if (line.startsWith("@EVENT")) {
					section=Section.event;
					continue;
				} else if (line.startsWith("@ROUND")) {
					section=Section.round;
					continue;
				}
				// Data lines before the first section header leave section null; switching on null
				// throws NullPointerException, which is reported as an Error.
				switch (section) {
				case player:
					// A non-indented line starts a new player and stores the previous one.
					// Indented lines add details to the current player.
					if (!Character.isWhitespace(line.charAt(0))) {
						// line does not start with whitespace
						if (player!=null) {
							// Player is not-null
							playerDatabase.addPlayer(player);
							playerCount++;
						}
						player=new Player();
						String[] parts=line.split("#");
						player.setName(parts[0].trim());
						String[] fields=new String[4];
						int fieldCount=0;
						// Runs of spaces give empty tokens, which are dropped. The four remaining
						// fields are title, country, Elo and a fourth field; a fifth non-empty
						// field overflows the array.
						String[] tokens=parts[1].split(" ");
						for (int i=0;i<tokens.length;i++) {
							if (tokens[i].length()!=0) fields[fieldCount++]=tokens[i];
						}
						if (!fields[0].equals("-")) {
							// Titles are joined by '+'. Each one must exactly match a PlayerTitle
							// constant, otherwise valueOf throws.
							String[] titles=fields[0].split("\\+");
							for (int i=0;i<titles.length;i++) {
								player.addTitle(PlayerTitle.valueOf(titles[i]));
							}
						}
						player.setCountry(fields[1]);
						// The first and last characters are stripped and a trailing '*' is
						// dropped, e.g. "[2650*]" gives 2650. "...." means no Elo is recorded.
						String eloText=fields[2].substring(1,fields[2].length()-1);
						if (eloText.length()==5 && eloText.charAt(4)=='*') {
							eloText=eloText.substring(0,4);
						}
						if (!eloText.equals("....")) {
							player.setPeakElo(Integer.parseInt(eloText));
						}
						if (!fields[3].equals("????")) {
							// do nothing here
						}
						continue;
					} else {
						line=line.trim();
					}
					int fideIndex=line.indexOf("FIDEID");
					if (fideIndex>=0) {
						// The 7 characters "FIDEID " are skipped, so "FIDEID 1234 x" yields 1234.
						String[] value=line.substring(fideIndex+7).split(" ");
						player.setFideId(Integer.parseInt(value[0]));
					}
					// Parse Elos per year
					if (line.startsWith("%Elo")) {
						// For example, "%Elo 2001:2500,2510 2002:2520" adds 2500 and 2510 under
						// 2001 and 2520 under 2002.
						String[] years=line.split(" ");
						for (int yearIx=1;yearIx<years.length;yearIx++) {
							int colonIx=years[yearIx].indexOf(':');
							int year=Integer.parseInt(years[yearIx].substring(0,colonIx));
							String[] months=years[yearIx].substring(colonIx+1).split(",");
							for (int monthIx=0;monthIx<months.length;monthIx++) {
								int elo=Integer.parseInt(months[monthIx]);
								player.addElo(year, elo);
							}
						}
					}
					// Parse the alt name spelling
					if (line.startsWith("=")) {
						player.addAlternativeNameSpelling(line.substring(1).trim());
					}
					break;
				case site:
					// TODO: site import
					// #########################################
					// ###                 1                 ###
					// #########################################
					if (line.startsWith("###") && line.endsWith("###")) {
						// skip lines until a short one
						while ((line=inp.readLine())!=null && line.length()>4) {};
					}
					break;
				case event:
					// TODO: event import
					break;
				case round:
					// TODO: round import
					break;
				default:
					throw new Error("Program logic is failing");
				}
			}
			playerDatabase.finishMassInsert();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (inp!=null) inp.close();
			} catch (IOException e2) {
				e2.printStackTrace();
				throw new Error(e2.getMessage());
			}
			throw new Error(e.getMessage());
		} finally {
			try {
				if (inp!=null) inp.close();
				// Runs after a failure too, so players added before the error are committed.
				playerDatabase.commit();
			} catch (IOException e) {
				e.printStackTrace();
				throw new Error(e.getMessage());
			}
		}
	}

	public int getPlayerCount() {
		return playerCount;
	}

	public int getEventCount() {
		return eventCount;
	}

	public int getSiteCount() {
		return siteCount;
	}

}

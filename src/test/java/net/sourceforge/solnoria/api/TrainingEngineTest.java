/*
 * Drives the training mode of a position database through SAN input and checks which single event
 * each input raises and where the database is left afterwards. A listener registered before each
 * test and removed after it collects every event into a shared list. The input helper clears that
 * list, feeds one SAN string and insists on exactly one event. Databases come either from an
 * imported PGN with a variation or from the training helper, which enters moves line by line from
 * the start position.
 */
package net.sourceforge.solnoria.api;

import static net.sourceforge.solnoria.api.PositionDatabaseTest.after;
import static net.sourceforge.solnoria.api.SolnoRiaEvent.SolnoRiaEventType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.solnoria.domain.FEN;

class TrainingEngineTest {

	/**
	 * Filled by the listener between the before and after hooks; each test clears it before the
	 * input whose event it checks.
	 */
	final List<SolnoRiaEvent> events = new ArrayList<>();
	final SolnoRiaEventManager.ISolnoRiaEventListener listener = events::add;

	@BeforeEach
	void listen() {
		SolnoRiaEventManager.getTheManager().addListener(listener);
	}

	@AfterEach
	void stopListening() {
		SolnoRiaEventManager.getTheManager().removeListener(listener);
	}

	/** A database holding the given lines (SAN moves separated by blanks), in training mode. */
	static PositionDatabase training(String... lines) throws Exception {
		// Each line goes back to the start position first, so every line branches from the root
		// and is not appended to the previous one.
		PositionDatabase db = PositionDatabaseTest.newDb();
		for (String line : lines) {
			db.goBackToStartPosition();
			db.addMoves(line.split(" "));
		}
		// Training is switched on only after returning to the start, so the start position is
		// where the engine returns to.
		db.goBackToStartPosition();
		db.toggleTrainingMode();
		return db;
	}

	SolnoRiaEvent input(PositionDatabase db, String san) throws Exception {
		events.clear();
		db.handleSanInput(san);
		// Every accepted or refused input must raise exactly one event; the check catches both a
		// missing event and a second one.
		assertEquals(1, events.size());
		return events.get(0);
	}

	@Test
	void engineCountersWithAStoredReplyAndWrongInputIsReported(@TempDir File tmp) throws Exception {
		PositionDatabase db = PositionDatabaseTest.imported(tmp, PositionDatabaseTest.WITH_VARIATION);
		db.toggleTrainingMode();
		assertTrue(db.isTraining());

		// The trainee's e4 is stored, so the engine answers with one of the stored replies: depth
		// 2 counts e4 and the reply, and the event carries the reply as the previous move.
		SolnoRiaEvent e = input(db, "e4");
		assertEquals(TrainingEngineMoveInputWasOkAndWasCounteredByEngineOpponent, e.getType());
		assertEquals(db.getPreviousMove(), e.getData());
		assertEquals(2, db.getHalfMoveDepth());
		// The reply is one of the two stored continuations, so either resulting position is
		// accepted.
		assertTrue(List.of(after("e4", "e5").getFEN(), after("e4", "c5").getFEN()).contains(db.getCurrentPosition().getFEN()));
		assertTrue(db.handleSanInputWasTrainingMoveCorrect());
		FEN here = db.getCurrentPosition().getFEN();

		// h4 is legal but not stored here, so it is refused as unknown, the position stays put and
		// the input counts as wrong.
		e = input(db, "h4");
		assertEquals(TrainingEngineMoveInputWasUnknownMove, e.getType());
		assertEquals(here, db.getCurrentPosition().getFEN());
		assertFalse(db.handleSanInputWasTrainingMoveCorrect());

		// "N" starts several legal knight moves; the event data is the same candidate list that
		// handleSanInputGetMoves returns.
		e = input(db, "N");
		assertEquals(TrainingEngineSanInputNotUniquePrefixOfLegalMove, e.getType());
		assertEquals(db.handleSanInputGetMoves(), e.getData());
		assertTrue(db.handleSanInputGetMoves().containsAll(List.of("Nf3", "Nc3", "Ne2", "Na3", "Nh3")));
		assertEquals(here, db.getCurrentPosition().getFEN());

		// No legal move starts with "Qh6", so nothing can be offered and the event data is null.
		e = input(db, "Qh6");
		assertEquals(TrainingEngineSanInputNotPrefixOfLegalMove, e.getType());
		assertNull(e.getData());
		assertEquals(here, db.getCurrentPosition().getFEN());

		events.clear();
		db.trainingReturnToFixpointPosition();
		assertEquals(TrainingEngineEngineReturnedToFixpoint, events.get(0).getType());
		assertEquals(0, db.getHalfMoveDepth());
	}

	@Test
	void endOfLineReturnsToTheFixpoint() throws Exception {
		PositionDatabase db = training("e4 e5");
		assertEquals(TrainingEngineMoveInputWasOkAndEngineReturnedToFixpoint, input(db, "e4").getType());
		assertEquals(0, db.getHalfMoveDepth());
		// the reply that ended the line is learned, the trainee's move not yet
		assertTrue(db.isMoveOpenForTraining(0));
		// Stepping into e4 shows the trainee's own move as closed, with full success recorded for
		// it.
		db.goForwardMove(0);
		assertFalse(db.isMoveOpenForTraining(0));
		assertEquals(1.0, db.getTrainingSuccessForMove(0));
		// A line of just d4 has no reply to play, so the trainee's move itself ends the line and
		// the engine goes back to depth 0 while the input still counts as correct.
		db = training("d4", "e4 e5");
		assertEquals(TrainingEngineMoveInputWasOkAndEngineReturnedToFixpoint, input(db, "d4").getType());
		assertEquals(0, db.getHalfMoveDepth());
		assertTrue(db.handleSanInputWasTrainingMoveCorrect());
	}

	@Test
	void engineDoesNotCounterWhenNoReplyIsOpen() throws Exception {
		PositionDatabase db = training("e4 e5 Nf3");
		db.goForwardMove(0);
		db.goForwardMove(0);
		// Marks the position after 1. e4 e5 as complete before going back to the start.
		db.setTrainingCompleteForCurrentPosition();
		db.goBackToStartPosition();
		// With no open reply the engine does not answer e4: the event has no data and play stops
		// one ply deep.
		SolnoRiaEvent e = input(db, "e4");
		assertEquals(TrainingEngineMoveInputWasOkAndWasNotCounteredByEngineOpponent, e.getType());
		assertNull(e.getData());
		assertEquals(1, db.getHalfMoveDepth());
	}
}

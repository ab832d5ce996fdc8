package net.sourceforge.solnoria.api;

/**
 * Something that happened in the library, with the data that goes with it (a move, a list of
 * candidate moves, a progress count, or null).
 */
public final class SolnoRiaEvent {

	/**
	 * What happened.
	 */
	public enum SolnoRiaEventType {
		DatabaseExportProgessReport,
		DatabaseImportFinishedWithSuccess,
		GameSearchProgessReport,
		TrainingEngineEngineReturnedToFixpoint,
		TrainingEngineMoveInputWasOkAndEngineReturnedToFixpoint,
		TrainingEngineMoveInputWasOkAndWasCounteredByEngineOpponent,
		TrainingEngineMoveInputWasOkAndWasNotCounteredByEngineOpponent,
		TrainingEngineMoveInputWasUnknownMove,
		TrainingEngineSanInputNotPrefixOfLegalMove,
		TrainingEngineSanInputNotUniquePrefixOfLegalMove
	}

	private final SolnoRiaEventType itsType;
	/**
	 * May be null. Its class depends on the event type, so the receiver casts it to the type that
	 * event carries.
	 */
	private final Object itsData;

	public SolnoRiaEvent(SolnoRiaEventType type, Object data) {
		itsType = type;
		itsData = data;
	}

	public SolnoRiaEventType getType() {
		return itsType;
	}

	public Object getData() {
		return itsData;
	}
}

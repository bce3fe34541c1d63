/*
 * Holds the application's RecordStore handles as static fields, so every class reaches the same
 * open stores. The open methods create a store only when its field is null, and the close methods
 * close it and reset the field. The delete methods remove a store by name.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/* Database handles records with the help of rms record management system. */
class RecordManager {

	// stores the level number and level name
	public static RecordStore scoreStore = null;

	// stores saved moves
	public static RecordStore screenStore = null;

	// store registration data
	public static RecordStore registerStore = null;

	public static RecordStore spareStore = null; 
	
	// record store names
	public static final String SCREEN_STORE = "screen_Sokoban";

	public static final String SCORE_STORE = "score_Sokoban";

	public static final String REGISTER_STORE = "register";

	public RecordManager() {

	}

	// Open read/write record, creating if necessary( true )
	public void openScreenStore() {
		try {

			if (screenStore == null) {

				// Passing true creates the store when it does not exist yet, so a first run starts
				// with an empty store.
				screenStore = RecordStore.openRecordStore(SCREEN_STORE, true);
			}

		} catch (RecordStoreException rsex) {
			rsex.printStackTrace();
		}
	}

	public void openScoreStore() {
		try {

			if (scoreStore == null) {

				scoreStore = RecordStore.openRecordStore(SCORE_STORE, true);
			}

		} catch (RecordStoreException rsex) {
			rsex.printStackTrace();
		}
	}

	public void openRegisterStore() {
		try {

			if (registerStore == null) {

				registerStore = RecordStore.openRecordStore(REGISTER_STORE,
						true);
			}

		} catch (RecordStoreException rsex) {
			rsex.printStackTrace();
		}
	}

	public void closeRegisterStore() {
		try {
			if (registerStore != null) {

				registerStore.closeRecordStore();

			}
			// The field is reset even when it was already null, so the next open call reopens the
			// store by name.
			registerStore = null;
		} catch (RecordStoreException rsex) {
			rsex.printStackTrace();
		}
	}

	public void closeScoreStore() {
		try {
			if (scoreStore != null) {

				scoreStore.closeRecordStore();

			}
			scoreStore = null;
		} catch (RecordStoreException rsex) {
			rsex.printStackTrace();
		}
	}

	public void closeScreenStore() {
		try {
			if (screenStore != null) {

				screenStore.closeRecordStore();
			}

			screenStore = null;

		} catch (RecordStoreException rsex) {
			rsex.printStackTrace();
		}
	}

	public void deleteScoreStore() {
		try {
			// RMS refuses to delete a store that is still open, so the matching close method must
			// run first; a failure is only printed.
			RecordStore.deleteRecordStore(SCORE_STORE);
		} catch (RecordStoreException rsex) {
			rsex.printStackTrace();
		}
	}

	public void deleteScreenStore() {
		try {
			RecordStore.deleteRecordStore(SCREEN_STORE);
		} catch (RecordStoreException rsex) {
			rsex.printStackTrace();
		}
	}

	public void deleteRegisterStore() {
		try {
			RecordStore.deleteRecordStore(REGISTER_STORE);
		} catch (RecordStoreException rsex) {
			rsex.printStackTrace();
		}
	}

}

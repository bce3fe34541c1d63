/*
 * Checks an entered key against one built by KeyGenerator and keeps the registration state in the
 * register store. Each call to setRegistered appends a one-boolean record. isRegistered reads the
 * record whose id equals the record count, taking it as the latest, and reports false on any
 * failure.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;

public class Register {

	private KeyGenerator keyGen;
	private String key;

	public String validKey = "XXXX-XXXX-XXXX";
	Sokoban MIDlet = Sokoban.getInstance();

	// compare the key entered and the right one generated
	public boolean checkKey(String userKey) {
		keyGen = new KeyGenerator("Sokoban");
		key = keyGen.generateKey();
		if (key.equals(userKey))
			return true;
		else
			return false;
	}

	// determines the game state
	public boolean isRegistered() {
		boolean state = false;

		try {
			Sokoban.getInstance();
			// the last write to the record
			int recordNum = RecordManager.registerStore.getNumRecords();
			Sokoban.getInstance();
			ByteArrayInputStream bais = new ByteArrayInputStream(RecordManager.registerStore.getRecord(recordNum));
			DataInputStream dis = new DataInputStream(bais);

			try {

				state = dis.readBoolean();
			} catch (IOException ioe) {
			}
		}

		catch (InvalidRecordIDException iride) {
			setRegistered(false);
			state = false;
		} catch (Exception ex) {
			state = false;
		}
		return state;
	}

	// stores the registration state
	public void setRegistered(boolean key) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);

		try {
			dos.writeBoolean(key);
		} catch (java.io.IOException ioe) {
			System.out.println(ioe);
			ioe.printStackTrace();
		}
		byte[] recordStore = os.toByteArray();

		try {

			Sokoban.getInstance();
			RecordManager.registerStore.addRecord(recordStore, 0, recordStore.length);
		} catch (javax.microedition.rms.RecordStoreException rse) {
			System.out.println(rse);
			rse.printStackTrace();
		}
	}
}

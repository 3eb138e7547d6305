/** Records of the device's record stores by id: a store opened by name, or any store named per call. */
public final class RecordStore {
  private String name;

  public RecordStore(String name) {
    this.name = name;
  }

  public RecordStore() {
  }

  public byte[] readRecord(int id) {
    return readStoreRecord(name, id);
  }

  public void writeRecord(int id, byte[] data) {
    writeStoreRecord(name, id, data);
  }

  /** The record id of the store, or null when it does not exist. */
  public byte[] readStoreRecord(String store, int id) {
    try {
      javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, true);
      try {
        return id < rs.getNextRecordID() ? rs.getRecord(id) : null;
      } finally {
        rs.closeRecordStore();
      }
    } catch (Exception ex) {
      return null;
    }
  }

  /** Creates or overwrites record id; the ids below it are created empty. */
  public void writeStoreRecord(String store, int id, byte[] data) {
    try {
      javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, true);
      try {
        while (rs.getNextRecordID() < id) {
          rs.addRecord(new byte[0], 0, 0);
        }
        if (id < rs.getNextRecordID()) {
          rs.setRecord(id, data, 0, data.length);
        } else {
          rs.addRecord(data, 0, data.length);
        }
      } finally {
        rs.closeRecordStore();
      }
    } catch (Exception ex) {
      System.out.println("record " + store + " " + id + " error");
    }
  }
}

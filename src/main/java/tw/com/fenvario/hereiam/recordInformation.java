/*
 * Holds a single shared in-memory list of Information entries and uses Java object serialization
 * to save it to, or restore it from, info.data under the directory given to setPath. Both load and
 * sync build the file name from mstrPath, so setPath must run first. The bSelected flag is only a
 * selection mark: add clears it, and so do a successful load and sync, while the select and delete
 * methods act on it.
 */
package tw.com.fenvario.hereiam;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class recordInformation {
	private final String mstrFilename = "/info.data";
	private ArrayList<Information> mtInfoList = null;
	private static recordInformation instance = new recordInformation();
	private String mstrPath;

	private recordInformation() {
		mtInfoList = new ArrayList<Information>();
		mstrPath = null;
	}

	public void setPath(String strPath) {
		mstrPath = strPath;
		load();
	}

	public static recordInformation getInfoObject() {
		return instance;
	}

	public ArrayList<Information> getInfoList() {
		return mtInfoList;
	}
	
	public void clear() {
		mtInfoList.clear();
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Information> load() {
		try (FileInputStream		fs = new FileInputStream(mstrPath + mstrFilename);
			ObjectInputStream		in = new ObjectInputStream(fs)) {

			// On any read failure the old list stays in place, the streams are closed and load
			// returns null.
			mtInfoList = (ArrayList<Information>) in.readObject();
			resetModeProperty();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return mtInfoList;
	}

	public boolean add(Information tInfo) {
		tInfo.bSelected = false;
		return mtInfoList.add(tInfo);
	}

	/**
	 * Returns 0 on success, or -1 if the file cannot be opened or written. Flags are cleared only
	 * once the stream has opened, and they stay cleared in memory after the save.
	 */
	public int sync() {
		int iRet = 0;

		try (FileOutputStream fs = new FileOutputStream(mstrPath + mstrFilename);
			ObjectOutputStream out = new ObjectOutputStream(fs)) {

			resetModeProperty();
			out.writeObject(mtInfoList);
		} catch (IOException e) {
			e.printStackTrace();
			iRet = -1;
		}

		return iRet;
	}

	/**
	 * Restarts the scan after each removal so indices stay valid. For flags [false, true, true] it
	 * removes index 1, rescans and removes index 1 again, then a pass with no match ends the loop.
	 */
	public void deleteSelected() {
		boolean bFlag = true;

		while (bFlag) {
			bFlag = false;
			for (int iCnt = 0; iCnt < mtInfoList.size(); iCnt++) {
				if (isSelected(iCnt) == true) {
					mtInfoList.remove(iCnt);
					bFlag = true;
					break;
				}
			}
		}
	}

	public void selectAll() {
		for (int iCnt = 0; iCnt < mtInfoList.size(); iCnt++)
			setSelected(iCnt, true);
	}

	public void selectNone() {
		resetModeProperty();
	}

	private void resetModeProperty() {
		for (int iCnt = 0; iCnt < mtInfoList.size(); iCnt++)
			setSelected(iCnt, false);
	}

	public boolean isSelected(int iIndex) {
		return mtInfoList.get(iIndex).bSelected;
	}

	public void setSelected(int iIndex, boolean selected) {
		mtInfoList.get(iIndex).bSelected = selected;
	}
}

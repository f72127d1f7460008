/*
 * Keeps an in-memory table from generated string ids to FileInfo records, with lookups by id or by
 * absolute path. Ids come from a counter that is incremented before each use.
 */
package in.umobile.kepplr.utils;

import java.util.Enumeration;
import java.util.Hashtable;

public class FilePersistInfo {

    private Hashtable mFile2IdMapping = null;
    /**
     * With the default start of 1, the first addNewFile assigns "2", the next "3".
     */
    private int uid = 1;

    public FilePersistInfo(int aUID) {
        mFile2IdMapping = new Hashtable();
        uid = aUID;
    }

    public FilePersistInfo() {
        mFile2IdMapping = new Hashtable();
        uid = 1;
    }

    /**
     * aId must already be a key; an unknown id leaves info null and the call on it throws
     * NullPointerException.
     */
    public String getFileName(String aId) {
        FileInfo info = (FileInfo) mFile2IdMapping.get(aId);

        return info.getFileName();
    }

    public String getFilePath(String aId) {
        FileInfo info = (FileInfo) mFile2IdMapping.get(aId);

        return info.getFileAbsPath();
    }

    public String incrementId() {
        uid++;
        return String.valueOf(uid);
    }

    public String addNewFile(FileInfo aInfo) {
        String uniqueKey = incrementId();

        aInfo.setId(uniqueKey);

        mFile2IdMapping.put(aInfo.getId(), aInfo);

        return aInfo.getId();
    }

    public void removeFile(FileInfo aInfo) {
        mFile2IdMapping.remove(aInfo.getId());
    }

    /**
     * Replaces the record stored under the same id.
     */
    public void updateFileInfo(FileInfo aInfo) {
        mFile2IdMapping.remove(aInfo.getId());
        mFile2IdMapping.put(aInfo.getId(), aInfo);
    }

    /**
     * Linear scan that returns the first record whose absolute path equals aPath, or null.
     */
    public FileInfo getFileInfo(String aPath) {
        Enumeration e = mFile2IdMapping.elements();

        FileInfo info;

        while (e.hasMoreElements()) {
            info = (FileInfo) e.nextElement();
            if (aPath.equals(info.getFileAbsPath()))
                return info;
        }

        return null;
    }

    /**
     * Returns the live table, so changes made through it affect this object.
     */
    public Hashtable getAllFiles() {
        return mFile2IdMapping;
    }
}

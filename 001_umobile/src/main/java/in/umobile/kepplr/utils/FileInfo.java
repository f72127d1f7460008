/*
 * Holds the metadata of one file or directory as stored by FilePersistInfo: name, absolute path,
 * id, timestamp, size, parent, root, a byte count kept apart from the size, and two int codes. The
 * class is plain get/set state and its setters check nothing.
 */
package in.umobile.kepplr.utils;

public class FileInfo {

    /**
     * mType defaults to FILE and mFormat to NORMAL_FILE; the setters accept any int without
     * comparing it to these codes.
     */
    public final static int DIR = 0;
    public final static int FILE = 1;
    public final static int NORMAL_DIR = 30;
    public final static int NORMAL_FILE = 40;
    public final static int LOCKER_PHOTO = 50;
    public final static int LOCKER_BRIEFCASE = 60;
    /**
     * The String fields start empty rather than null, except rootDir, which stays null until
     * setRoot.
     */
    private String mFileName = "";
    private String mFileNamewithPath = "";
    private String mId = "";
    private long mTimeStamp = 0;
    private int mType = FILE;
    private String mParent = "";
    private long mSize = 0;
    /**
     * Kept separate from mSize and changed only through setRxTxSize.
     */
    private long mRxTxSize = 0;
    private int mFormat = NORMAL_FILE;
    private String rootDir = null;

    public FileInfo() {
        mType = FILE;
    }

    public void setRoot(String aPath) {
        rootDir = aPath;
    }

    public String getRoot() {
        return rootDir;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String aFileName) {
        mFileName = aFileName;
    }

    public String getFileAbsPath() {
        return mFileNamewithPath;
    }

    public void setFileAbsPath(String aFileNameWithpath) {
        mFileNamewithPath = aFileNameWithpath;
    }

    public String getId() {
        return mId;
    }

    public void setId(String aId) {
        mId = aId;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long aTimeStamp) {
        mTimeStamp = aTimeStamp;
    }

    public int getType() {
        return mType;
    }

    public void setType(int aType) {
        mType = aType;
    }

    public int getFormat() {
        return mFormat;
    }

    public void setFormat(int aFormat) {
        mFormat = aFormat;
    }

    public String getParent() {
        return mParent;
    }

    public void setParent(String aParent) {
        mParent = aParent;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long aSize) {
        mSize = aSize;
    }

    public void setRxTxSize(long aSize) {
        mRxTxSize = aSize;
    }

    public long getRxTxSize() {
        return mRxTxSize;
    }
}

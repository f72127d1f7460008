package in.umobile.kepplr;

import in.umobile.kepplr.utils.FileInfo;
import in.umobile.kepplr.utils.FileUtils;
import in.umobile.u5.ds.U5Item;
import in.umobile.u5.utils.log.ULog;

import java.io.IOException;

/**
 * A photo, briefcase file or folder as a sync item. Its content is read from the memory card
 * under the FileInfo's root when the item is sent; a file larger than a message goes in chunks.
 */
public class U5File extends U5Item {
	private FileInfo mFileInfo;
	/**
	 * Byte position of the next chunk; zero means the first chunk has not yet been sent.
	 */
	private long mFileOffset = 0;

	public long getFileOffset() {
		return mFileOffset;
	}

	public void setFileOffset(long fileOffset) {
		mFileOffset = fileOffset;
	}

	public U5File()
	{
		super();
		setCurrentState(U5Item.STATE_NEW);
		mFileInfo = new FileInfo();
	}

	/**
	 * FileInfo.DIR for a folder item, FileInfo.FILE for anything else.
	 */
	public int getFileType() {
		return DIR_TYPE.equals(getType()) ? FileInfo.DIR : FileInfo.FILE;
	}

	/**
	 * Returns the content of the file; split files are read one chunk per call
	 */
	public byte[] getContent() {
		System.gc();
		// Once content is set it is returned on every call, while file reads are never cached.
		if(content == null) {
			if(getFileInfo().getType() == FileInfo.FILE){
				try{
					if(isSplit()){
						if(mFileOffset == 0){
							setFirstChunk();
						}
						else{
							resetFirstChunk();
						}
						long bytesToRead = Math.min(getAllowedSize(), getRemainingSize());
						byte[] chunk = FileUtils.getFile(mFileInfo.getRoot(), mFileInfo, mFileOffset, bytesToRead);
						mFileOffset = mFileOffset + chunk.length;
						// what is sent so far; a file left short of its size is kept as incomplete
						mFileInfo.setRxTxSize(mFileOffset);
						setRemainingSize(getSize() - mFileOffset);
						if(getRemainingSize() == 0){
							resetSplit();
						}
						ULog.infoLog("Sending "+chunk.length+" bytes , Remaining bytes "+getRemainingSize());
						return chunk;
					}
					else{
						byte[] file = FileUtils.getFile(mFileInfo.getRoot(), mFileInfo);
						mFileInfo.setRxTxSize(mFileInfo.getSize());
						return file;
					}
				} catch (IOException ioe) {
					// A failed read stores an empty array, so later calls return it without
					// retrying.
					content = "".getBytes();
				}
			} else {
				content = "".getBytes();
			}
		}
		return content;
	}

	public FileInfo getFileInfo() {
		return mFileInfo;
	}

	public void setFileInfo(FileInfo fileInfo)
	{
		mFileInfo = fileInfo;
		// Size and remaining size both restart at the full file size.
		setSize(fileInfo.getSize());
		setRemainingSize(fileInfo.getSize());
		if(fileInfo.getType() == FileInfo.FILE) {
			setType(FILE_TYPE);
		} else {
			setType(DIR_TYPE);
		}
	}
}

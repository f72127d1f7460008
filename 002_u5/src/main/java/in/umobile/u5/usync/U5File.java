/*
 * Wraps a FileInfo as a sync item and serves its bytes. setFileInfo sets the size, the remaining
 * size and the MIME type. getContent returns the whole file, or for a split item the next chunk,
 * advancing mFileOffset and the remaining size on each call until the split is reset.
 */
package in.umobile.u5.usync;

import in.umobile.u5.ds.U5Item;
import in.umobile.u5.usync.util.FileInfo;
import in.umobile.u5.usync.util.FileUtils;
import in.umobile.u5.utils.log.ULog;

import java.io.IOException;

/**
 * Represents the media/file of the item
 */
public class U5File extends U5Item {

	private FileInfo mFileInfo;
	
	public long mFileOffset = 0; 
	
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
	 * Returns the content of the file; split files are read one chunk per call
	 */
	public byte[] getContent() {
		long bytesToRead;
		
		System.gc();
		
		// A cached non-null content short-circuits reading. Chunks and whole-file reads are
		// returned without being cached, so each split call reads afresh.
		if(content == null) {
			
			if(getFileInfo().getType() == FileInfo.FILE){
				try{
					if(isSplit()){
						
						// Only the call at offset 0 marks the first chunk; later calls clear that
						// mark.
						if(mFileOffset == 0){
							setFirstChunk();
						}
						else{
							resetFirstChunk();
						}
						
						// With 4000 bytes allowed and 10000 remaining, 4000 are read; the offset
						// becomes 4000 and 6000 remain.
						bytesToRead = min(getAllowedSize(), getRemainingSize());
						
						byte[] chunk = FileUtils.getFile(getId(), mFileOffset, bytesToRead);

						mFileOffset = mFileOffset + chunk.length;
						
						setRemainingSize(getSize() - mFileOffset);
						
						// The split is cleared once the remaining size reaches 0.
						if(getRemainingSize() == 0){
							resetSplit();
						}
						ULog.infoLog("Sending "+chunk.length+" bytes , Remaining bytes "+getRemainingSize());
						return chunk;
				    }
					else{
						return FileUtils.getFile(getId());
					}
					
				} catch (IOException ioe) {
					// A read failure caches empty content, so later calls return it without
					// retrying.
					content = "".getBytes();
				}
			} else {
				content = "".getBytes();
			}
		}
        return content;
	}

	/**
	 * @return the mFileInfo
	 */
	public FileInfo getFileInfo() {
		return mFileInfo;
	}

	/**
	 * @param mFileInfo the mFileInfo to set
	 */
	public void setFileInfo(FileInfo mFileInfo)
	{
		this.mFileInfo = mFileInfo;
		setSize(mFileInfo.getSize());
		setRemainingSize(mFileInfo.getSize());
		// Any FILE entry is typed image/jpeg whatever its contents; every other type is sent as a
		// folder.
		if(getFileInfo().getType() == FileInfo.FILE) {
			setType("image/jpeg");
		} else  {
			setType("application/vnd.omads-folder+xml");
		}
	}
	
	private long min(long a, long b) {
		return ((a > b)?b:a);
		
	}
	
}

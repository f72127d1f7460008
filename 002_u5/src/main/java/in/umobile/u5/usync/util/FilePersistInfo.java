/*
 * Keeps FileInfo records in a hash table keyed by string ids that it issues itself from a counter.
 * addNewFile stamps each record with the next id and stores it. removeFile and updateFileInfo use
 * the id already on the record, and getFileInfo finds a record by absolute path with a linear
 * scan.
 */
package in.umobile.u5.usync.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class FilePersistInfo {

	private Hashtable mFile2IdMapping ;
	private int       uid = 1;
    public FilePersistInfo( int OldUid)
    {
    	mFile2IdMapping = new Hashtable();
    	uid = OldUid;
    }
    public FilePersistInfo()
    {
    	mFile2IdMapping = new Hashtable();
    	uid = 1;
    }
    
    public String getFileName( String id)
    {
    	FileInfo fi = (FileInfo)mFile2IdMapping.get(id);
    	return fi.getFileName();
    }

    public String getFilePath( String id)
    {
    	FileInfo fi = (FileInfo)mFile2IdMapping.get(id);
    	return fi.getFileAbsPath();
    }

    /**
     * Pre-increments, so the first id after the no-argument constructor is "2"; the int
     * constructor continues from a saved counter value.
     */
    public String incrementId()
    {
       ++uid;
       
       return String.valueOf(uid);
    }
    
    public String addNewFile(FileInfo fi)
    {
    	fi.setId(incrementId());
    	mFile2IdMapping.put(fi.getId(), fi);
    	
    	return fi.getId();
    }

    public void removeFile(FileInfo fi)
    {
     	   mFile2IdMapping.remove(fi.getId());    	
    }

    public void updateFileInfo(FileInfo fi)
    {
    	mFile2IdMapping.remove(fi.getId());
    	mFile2IdMapping.put(fi.getId(), fi);    	
    }

    public FileInfo getFileInfo(String absPath)
    {
    	Enumeration enm = this.mFile2IdMapping.elements();

       	while( enm.hasMoreElements())
       	{
       		FileInfo fi = (FileInfo)enm.nextElement();
       		if( absPath.equals(fi.getFileAbsPath()))
       		{
       			return fi;
       		}
       	}
    	return null;
    }
    
    public Hashtable getAllFiles()
    {
    	return mFile2IdMapping;
    }
}

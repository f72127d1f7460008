/*
 * Reads, writes and deletes files through JSR-75 FileConnection URLs made by joining a root URL
 * with a relative path. It also builds Hashtable catalogues of FileInfo entries keyed by their
 * root-relative path. Relative paths for reads, writes and deletes pass checkRelativePath before a
 * connection opens, so a '..' segment aborts the call. Writes land at a byte offset, so a file can
 * be filled in chunks across calls, and the listing methods walk folders recursively.
 */
package in.umobile.kepplr.utils;

import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.log.ULog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class FileUtils {

	/**
	 * Collects the full URLs found by getAllFilesToSelectedList and is never cleared, so each call
	 * appends to earlier results; getAllFiles therefore uses a fresh instance.
	 */
	public Vector list = new Vector();

	/**
	 * A missing file is not an error. Any failure, including a rejected path, is logged and
	 * rethrown as an IOException carrying only the message.
	 */
	public static void deleteFile(String root, FileInfo file) throws IOException {
		FileConnection conn = null;
		String path;
		try{
			checkRelativePath(file.getFileAbsPath());
			path=root+file.getFileAbsPath();
			ULog.infoLog("Root "+path);
			conn = (FileConnection)Connector.open(path);
			if(conn.exists()){
				conn.delete();
			}
		} catch (Exception e) {
			ULog.errorLog(e.getMessage());
			throw new IOException(e.getMessage());
		}finally{
			if (conn!=null)
				conn.close();
		}
	}
	/**
	 * Writes all of b from byte offset on, creating the parent folder and the file when absent, so
	 * calls with rising offsets assemble a file piece by piece. Returns the relative path, or the
	 * empty string after logging any failure, instead of throwing.
	 */
	public static String updateFile(String root, FileInfo file, byte b[], long offset) throws IOException{
		String fileName="";
		OutputStream out = null;
		FileConnection conn = null;
		try{
			checkRelativePath(file.getFileAbsPath());
			createParentDirs(root, file);
			conn = (FileConnection)Connector.open(root+file.getFileAbsPath());
			if(!conn.exists()){
				conn.create();
			}
			out = conn.openOutputStream(offset);
			out.write(b, 0, b.length);
			fileName = file.getFileAbsPath();
			out.flush();
			out.close();
		} catch (Exception e) {
			ULog.errorLog(e.getMessage());
		}finally{
			if (out!=null) {
				out.close();
			}if(conn!=null){
				conn.close();
			}
		}
		return fileName;
	}

	/**
	 * Same chunked write as updateFile, but fileName is relative to root, which gains a trailing
	 * slash and is created as a folder if missing. Returns the connection's getPath() value, or
	 * the empty string on failure.
	 */
	public static String updateIncompleteFile(String root, String fileName, byte b[], long offset) throws IOException{
		String path="";
		FileConnection conn = null;
		OutputStream out = null;
		try{
			if(!root.endsWith("/")) {
				root=root+"/";
			}
			checkRelativePath(fileName);
			createTempParentDir(root);
			conn = (FileConnection)Connector.open(root+fileName);
			if(!conn.exists()){
				conn.create();
			}
			out = conn.openOutputStream(offset);
			out.write(b, 0, b.length);
			path = conn.getPath();
			out.flush();
			out.close();
		} catch (Exception e) {
			ULog.errorLog(e.getMessage());
		}finally{
			if (out!=null) {
				out.close();
			}
			if(conn!=null){
				conn.close();
			}
		}
		return path;
	}

	/**
	 * Sizes of 0 make the overload below read the whole file.
	 */
	public static byte[] getFile(String root,FileInfo file) throws IOException{	
		return getFile(root, file, 0, 0);
	}

	/**
	 * Creates the root folder as a side effect, and swallows every failure, including a path
	 * rejected by checkRelativePath.
	 */
	public static void deleteTempFile(String root, String fileName) throws IOException {
		FileConnection conn = null;
		try{
			if(!root.endsWith("/")) {
				root=root+"/";
			}
			checkRelativePath(fileName);
			createTempParentDir(root);
			conn = (FileConnection)Connector.open(root+fileName);
			if(conn.exists()){
				conn.delete();
			}
		} catch (Exception e) {
		}finally{
			if (conn!=null){
				conn.close();
			}
		}
	}

	/**
	 * Size 0 reads the whole stream; otherwise start and size go to StringUtil.readAll. A rejected
	 * path or a failing Connector.open throws to the caller, while later errors are logged and
	 * null is returned.
	 */
	public static byte[] getFile(String root,String fileName,long start, long size) throws IOException{
		byte b[]=null;
		InputStream inputStream=null;
		if(!root.endsWith("/")) {
			root=root+"/";
		}
		checkRelativePath(fileName);
		FileConnection conn = (FileConnection)Connector.open(root+fileName);
		try {
			if(!conn.exists()){
				ULog.errorLog("File does not exist");
			}
			inputStream = conn.openInputStream();
			if (size==0) {
				b= StringUtil.readAll(inputStream);	
			}else{
				b= StringUtil.readAll(inputStream, start, size);	
			}
		}catch (Exception e) {
			ULog.errorLog(e.getMessage());
		}finally{
			if(inputStream!=null){
				inputStream.close();
			}
			conn.close();
		}
		return b;
	}

	/**
	 * Unlike the String overload, every failure here, including a rejected path or a close error,
	 * is only logged, so the method never throws and yields null on a failed read.
	 */
	public static byte[] getFile(String root,FileInfo file,long start, long size){
		byte b[]=null;
		InputStream inputStream=null;
		FileConnection conn = null;
		try {
			checkRelativePath(file.getFileAbsPath());
			conn = (FileConnection)Connector.open(root+file.getFileAbsPath());
			if(!conn.exists()){
				ULog.errorLog("File does not exist");
			}
			inputStream = conn.openInputStream();
			if (size==0) {
				b= StringUtil.readAll(inputStream);	
			}else{
				b= StringUtil.readAll(inputStream, start, size);	
			}
		} catch (Exception e) {
			ULog.errorLog(e.getMessage());
		}finally {
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					ULog.errorLog(e.getMessage());
				}
			}
			if(conn!=null){
				try {
					conn.close();
				} catch (IOException e) {
					ULog.errorLog(e.getMessage());
				}
			}
		}
		return b;
	}

	/**
	 * Gathers every URL below fileList first, then records each with getFiles, so no recursion
	 * happens here.
	 */
	public static void getAllFiles(String root, Hashtable files, String fileList,FileInfo file) throws IOException{
		FileUtils fileUtils=new FileUtils();
		Vector allFiles=fileUtils.getAllFilesToSelectedList(fileList);
		Enumeration all=allFiles.elements();
		String fileName;
		ULog.infoLog("Files "+allFiles.toString());
		while (all.hasMoreElements()) {
			fileName =(String) (all.nextElement());
			ULog.infoLog("FileName "+fileName);
			getFiles(root, files, fileName, null);
		}
	}
	/**
	 * Records one FileInfo for the item at URL fileList, with name, parent and relative path
	 * XML-decoded after root is stripped and "/" used when nothing remains. Failures rethrow as
	 * IOException.
	 */
	public static boolean getFiles(String root, Hashtable files, String fileList,FileInfo file) throws IOException{
		boolean status=false;
		FileConnection dirConn = (FileConnection)Connector.open(fileList);
		try {
			FileInfo fileInfo=new FileInfo();
			String name=StringUtil.xmlDecode(dirConn.getName());
			fileInfo.setFileName(name);
			String path="file://"+dirConn.getPath();
			String url=dirConn.getURL();
			String parent = StringUtil.replace(path, root, "");
			if (parent.equals("")) {
				parent="/";
			}
			parent=StringUtil.xmlDecode(parent);
			fileInfo.setParent(parent);
			url = StringUtil.replace(url, root, "");
			if (url.equals("")) {
				url="/";
			}
			url=StringUtil.xmlDecode(url);
			ULog.infoLog(" url "+url+" parent "+parent+" name "+name);
			fileInfo.setFileAbsPath(url);
			fileInfo.setId(url);
			fileInfo.setTimeStamp(dirConn.lastModified());
			fileInfo.setRoot(root);
			// type 0 = directory, 1 = file; format 40 = document
			if (dirConn.isDirectory()) {
				fileInfo.setType(FileInfo.DIR);
				fileInfo.setSize(0);
			}else {
				fileInfo.setFormat(FileInfo.NORMAL_FILE);
				fileInfo.setType(FileInfo.FILE);
				fileInfo.setSize(dirConn.fileSize());
			}
			// An id already stored keeps its first FileInfo; later duplicates are dropped.
			if (!files.containsKey(fileInfo.getId())) {
				files.put(fileInfo.getId(), fileInfo);
			}
		} catch (Exception e) {
			ULog.errorLog(e.getMessage());
			throw new IOException(e.getMessage());
		}finally {
			dirConn.close();
		}
		return status;
	}
	/**
	 * Recursive walk adding entries for fileList itself, unless its path equals root, and for
	 * every child, all with parent "/". A missing fileList adds nothing; exceptions reach the
	 * caller after open connections close.
	 */
	public static boolean getAllFiles(String root, Hashtable files, String fileList) throws IOException{
		boolean status=false; 
		FileConnection dirConn = null;
		FileConnection fileConn = null;
		FileConnection folderConn = null;
		try{
			dirConn = (FileConnection)Connector.open(fileList);
			if(!dirConn.exists()){
				return status;
			}
			if(!dirConn.getPath().equals(root)){
				FileInfo fileInfo=new FileInfo();
				fileInfo.setFileName(dirConn.getName());

				String url=StringUtil.replace(dirConn.getPath() + dirConn.getName(), root, "");
				if(url.equals("")){
					url="/";
				}
				fileInfo.setFileAbsPath(url);
				fileInfo.setId(url);
				fileInfo.setParent("/");
				fileInfo.setTimeStamp(dirConn.lastModified());
				fileInfo.setRoot(root);
				if(dirConn.isDirectory()){
					fileInfo.setType(FileInfo.DIR);
					fileInfo.setSize(dirConn.directorySize(true));
				}else{
					fileInfo.setType(FileInfo.FILE);
					fileInfo.setSize(dirConn.fileSize());
				}
				if (!files.containsKey(fileInfo.getId())) {
					files.put(fileInfo.getId(), fileInfo);
				}
			}
			if (dirConn.isDirectory()){
				ULog.infoLog("Reading Directory "+fileList);
				// The first pass stores every direct child, and a second listing below descends
				// into child folders, so a folder's entries precede its subfolders' entries.
				Enumeration folderList = dirConn.list();
				while(folderList.hasMoreElements()){
					// list() gives names relative to this directory.
					fileConn = (FileConnection)Connector.open(fileList + (String)(folderList.nextElement()));
					if(fileConn.getPath()!=null){
						FileInfo fileInfo=new FileInfo();
						fileInfo.setFileName(fileConn.getName());
						String url=StringUtil.replace(fileConn.getPath() + fileConn.getName(), root, "");
						if(url.equals("")){
							url="/";
						}
						fileInfo.setFileAbsPath(url);
						fileInfo.setId(url);
						fileInfo.setParent("/");
						fileInfo.setTimeStamp(fileConn.lastModified());
						fileInfo.setRoot(root);
						if(fileConn.isDirectory()){
							fileInfo.setType(FileInfo.DIR);
							fileInfo.setSize(fileConn.directorySize(true));
							fileInfo.setFormat(FileInfo.NORMAL_DIR);
						}else{
							fileInfo.setType(FileInfo.FILE);
							// format chosen by storage location
							if (url.startsWith("/.lockr/.briefcase")) {
								fileInfo.setFormat(FileInfo.LOCKER_BRIEFCASE);
							}else if(url.startsWith("/.lockr/.images")) {
								fileInfo.setFormat(FileInfo.LOCKER_PHOTO);
							}else{
								fileInfo.setFormat(FileInfo.NORMAL_FILE);
							}
							fileInfo.setSize(fileConn.fileSize());
						}
						if (!files.containsKey(fileInfo.getId())) {
							files.put(fileInfo.getId(), fileInfo);
						}
					}
					// Closing and nulling each child connection here leaves the finally block only
					// the connection open when an exception struck.
					fileConn.close();
					fileConn = null;
				}
				Enumeration subFolders = dirConn.list();
				while(subFolders.hasMoreElements()){
					folderConn = (FileConnection)Connector.open(fileList + (String)(subFolders.nextElement()));
					if (folderConn.isDirectory()) {
						getAllFiles(root, files, folderConn.getURL());
					}
					folderConn.close();
					folderConn = null;
				}
			}
		} finally{
			if(dirConn!=null){
				dirConn.close();
			}
			if(fileConn!=null){
				fileConn.close();
			}
			if (folderConn!=null) {
				folderConn.close();
			}
		}
		return status;
	}

	private static boolean IsFilePresentInEnum( Enumeration folderList, FileInfo tmpFileInfo ){
		boolean status = false;
		String tmpStr = "";
		String key = "";
		while( folderList.hasMoreElements() ){
			key = (String) folderList.nextElement();
			tmpStr = key.substring(key.lastIndexOf('\\') + 1);
			if ( tmpFileInfo.getFileName().equals(tmpStr) ) {
				return true;
			}
		}

		return status;
	}

	public static void createParentDirs(String root, FileInfo file) throws IOException{
		String path="";
		FileConnection conn = null;
		try{
			checkRelativePath(file.getParent());
			conn = (FileConnection)Connector.open(root+file.getParent());
			if(!conn.exists()){
				conn.mkdir();
			}
		} catch (Exception e) {
			ULog.errorLog(e.getMessage());
		}finally{
			if(conn!=null){
				conn.close();
			}
		}
	}

	/**
	 * Lowercases the path, turns %2e into '.' and backslashes into '/', then rejects any '..'
	 * segment; "a\%2E%2e/b" becomes "a/../b" and throws. A null path passes.
	 */
	private static void checkRelativePath(String path) throws IOException{
		if (path == null) {
			return;
		}
		String p = StringUtil.replace(path.toLowerCase(), "%2e", ".").replace('\\', '/');
		int start = 0;
		// Using <= checks the last segment without a trailing slash: for "a/.." the final pass
		// takes end = length and sees "..".
		while (start <= p.length()) {
			int end = p.indexOf('/', start);
			if (end < 0) {
				end = p.length();
			}
			if (p.substring(start, end).equals("..")) {
				throw new IOException("Invalid path " + path);
			}
			start = end + 1;
		}
	}

	private static void createTempParentDir(String root) throws IOException{
		FileConnection conn = null;
		try{
			conn = (FileConnection)Connector.open(root);
			if(!conn.exists()){
				conn.mkdir();
			}
		} catch (Exception e) {
			ULog.errorLog(e.getMessage());
		}finally{
			if(conn!=null){
				conn.close();
			}
		}
	}

	/**
	 * Recurses into entries ending in '/', which FileConnection.list uses for folders, before
	 * adding the folder itself. A null path returns list unchanged, and other failures rethrow as
	 * IOException.
	 */
	public Vector getAllFilesToSelectedList(String path) throws IOException{
		if (path!=null) {
			try {
				if(!path.endsWith("/")) {
					path=path+"/";
				}
				FileConnection fc = (FileConnection) Connector.open(path);
				Enumeration folderList = fc.list();
				String fileName;
				while (folderList.hasMoreElements()) {
					fileName = (String) (folderList.nextElement());
					if (fileName.endsWith("/")) {
						getAllFilesToSelectedList(path + fileName);
					}
					list.addElement(path+fileName);
				}
				fc.close();
			} catch (Exception e) {
				ULog.errorLog(e.getMessage());
				throw new IOException(e.getMessage());
			}
		}
		return list;
	}
}

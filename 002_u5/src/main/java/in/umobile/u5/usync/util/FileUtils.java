/*
 * Static helpers for reading, writing, deleting and listing files through J2ME FileConnection
 * URLs. Each method opens its own connection and closes it in a finally block, so nothing is held
 * between calls. The directory-based updateFile creates missing parent directories and rejects a
 * ".." segment before writing. getAllFiles walks a directory tree recursively, filling a Vector
 * with FileInfo records for files that match a filter.
 */
package in.umobile.u5.usync.util;

import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.log.ULog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class FileUtils {
	// delete files.
	// update files (written at the given offset).
	// read file
	// read directory, recursively.
	public static void deleteFile(String filepath) throws IOException {
		FileConnection fcs = (FileConnection) Connector.open(filepath);
		try {
			if (fcs.exists()) {
				fcs.delete();
			}
		} finally {
			fcs.close();
		}
	}

	/**
	 * createParentDirs runs before the relative-path check, and writing starts at offset 0, so an
	 * existing file is overwritten from its start.
	 */
	public static String updateFile(String rootpath, String currentPath,
			String fileName, byte[] data) throws IOException {
		createParentDirs(rootpath, currentPath);
		currentPath = StringUtil.replace(currentPath, "/", "");  //$NON-NLS-1$//$NON-NLS-2$		
		checkRelativePath(currentPath + fileName);
		String path = rootpath + currentPath + fileName;
		return updateFile(path, data, 0);
	}

	/**
	 * Writes data to the file at path starting at offset, creating the file
	 * if it does not exist, and cuts the file to end with this data.
	 * @param path
	 * @param data
	 * @return the path written to
	 * @throws IOException
	 */
	public static String updateFile(String path, byte[] data, long offset)
			throws IOException {
		String fileName = "";		
		OutputStream fos = null;
		FileConnection fcs = (FileConnection) Connector.open(path);
		try {
			if (!fcs.exists()) {
				fcs.create();
			} else {
				fcs.truncate(offset);
			}
			// Writing starts at offset, so bytes before it are kept and older bytes after it are
			// dropped.
			fos = fcs.openOutputStream(offset);
			fos.write(data, 0, data.length);
		} finally {
			if (fos != null) {
				fos.close();
			}
			fcs.close();
		}
		return path;
	}

	public static byte[] getFile(String path) throws IOException {
		return getFile(path, 0, 0);
	}

	/**
	 * Splits on '/' and decodes %2e and %2E to '.' in each segment before comparing, so an encoded
	 * "%2e%2E" segment is rejected just like a literal "..".
	 */
	private static void checkRelativePath(String relPath) throws IOException {
		String[] segs = StringUtil.split(relPath, "/");
		for (int i = 0; i < segs.length; i++) {
			String seg = StringUtil.replace(
					StringUtil.replace(segs[i], "%2e", "."), "%2E", ".");
			if ("..".equals(seg)) {
				throw new IOException("Invalid file name: " + relPath);
			}
		}
	}

	/**
	 * With count 0 the whole stream is read and offset is ignored; otherwise offset and count are
	 * passed on to StringUtil.readAll.
	 */
	public static byte[] getFile(String path, long offset, long count)
			throws IOException {
		byte[] data = null;
		InputStream fis = null;
		ULog.infoLog("trying to read" + path);
		FileConnection fcs = (FileConnection) Connector.open(path);
		try {
			if (!fcs.exists()) {
				ULog.errorLog("File does not exist");
			}
			fis = fcs.openInputStream();
			if (count == 0) {
				data = StringUtil.readAll(fis);
			} else {
				data = StringUtil.readAll(fis, offset, count);
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
			fcs.close();
		}
		return data;
	}

	/**
	 * Fills parentFi, if given, from the connection at path, and for a path ending in '/' recurses
	 * into each entry. Returns true if this directory, or any below it, lists at least one entry
	 * matching filter. Only non-directory entries matching filter are added to files; directories
	 * are recursed into but not added.
	 */
	public static boolean getAllFiles( String rootPath,Vector files, String path,
			String filter, FileInfo parentFi) throws IOException {
		FileInfo fi = null;
		boolean hasSubFiles = false;
		boolean bsubFiles;
		FileConnection fcs = (FileConnection) Connector.open(path);

		try {
			if (parentFi != null) {
				parentFi.setTimeStamp(fcs.lastModified());
				parentFi.setFileAbsPath(fcs.getURL());
				parentFi.setParent(StringUtil.replace(fcs.getPath(), ":", ""));
				parentFi.setId(path);
				if (!fcs.isDirectory()) {
					parentFi.setSize(fcs.fileSize());
				}
			}
			
			if (path.charAt(path.length() - 1) == '/') {
				ULog.infoLog("Reading Directory " + path);
				Enumeration filterList = fcs.list(filter, false);				
				if (filterList.hasMoreElements()) 
				{
					// the filter matched at least one file
					hasSubFiles = true;
				}
				
				Enumeration en = fcs.list("*", false);
				while (en.hasMoreElements()) {
					String fileName = (String) en.nextElement();					
					fi = new FileInfo();
					fi.setFileName(StringUtil.replace(fileName
							.substring(fileName.lastIndexOf('\\') + 1),
							rootPath, "")); //$NON-NLS-1$
					bsubFiles = getAllFiles(rootPath, files, path + fileName, filter, fi);

					if ( bsubFiles ) hasSubFiles = true; 					
					
					if (fileName.charAt(fileName.length() - 1) == '/') {
						fi.setType(FileInfo.DIR);
					} else {

						fi.setType(FileInfo.FILE);
						if (IsFilePresentInEnum(fcs.list(filter, false), fi)) {
							files.addElement(fi);
						}
					}
				}
			}
		} finally {
			fcs.close();
		}
		return hasSubFiles;
	}

	private static boolean IsFilePresentInEnum(Enumeration e, FileInfo fi) {
		while (e.hasMoreElements()) {
			String fileName = (String) e.nextElement();
			fileName = fileName.substring(fileName.lastIndexOf('\\') + 1);
			if (fi.getFileName().equals(fileName))
				return true;
		}
		return false;
	}

	/**
	 * Creates rootPath plus each growing prefix of currentPath as a directory if missing, skipping
	 * empty segments and those starting with '.'. Segments are joined with no '/' between them,
	 * e.g. "a/b" opens rootPath + "a/" and then rootPath + "ab/".
	 */
	public static void createParentDirs(String rootPath, String currentPath)
			throws IOException {
		String path = "";
		FileConnection fcs = null;
		String[] strs = StringUtil.split(currentPath, "/");
		for (int i = 0; i < strs.length; i++) {
			if (!strs[i].startsWith(".") && strs[i].length() > 0) {
				path = path + strs[i];
				fcs = (FileConnection) Connector.open(rootPath + path + "/");
				try {
					if (!fcs.exists()) {
						fcs.mkdir();
					}
				} finally {
					fcs.close();
				}
			}
		}
	}
}

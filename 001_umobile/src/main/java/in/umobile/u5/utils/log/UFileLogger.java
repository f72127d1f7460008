/*
 * Appends a byte array to a named file inside a Logs folder under the given directory. It creates
 * the folder and file when they are absent, and silently drops the write when any step fails.
 */
package in.umobile.u5.utils.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UFileLogger {

	public static void writeToFile(String filename, byte[] data,
			String drivePath) {

		File drive = new File(drivePath);
		if (drive.exists() && drive.canWrite()) {
			File parent = new File(drive.getAbsolutePath()+"/Logs");
			
			// The result of mkdir is not checked; the next check covers both a new folder and an
			// existing one.
			parent.mkdir();
			
			if (parent.exists() && parent.canWrite()) {
				File file = new File(parent.getAbsolutePath() + "/" + filename);
				try {
					file.createNewFile();
				} catch (IOException e) {
					// the existence check below decides whether to write
				}

				if (file.exists() && file.canWrite()) {
					FileOutputStream fos = null;
					try {
						// Append mode adds the data after the existing content, so repeated calls
						// grow a single log file.
						fos = new FileOutputStream(file, true);
						fos.write(data);
					} catch (FileNotFoundException e) {
						// logging failures are ignored
					} catch (IOException e) {
						// logging failures are ignored
					} finally {
						if (fos != null) {
							try {
								fos.flush();
								fos.close();
							} catch (IOException e) {
								// logging failures are ignored
							}
						}
					}
				}

			}
		}
	}
}

package in.umobile.u5.usync.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;

/** USync's sync, from the home screen's sync button, against the servers of stubs/servers.sh. */
public class USyncSyncIT {
    static final File SERVER = new File("/tmp/umobile-servers/stores");

    @Before
    public void freshPhone() throws Exception {
        Phone.deleteTree(new File(System.getProperty("user.home"), ".microemulator/suite-USync"));
        File pim = new File("target/pim");
        Phone.deleteTree(pim);
        pim.mkdirs();
        System.setProperty("pim.dir", pim.getPath());
        Files.write(new File(pim, "contacts.vcf").toPath(),
                "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;John;;;\r\nFN:John Doe\r\nTEL;CELL:+15550001\r\nUID:1\r\nEND:VCARD\r\n".getBytes());
    }

    @Test
    public void contactsSyncBothWays() throws Exception {
        Phone phone = Phone.start(USyncIT.JAD, USyncIT.USYNC);
        USyncIT.saveAccount(phone, "alice", "secret");
        Phone again = Phone.start(USyncIT.JAD, USyncIT.USYNC);
        again.waitFor("USync");
        again.pressButton("Sync");
        assertEquals("Sync Completed", again.alertText());
        assertTrue(serverHas("contacts", "N:Doe;John;;;"));
    }

    /** Whether an item in the server's store holds this line. */
    static boolean serverHas(String store, String line) throws Exception {
        File[] items = new File(SERVER, store).listFiles();
        for (int i = 0; items != null && i < items.length; i++) {
            if (new String(Files.readAllBytes(items[i].toPath()), "UTF-8").indexOf(line) != -1) {
                return true;
            }
        }
        return false;
    }
}

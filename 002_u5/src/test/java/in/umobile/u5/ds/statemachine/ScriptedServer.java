/*
 * Plays the server's transport in tests: each sendData call records the client message and answers
 * with the next scripted reply, so the n-th reply answers the n-th message. reply and status build
 * the SyncML text the scripts are made of.
 */
package in.umobile.u5.ds.statemachine;

import in.umobile.u5.utils.transport.HttpResponse;
import in.umobile.u5.utils.transport.Transport;

import java.io.IOException;
import java.util.Vector;

/**
 * Hands out the scripted server replies in turn and keeps what the client sent; past the last
 * reply the connection is lost.
 */
public class ScriptedServer extends Transport {
    public final Vector sent = new Vector();
    final String[] replies;

    public ScriptedServer(String[] replies) {
        this.replies = replies;
    }

    public HttpResponse sendData(String message) throws IOException {
        // Recorded before the check, so the message that runs past the script is still in sent
        // when the IOException is thrown.
        sent.addElement(message);
        if (sent.size() > replies.length) {
            throw new IOException("connection lost");
        }
        HttpResponse response = new HttpResponse();
        response.m_iStatus = 200;
        response.m_strResponse = replies[sent.size() - 1];
        return response;
    }

    public static String reply(int msgID, String body) {
        // Every reply ends with <Final/>; tests that need an open package strip it afterward.
        return "<SyncML xmlns='SYNCML:SYNCML1.2'><SyncHdr><VerDTD>1.2</VerDTD><VerProto>SyncML/1.2</VerProto>"
                + "<SessionID>1</SessionID><MsgID>" + msgID + "</MsgID><Target><LocURI>phone</LocURI></Target>"
                + "<Source><LocURI>server</LocURI></Source></SyncHdr><SyncBody>" + body + "<Final/></SyncBody></SyncML>";
    }

    public static String status(int msgRef, int cmdRef, String cmd, int code) {
        return "<Status><CmdID>1</CmdID><MsgRef>" + msgRef + "</MsgRef><CmdRef>" + cmdRef + "</CmdRef><Cmd>" + cmd
                + "</Cmd><Data>" + code + "</Data></Status>";
    }
}

/*
 * Shares a replay link for one match through the Facebook authenticator, and returns silently when
 * no authenticator is available.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;

public class ShareMatchCallback implements Callback {

    private final long transId;
    private final String gameId;
    
    public ShareMatchCallback(long transId,String gameId){
        this.transId=transId;
        this.gameId=gameId;
    }

    @Override
    public void call() throws Exception {
        if (GU.getFacebookAuthenticator()==null)return;
        // For example, transId 42 and gameId "g1" give the server base followed by
        // "/replay.jsp?pk=42&gameId=g1".
        String url=GU.getServerHttpURL()+"/replay.jsp?pk="+transId+"&gameId="+gameId;
        GU.getFacebookAuthenticator().shareLink(url, "");
    }
    
}

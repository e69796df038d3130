/*
 * Asks the user why a player is being reported. Once a non-blank reason is entered, it sends a
 * REPORT_ABUSE message with the player's id, the player's name and the trimmed reason. A reply to
 * that message brings up a success alert.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.util.StringUtil;

public class ReportAbuseCallback implements Callback{
    
    /**
     * These identify the reported player and go into the message unchanged, the id first and then
     * the name.
     */
    private long playerId;
    private String fullName;

    public ReportAbuseCallback(long playerId, String fullName) {
        this.playerId = playerId;
        this.fullName = fullName;
    }

    @Override
    public void call() throws Exception {
        // The prompt starts with an empty default, and the send happens only inside its callback,
        // so nothing goes out until the user submits.
        GU.getTextInputHelper().prompt(
                GU.getString("REPORT_ABUSE.VIOLATION_CONTENT"),
                "",
                false,
                new ArgCallback<String>() {
                    @Override
                    public void call(String reason) throws Exception {
                        reason = StringUtil.nvl(reason, "").trim();
                        // A reason made only of spaces trims to empty, so input like "   " ends
                        // the report quietly, with no message and no alert.
                        if (reason == null || reason.isEmpty()) {
                            return;
                        }
                        try {
                            OutboundMessage m = new OutboundMessage("REPORT_ABUSE");
                            // The order id, name, reason is the payload layout, and the receiver
                            // reads the fields in this order.
                            m.writeLong(playerId);
                            m.writeString(fullName);
                            m.writeString(reason);
                            GU.send(m, new ResponseProcessor() {
                                @Override
                                public void process(InboundMessage in) throws Exception {
                                    GU.alert(GU.getString("REPORT_ABUSE.SUCCESS"), 0);
                                }
                            }, true, true);
                        } catch (Exception e) {
                            // Errors from building or sending go to the shared handler and are not
                            // thrown out of the prompt callback.
                            GU.handleException(e);
                        }
                    }
                });
    }
    
}

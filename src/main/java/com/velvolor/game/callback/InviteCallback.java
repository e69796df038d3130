package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.core.Zone;

/**
 * Callback cho sự kiện bấm vào icon mời chơi bên cạnh người chơi
 * 
 *
 */
public class InviteCallback implements Callback {
	private final long playerId;
	
	public InviteCallback(long playerId) {
		this.playerId = playerId;
	}
	
    public void call() throws Exception {
    	// nếu đang ở trong bàn thì gửi lời mời ngay
    	if( null!=GU.currentPlace.findTable() ) {
    		GU.getApp().sendInvitation(playerId);
    		return;
    	}
    	
    	Zone z;
    	if( null==(z=GU.currentPlace.findZone()) ) return;
    	final Zone zone = z;
    	zone.enterSuitableRoomIfNotInRoom(new ArgCallback<String>(){
        	@Override
			public void call(String roomName) throws Exception {
                zone.tb.showCreationForm(roomName, new Callback() {
                	@Override public void call() throws Exception { 
                		GU.getApp().sendInvitation(playerId);
                    }
                });
			}
    	});
    }
}

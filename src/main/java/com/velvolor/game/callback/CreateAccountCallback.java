package com.velvolor.game.callback;

import com.velvolor.game.AbstractApp;
import com.velvolor.game.App;
import com.velvolor.game.GU;

/**
 * Callback cho sự kiện khi người dùng bấm vào nút tạo mới tài khoản
 * 
 *
 */
public class CreateAccountCallback implements Callback {
	public void call() throws Exception {
		// The inner callback runs after registration and turns off device-ID login only when the
		// current session logged in that way.
		new ShowRegisterCallback(GU.getString("CREATE_ACCOUNT"), new Callback(){
			@Override public void call() throws Exception {
				// nếu đã đăng nhập bằng thiết bị thì tắt đăng nhập bằng thiết bị
				if( ((App)GU.getApp()).getSuccessLoginType()==App.LOGIN_TYPE_DEVICE_ID )
					AbstractApp.savePref("setting", "loginByDeviceAllowed", "false");
			}
		}).call();
	}
	
}

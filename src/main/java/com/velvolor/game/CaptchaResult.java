/*
 * Plain holder for a client id paired with a captcha code.
 */
package com.velvolor.game;

public class CaptchaResult {
	public long clientId;
	public String code;
}

package com.velvolor.game;

/**
 * What the player answered to a captcha: the id of the captcha image shown and the text typed.
 */
public class CaptchaResult {
    public final String captchaId;
    public final String text;

    public CaptchaResult(String captchaId, String text) {
        this.captchaId = captchaId;
        this.text = text;
    }
}

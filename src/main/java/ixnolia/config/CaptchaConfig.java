package ixnolia.config;

/**
 * 配置
 * 
 */
public class CaptchaConfig {
	// 验证码最大错误次数
	public static int CAPTCHA_COUNT = 3;
	// SESSION中错误次数参数
	public static String SESSION_CAPTCHA_STAT = "captcha_stat";
	// SESSION中验证码参数
	public static String SESSION_CAPTCHA_KEY = "captcha";
}

package xConfig;

public class Config {

	// APP CONFIG 모두 이 곳에	
	public final String xSADR	= "www.portal.example";

	//앱패키지
	public final String xPKG 		= "kr.co.zalritia";
}

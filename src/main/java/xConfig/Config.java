package xConfig;

public class Config {

	// APP CONFIG 모두 이 곳에	
	public final String xSADR	= "www.portal.example";

	//앱패키지
	public final String xPKG 		= "kr.co.zalritia";

	//발신자 조회 서버 (A_ring), 실행 시 -DxRSv=호스트:포트 로 바꿀 수 있다
	public final String xRSv		= System.getProperty("xRSv", "203.0.113.5:7507");
}

package eco.app.courtlib.v2.v1.ebook;

/**
 * OPMS 회원 디바이스 등록 결과 (OPMSRegistDeviceParser 가 채움).
 */
public class OPMSRegistDeviceVO {

	// 처리결과 FLAG
	private String flag;

	// 오류 메시지
	private String errorMsg;

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}

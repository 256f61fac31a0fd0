package unnamed;

/**
 * Who asks the report service: the app, the device and its platform version, and the client.
 */
public final class ReportRequest {
	public final String appId;
	public final String deviceId;
	public final String platformVersion;
	public final String clientId;

	/**
	 * Identifies who asks: app key, device id, platform version and client id.
	 */
	public ReportRequest(String appId, String deviceId, String platformVersion, String clientId) {
		this.appId = appId;
		this.deviceId = deviceId;
		this.platformVersion = platformVersion;
		this.clientId = clientId;
	}
}

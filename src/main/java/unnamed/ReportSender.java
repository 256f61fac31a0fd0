package unnamed;

/**
 * The report service, as the caller hands it in: fetches the module's configuration and takes
 * its reports.
 */
public interface ReportSender {
	/**
	 * ServiceDAOException when the service isn't reached or read; ServiceException when it answers
	 * an error.
	 */
	ConfigResponse fetchConfig(ReportRequest request) throws ServiceException, ServiceDAOException;

	void sendReport(ReportRequest request, Object report) throws ServiceException;
}
